import static org.junit.Assert.*;

import org.junit.Test;

public class HoughTest {

	/** Draws y=f(x) into a 30x40 image and returns the transform's line image. */
	private static double[][] transform(java.util.function.IntUnaryOperator f) {
		double[][] imageZ=new double[30][40];
		for (int x=0; x<40; x++) {
			int y=f.applyAsInt(x);
			if (y>=0 && y<30) imageZ[y][x]=10;
		}
		// An angle step of one degree, given in radians.
		return ImageUtils.computeHTTransform(imageZ, (float)(Math.PI/180), 1f, 1f);
	}

	/** The image draws at least 25 pixels, each within a pixel of the line at normal angle teta. */
	private static void assertLine(double[][] imageF, double teta, double ro) {
		int n=0;
		for (int y=0; y<30; y++)
			for (int x=0; x<40; x++)
				if (imageF[y][x]>0) {
					n++;
					// Normal form of a line: ro = x*cos(teta) + y*sin(teta).
					assertEquals(ro, x*Math.cos(teta)+y*Math.sin(teta), 1.5);
				}
		assertTrue(n>=25);
	}

	@Test
	public void findsLineAndItsNormalAngle() {
		// the diagonal y=x has its normal at 135 degrees and is drawn row by row
		assertLine(transform(x -> x), 3*Math.PI/4, 0);
		// getAngle reports the most recent transform.
		assertEquals(3*Math.PI/4, ImageUtils.getAngle(), 1e-6);
		// y=20-x/2 has its normal at atan(2), about 63 degrees, and is drawn column by column
		double teta=Math.atan(2);
		double[][] imageF=transform(x -> (int)Math.round(20-x/2.0));
		assertEquals(teta, ImageUtils.getAngle(), Math.PI/180);
		// At x=0 the line passes y=20, so ro = 20*sin(teta).
		assertLine(imageF, teta, 20*Math.sin(teta));
		// y=5+0.4x, shallow in this wider-than-tall image: normal at PI/2+atan(0.4), drawn column by column
		teta=Math.PI/2+Math.atan(0.4);
		assertLine(transform(x -> (int)Math.round(5+0.4*x)), teta, 5*Math.sin(teta));
	}
}
