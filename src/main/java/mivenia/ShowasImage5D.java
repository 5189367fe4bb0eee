package mivenia;

import ij.ImagePlus;

import imagescience.image.Image;

// Shows an image of x, y, planes, frames and series in ImageJ. Image5D is not to be had, so it
// is shown as a hyperstack: planes as slices, frames as frames, series as channels.
public class ShowasImage5D {

	public static void run(Image img){
		ImagePlus imp = img.imageplus();
		// Tests look the shown window up by this title.
		imp.setTitle("Multiscale detection");
		imp.show();
	}
}
