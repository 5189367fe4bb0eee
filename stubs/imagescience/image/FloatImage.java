/* Stand-in for ImageScience (served by no registry here): an image shown as 32-bit. */
package imagescience.image;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

public class FloatImage extends Image {

	public FloatImage(Dimensions dims) {
		super(dims, 1);
	}

	protected ImageProcessor processor(int plane) {
		float[] pixels=new float[dims.x*dims.y];
		for (int i=0; i<pixels.length; i++) pixels[i]=(float)data[0][plane][i];
		return new FloatProcessor(dims.x, dims.y, pixels);
	}
}
