/* Stand-in for ImageScience (served by no registry here): an image of red (1), green (2) and
 * blue (3) components, shown as RGB with values rounded and clamped to 0..255. */
package imagescience.image;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

public class ColorImage extends Image {

	public ColorImage(Dimensions dims) {
		super(dims, 3);
	}

	/** Picks the component that get and set act on. */
	public void component(int c) {
		component=c-1;
	}

	protected ImageProcessor processor(int plane) {
		int[] pixels=new int[dims.x*dims.y];
		for (int i=0; i<pixels.length; i++)
			for (int c=0; c<3; c++)
				pixels[i]|=(int)Math.min(255, Math.max(0, Math.round(data[c][plane][i])))<<(16-8*c);
		return new ColorProcessor(dims.x, dims.y, pixels);
	}
}
