import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Multiscale spot detection on Gaussian spots over a dim, slightly noisy background. */
public class DetectionTest {

	static final int[][] SPOTS={{16, 16}, {44, 20}, {28, 46}};

	static double[][] spots() {
		// The fixed seed gives the same noise on every run.
		Random random=new Random(7);
		double[][] imageZ=new double[64][64];
		for (int j=0; j<64; j++)
			for (int i=0; i<64; i++) {
				imageZ[j][i]=10+0.3*random.nextGaussian();
				for (int[] s : SPOTS)
					imageZ[j][i]+=100*Math.exp(-((i-s[0])*(i-s[0])+(j-s[1])*(j-s[1]))/4.5);
			}
		return imageZ;
	}

	/** Nonzero at every spot centre, zero on the background far from all spots. */
	static void assertSpotsOnly(double[][] imageF) {
		for (int[] s : SPOTS)
			assertNotEquals(0.0, imageF[s[1]][s[0]], 0.0);
		for (int j=0; j<64; j++)
			for (int i=0; i<64; i++) {
				boolean far=true;
				for (int[] s : SPOTS)
					far&=Math.hypot(i-s[0], j-s[1])>10;
				if (far) assertEquals("at "+i+","+j, 0.0, imageF[j][i], 0.0);
			}
	}

	@Test
	public void aTrousWavelets() {
		assertSpotsOnly(ImageUtils.ATrousWavelets(spots(), 3, 3.0));
	}

	@Test
	public void gaussWavelets() {
		assertSpotsOnly(ImageUtils.GaussWavelets(spots(), 3, 3.0));
	}

	@Test
	public void multiscaleHDomeProduct() {
		assertSpotsOnly(ImageUtils.multiscaleHDomeProduct(spots(), 5, 3.0));
	}
}
