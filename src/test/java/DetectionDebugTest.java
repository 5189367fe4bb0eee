import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.WindowManager;

import imagescience.image.Dimensions;

import org.junit.Test;

/** The debug stack that ImageInit turns on: one frame per call, shown once all are filled. */
public class DetectionDebugTest {

	@Test
	public void debugStackIsShownWhenFilled() {
		ImageUtils.ImageInit(new Dimensions(64, 64, 1, 2, 1), 1, 3);
		ImageUtils.ATrousWavelets(DetectionTest.spots(), 3, 3.0);
		// After one call only the first of two frames is filled, so nothing is shown yet.
		assertNull(WindowManager.getImage("Multiscale detection"));
		double[][] imageF=ImageUtils.ATrousWavelets(DetectionTest.spots(), 3, 3.0);
		ImagePlus imp=WindowManager.getImage("Multiscale detection");
		assertNotNull(imp);
		assertEquals(4, imp.getNSlices());
		assertEquals(2, imp.getNFrames());
		// plane 0 of the second frame holds the second call's result
		int[] s=DetectionTest.SPOTS[0];
		float shown=imp.getStack().getProcessor(imp.getStackIndex(1, 1, 2)).getf(s[0], s[1]);
		assertEquals((float)imageF[s[1]][s[0]], shown, 0f);
		assertNotEquals(0f, shown, 0f);
		// Closed so later tests that look up this title do not find it.
		imp.close();
	}
}
