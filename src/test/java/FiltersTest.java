/*
 * Checks Filters on inputs with hand-worked answers: a unit impulse, flat fields and a bright
 * square. Parameters are set through static setters, so each test sets its own before filtering.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FiltersTest {

	private static double[][] filled(int dimsy, int dimsx, double value) {
		double[][] imageZ=new double[dimsy][dimsx];
		for (double[] row : imageZ) java.util.Arrays.fill(row, value);
		return imageZ;
	}

	/** A bright square of side 5 on a flat background. */
	private static double[][] spot() {
		double[][] imageZ=filled(32, 32, 2);
		for (int j=14; j<19; j++)
			for (int i=14; i<19; i++) imageZ[j][i]=12;
		return imageZ;
	}

	@Test
	public void gaussSmoothsDeltaAndKeepsFlatImageFlatUpToEdges() {
		Filters.setSigmaGauss(1.0f);
		double[][] delta=new double[21][21];
		delta[10][10]=1;
		double[][] imageF=Filters.Gauss(delta);
		// A normalised Gaussian of sigma 1 puts 1/(2π) at the impulse.
		assertEquals(1/(2*Math.PI), imageF[10][10], 1e-12);
		assertEquals(imageF[9][10], imageF[10][11], 1e-15);
		assertTrue(imageF[10][11]<imageF[10][10]);
		// mirrored edges: a flat image gives the same value everywhere
		imageF=Filters.Gauss(filled(20, 24, 3));
		for (double[] row : imageF)
			for (double v : row) assertEquals(imageF[10][10], v, 1e-12);
		assertEquals(3, imageF[0][0], 1e-3);
	}

	@Test
	public void logRespondsToSpotNotToFlat() {
		Filters.setSigmaLoG(1.5f);
		double[][] imageF=Filters.LoG(spot());
		// The square stands 10 above its background and gives a positive centre response; flat
		// areas away from it give zero.
		assertTrue(imageF[16][16]>1);
		assertEquals(0, imageF[0][0], 1e-3);
		assertEquals(0, imageF[5][27], 1e-3);
	}

	@Test
	public void topHatsKeepsSpotsAboveHeightInBothModes() {
		for (int mode=0; mode<=1; mode++) {
			Filters.setTopHatParameters(2, 5, 5, mode);
			double[][] imageF=Filters.TopHats(spot());
			// Both modes return the spot at its full value 12, not its height above 2, and zero
			// the background.
			assertEquals(12, imageF[16][16], 0);
			assertEquals(0, imageF[4][4], 0);
			assertEquals(0, imageF[16][2], 0);
			// spots in the right and bottom border bands, read with their own neighbours
			double[][] imageZ=filled(32, 32, 2);
			for (int j=14; j<19; j++)
				for (int i=25; i<30; i++) imageZ[j][i]=imageZ[i][j]=12;
			imageF=Filters.TopHats(imageZ);
			assertEquals(12, imageF[16][28], 0);
			assertEquals(12, imageF[28][16], 0);
			assertEquals(0, imageF[4][28], 0);
			// a spot lower than the top-hat height is dropped
			Filters.setTopHatParameters(2, 5, 20, mode);
			assertEquals(0, Filters.TopHats(spot())[16][16], 0);
		}
	}

	@Test
	public void aTrousFilterSpreadsTapsByLevel() {
		double[][] delta=new double[24][24];
		delta[12][12]=1;
		double[][] imageF=Filters.ATrousWaveletsFilter(delta, 1);
		// Level 1 uses taps 1, 4, 6, 4, 1 over 16 per axis: 6*6/256 at the centre, 4*6/256 beside
		// it.
		assertEquals(36.0/256, imageF[12][12], 1e-15);
		assertEquals(24.0/256, imageF[12][13], 1e-15);
		// level 2 puts one zero between the taps
		imageF=Filters.ATrousWaveletsFilter(delta, 2);
		assertEquals(0, imageF[12][13], 0);
		assertEquals(24.0/256, imageF[14][12], 1e-15);
		imageF=Filters.ATrousWaveletsFilter(filled(24, 24, 5), 2);
		assertEquals(5, imageF[0][23], 1e-12);
	}
}
