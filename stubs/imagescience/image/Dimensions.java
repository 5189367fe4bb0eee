/* Stand-in for ImageScience (served by no registry here): the size of an image in x, y, z
 * (planes), t (frames) and s (series), as this project's files use it. */
package imagescience.image;

public class Dimensions {

	public final int x, y, z, t, s;

	public Dimensions(int x, int y, int z, int t, int s) {
		this.x=x; this.y=y; this.z=z; this.t=t; this.s=s;
	}
}
