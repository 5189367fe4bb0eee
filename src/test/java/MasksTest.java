import static org.junit.Assert.*;

import org.junit.Test;

/** Masks and pixel arithmetic; masks hold 35 for foreground and 0 for background. */
public class MasksTest {

	@Test
	public void thresholdAndBinarize() {
		double[][] imageZ={{0.5, 1, 3}, {-2, 2, 0}};
		// Values at or above the threshold are kept unchanged; the rest become 0.
		assertArrayEquals(new double[][]{{0, 1, 3}, {0, 2, 0}}, ImageUtils.threshold(imageZ, 1));
		assertArrayEquals(new double[][]{{0, 35, 35}, {0, 35, 0}}, ImageUtils.binarize(imageZ, 1));
		// With no threshold, every value above 0 becomes 35.
		assertArrayEquals(new double[][]{{35, 35, 35}, {0, 35, 0}}, ImageUtils.binarize(imageZ));
	}

	@Test
	public void dilateAndErodeFollowTheirMasks() {
		double[][] imageZ=new double[9][9];
		imageZ[4][4]=35;
		// r=1 is a cross of 5 pixels
		double[][] imageF=ImageUtils.dilate(imageZ, 1);
		assertEquals(35, imageF[3][4], 0);
		assertEquals(35, imageF[4][5], 0);
		assertEquals(0, imageF[3][3], 0);
		// r=2 is a 3x3 square: a 3x3 block erodes to its centre
		imageF=ImageUtils.dilate(imageZ, 2);
		assertEquals(35, imageF[3][3], 0);
		// Erosion with the same square needs all 9 pixels set.
		imageF=ImageUtils.erode(imageF, 2);
		assertEquals(35, imageF[4][4], 0);
		assertEquals(0, imageF[3][4], 0);
		assertEquals(0, imageF[3][3], 0);
	}

	@Test
	public void medianDropsLonePixelAndKeepsBlock() {
		double[][] imageZ=new double[12][12];
		imageZ[2][2]=35;
		for (int j=5; j<10; j++)
			for (int i=5; i<10; i++) imageZ[j][i]=35;
		double[][] imageF=ImageUtils.filterMedian(imageZ, 2);
		assertEquals(0, imageF[2][2], 0);
		assertEquals(35, imageF[7][7], 0);
		// The corner of the image stays background.
		assertEquals(0, imageF[0][11], 0);
	}

	@Test
	public void arithmetic() {
		double[][] imageZ={{1, 4}, {6, 0.2}};
		// subtracting a value clips at zero and leaves the input alone
		assertArrayEquals(new double[][]{{0, 3}, {5, 0}}, ImageUtils.subtract(imageZ, 1));
		assertArrayEquals(new double[][]{{2, 5}, {7, 1.2}}, ImageUtils.add(imageZ, 1));
		assertEquals(1, imageZ[0][0], 0);
		// the two-array forms and divide work in place
		ImageUtils.subtract(imageZ, new double[][]{{1, 1}, {1, 1}});
		// The two-array subtract does not clip: 0.2-1 stays -0.8.
		assertArrayEquals(new double[][]{{0, 3}, {5, -0.8}}, imageZ);
		ImageUtils.add(imageZ, new double[][]{{2, 1}, {1, 0.8}});
		ImageUtils.divide(imageZ, 2);
		// (0+2)/2, (3+1)/2, (5+1)/2 and (-0.8+0.8)/2.
		assertArrayEquals(new double[][]{{1, 2}, {3, 0}}, imageZ);
	}
}
