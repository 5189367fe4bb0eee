/* Stand-in for ImageScience (served by no registry here): an image of x-y planes of doubles,
 * one plane per z, t and s, with only the members this project's files call. get and set move
 * whole x-y planes (axes 3) as [y][x] arrays. */
package imagescience.image;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

public abstract class Image {

	protected final Dimensions dims;
	// [component][plane][y*x], planes ordered z fastest, then t, then s
	protected final double[][][] data;
	protected int component;
	private int axes;

	protected Image(Dimensions dims, int ncomponents) {
		this.dims=dims;
		data=new double[ncomponents][dims.z*dims.t*dims.s][dims.x*dims.y];
	}

	/** Copies the pixels of an ImagePlus: channels become series. */
	public static Image wrap(ImagePlus imp) {
		Image img=new FloatImage(new Dimensions(imp.getWidth(), imp.getHeight(), imp.getNSlices(), imp.getNFrames(), imp.getNChannels()));
		ImageStack stack=imp.getStack();
		for (int s=0; s<img.dims.s; s++)
			for (int t=0; t<img.dims.t; t++)
				for (int z=0; z<img.dims.z; z++) {
					ImageProcessor ip=stack.getProcessor(imp.getStackIndex(s+1, z+1, t+1));
					double[] plane=img.data[0][img.plane(z, t, s)];
					for (int i=0; i<plane.length; i++) plane[i]=ip.getf(i);
				}
		return img;
	}

	/** Creates an empty image of the named class, e.g. "imagescience.image.FloatImage". */
	public static Image create(Dimensions dims, String type) {
		try {
			return (Image)Class.forName(type).getConstructor(Dimensions.class).newInstance(dims);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No image type "+type, e);
		}
	}

	public Dimensions dimensions() {
		return dims;
	}

	public void axes(int axes) {
		this.axes=axes;
	}

	public void get(Coordinates c, double[][] values) {
		double[] plane=data[component][plane(c)];
		for (int y=0; y<dims.y; y++)
			for (int x=0; x<dims.x; x++)
				values[y][x]=plane[y*dims.x+x];
	}

	public void set(Coordinates c, double[][] values) {
		double[] plane=data[component][plane(c)];
		for (int y=0; y<dims.y; y++)
			for (int x=0; x<dims.x; x++)
				plane[y*dims.x+x]=values[y][x];
	}

	/** A hyperstack of the same size: planes as slices, frames as frames, series as channels. */
	public ImagePlus imageplus() {
		ImageStack stack=new ImageStack(dims.x, dims.y);
		for (int t=0; t<dims.t; t++)
			for (int z=0; z<dims.z; z++)
				for (int s=0; s<dims.s; s++)
					stack.addSlice(processor(plane(z, t, s)));
		ImagePlus imp=new ImagePlus("Image", stack);
		imp.setDimensions(dims.s, dims.z, dims.t);
		imp.setOpenAsHyperStack(imp.getNDimensions()>3);
		return imp;
	}

	/** The ImageJ processor of one plane, in this image's pixel type. */
	protected abstract ImageProcessor processor(int plane);

	private int plane(Coordinates c) {
		// Any axes value other than 3 throws in this stub, whereas ImageScience also moves other
		// axis combinations.
		if (axes!=3) throw new IllegalStateException("This stand-in moves x-y planes only: call axes(3)");
		return plane(c.z, c.t, c.s);
	}

	private int plane(int z, int t, int s) {
		return (s*dims.t+t)*dims.z+z;
	}
}
