import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.process.ImageProcessor;

import org.junit.After;
import org.junit.Test;

/** Runs AColor_ as ImageJ runs a plug-in filter, its dialog answered by macro options. */
public class AColorTest {

	/**
	 * The trailing space lets each test append its frame range.
	 */
	private static final String OPTIONS="number=5 number_0=1 parameter=7 color=6 gaussian=1.4 number_1=2 ";

	private static void runAColor(ImagePlus imp, String options) throws InterruptedException {
		// GenericDialog reads macro options only on threads named like ImageJ's "Run$_"
		Thread thread=new Thread(() -> IJ.runPlugIn(imp, "AColor_", ""), "Run$_AColor");
		// Set before start, so the options are in place when the plug-in's dialog reads them.
		Macro.setOptions(thread, options);
		thread.start();
		// Joined so the assertions see the finished run and its error message.
		thread.join();
	}

	/** 20 frames of a dim background with a bright spot moving right, and a faint still one. */
	private static ImagePlus series() {
		ImagePlus imp=IJ.createImage("series", "8-bit black", 48, 48, 1, 1, 20);
		for (int t=1; t<=20; t++) {
			ImageProcessor ip=imp.getStack().getProcessor(t);
			ip.add(50);
			ip.setColor(200);
			ip.fillOval(4+2*t, 10, 5, 5);
			// One pixel 10 above the background of 50, the same in every frame.
			ip.set(24, 36, 60);
		}
		return imp;
	}

	@After
	public void closeAll() {
		// Tests find images by title, so windows left open would be found by the next test.
		WindowManager.closeAllWindows();
	}

	@Test
	public void movingSpotIsColoured() throws Exception {
		runAColor(series(), OPTIONS+"frame=1 frame_0=20");
		ImagePlus out=WindowManager.getImage("Output");
		assertNotNull(out);
		assertEquals(ImagePlus.COLOR_RGB, out.getType());
		// (20-1)/(5+1) = 3 groups
		assertEquals(3, out.getStackSize());
		ImageProcessor ip=out.getStack().getProcessor(2);
		// Far from both spots, this is the colour of unchanged background.
		int still=ip.get(40, 40);
		// Row 12 is the moving spot's centre row.
		assertNotEquals(still, ip.get(18, 12));
		// the faint spot leaves a residue under 1.0, which the threshold removes from red and
		// green; blue is the average
		assertEquals(still&0xffff00, ip.get(24, 36)&0xffff00);
	}

	@Test
	public void noImageIsAnError() throws Exception {
		runAColor(null, OPTIONS+"frame=1 frame_0=20");
		assertEquals("Input image required!", IJ.getErrorMessage());
	}

	@Test
	public void fewerGroupsThanColoursIsAnError() throws Exception {
		runAColor(series(), OPTIONS+"frame=1 frame_0=6");
		// By the count above, (6-1)/(5+1) = 0 groups.
		assertTrue(IJ.getErrorMessage().startsWith("ADD MODE FRAMES"));
		assertNull(WindowManager.getImage("Output"));
	}
}
