/* Stand-in for ImageScience (served by no registry here): drives ImageJ's progress bar. */
package imagescience.utility;

import ij.IJ;

public class Progressor {

	private int steps, step;

	public void steps(int steps) {
		this.steps=steps;
		step=0;
	}

	public void step() {
		IJ.showProgress(++step, steps);
	}

	public void stop() {
		IJ.showProgress(1.0);
	}
}
