/* Stand-in for ImageScience (served by no registry here): the plane, frame and series of the
 * x-y plane that Image.get and Image.set move. */
package imagescience.image;

public class Coordinates {

	public int z, t, s;
}
