import static org.junit.Assert.*;

import org.junit.Test;

/** Labelling, object measurement and volume filtering. */
public class ObjectsTest {

	private static double[][] draw(String... rows) {
		double[][] imageZ=new double[rows.length][rows[0].length()];
		for (int j=0; j<rows.length; j++)
			for (int i=0; i<rows[j].length(); i++)
				if (rows[j].charAt(i)!='.') imageZ[j][i]=rows[j].charAt(i)-'0';
		return imageZ;
	}

	@Test
	public void labelMeasureAndFilter() {
		double[][] imageZ=draw(
			"............",
			"............",
			"..11........",
			"..11...113..",
			"............",
			"....22......",
			"....22......",
			"............",
			"............");
		int[][] imageL=ImageUtils.label(imageZ);
		double[][] mcentroids=ImageUtils.getObjects(imageZ, imageL);
		assertEquals(3, mcentroids.length);
		// row: label, x and y centroid weighted by intensity, pixel count
		assertArrayEquals(new double[]{2, 8.4, 3, 3}, java.util.Arrays.copyOf(mcentroids[1], 4), 1e-12);
		assertEquals(2.5, mcentroids[0][1], 1e-12);
		assertEquals(5.5, mcentroids[2][2], 1e-12);
		// Volumes 4, 3, 4: only the object of 3 pixels is dropped, so volumes of 4 and more are
		// kept.
		double[][] kept=ImageUtils.filterOnVolume(mcentroids, 4);
		assertEquals(2, kept.length);
		// Kept rows are the same arrays, not copies.
		assertSame(mcentroids[2], kept[1]);
		// population mean and standard deviation of the volumes 4, 3, 4
		double[] moments=ImageUtils.VolumeMeanAndVariance(mcentroids);
		assertEquals(11.0/3, moments[0], 1e-12);
		assertEquals(Math.sqrt(2.0/9), moments[1], 1e-12);
	}

	@Test
	public void labelMergesShapesJoinedLaterInTheScan() {
		int[][] imageL=ImageUtils.label(draw(
			"............",
			"............",
			"..1...1.1...",
			"..1...1..1..",
			"..1...1...1.",
			"..11111.....",
			"........1...",
			".........1..",
			"............"));
		// the U's arms meet only at the bottom; the diagonal stroke is one object
		assertTrue(imageL[2][2]>0);
		// The left arm is labelled before the bottom joins it to the right one, so the two labels
		// must be merged.
		assertEquals(imageL[2][2], imageL[2][6]);
		// Pixels touching only at corners join, so labelling is 8-connected.
		assertEquals(imageL[2][8], imageL[4][10]);
		assertEquals(imageL[6][8], imageL[7][9]);
		assertNotEquals(imageL[2][2], imageL[6][8]);
		assertNotEquals(imageL[2][2], imageL[2][8]);
		assertNotEquals(imageL[2][8], imageL[6][8]);
	}
}
