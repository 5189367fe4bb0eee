import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ij.IJ;
import ij.Macro;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MTrackJExportTest {

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	@Test
	public void writesOneTrackPerObjectInItsClassColour() throws Exception {
		ArrayList<double[]> all=new ArrayList<double[]>();
		// label, x, y, pixel count, class, frame, section
		all.add(new double[]{1, 3.5, 4.25, 6, 1, 0, 0});
		// Class 1 is written green, 2 red and 0 blue.
		all.add(new double[]{2, 10, 2, 3, 2, 4, 1});
		all.add(new double[]{3, 7, 8, 2, 0, 2, 0});
		// a folder that does not exist is reported, and the export ends there; ImageJ reports
		// errors without a dialog on a "Run$_" thread with macro options
		Throwable[] thrown=new Throwable[1];
		Thread thread=new Thread(() -> ImageUtils.writeMcentroidsToFile(all,
			new File(folder.getRoot(), "missing/spots.mdf").getPath()), "Run$_MTrackJ");
		// Without this, an exception escaping the thread would go unseen by the assertions.
		thread.setUncaughtExceptionHandler((t, e) -> thrown[0]=e);
		Macro.setOptions(thread, "export ");
		thread.start();
		thread.join();
		assertNull(thrown[0]);
		assertEquals("Unable to save particle positions", IJ.getErrorMessage());
		File file=new File(folder.getRoot(), "spots.mdf");
		// Called on the test thread, with no macro options.
		ImageUtils.writeMcentroidsToFile(all, file.getPath());
		// After x and y come section+1, frame+1 and section+1 again: frame 4 is written as 5.00
		// and section 1 as 2.00.
		assertEquals("MTrackJ 1.0.0 Data File\r\n"
			+"Displaying true true true true 0 2 0 100 18 1 0 0 0 1 true false true false\r\n"
			+"Assembly 1 FFFF00\r\n"
			+"Cluster 1 FFFF00\r\n"
			+"Track 1 00ff00\r\nPoint 1 3.50 4.25 1.00 1.00 1.00\r\n"
			+"Track 2 ff0000\r\nPoint 1 10.00 2.00 2.00 5.00 2.00\r\n"
			+"Track 3 0000ff\r\nPoint 1 7.00 8.00 1.00 3.00 1.00\r\n"
			+"End of MTrackJ Data File\r\n", new String(Files.readAllBytes(file.toPath())));
	}
}
