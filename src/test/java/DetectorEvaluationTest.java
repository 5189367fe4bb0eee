/*
 * Checks detector evaluation on hand-made object rows: compareWithGroundTruth fills each row's
 * class column (1 true, 2 false positive) from a grid, and the histogram, CDF, PDF, moment and
 * file methods read volumes in column 3 split by that class.
 */
import static org.junit.Assert.*;

import ij.IJ;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Found objects against a ground-truth grid with nodes at 2+10k. */
public class DetectorEvaluationTest {

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	/** Rows: label, x, y, pixel count, class; class is set by compareWithGroundTruth. */
	private static double[][] objects() {
		return new double[][]{
			{1, 12.2, 21.9, 3, 0, 0, 0},
			{2, 32, 2, 7, 0, 0, 0},
			{3, 17, 17, 1, 0, 0, 0},
			{4, 6.5, 28, 5, 0, 0, 0}};
	}

	@Test
	public void compareAndHistogram() {
		double[][] mcentroids=objects();
		// found, true positives, false positives, missed
		assertArrayEquals(new int[]{4, 2, 2, 3}, ImageUtils.compareWithGroundTruth(mcentroids, 5, 2, 2, 10, 10, 1.0));
		assertArrayEquals(new double[]{1, 1, 2, 2}, new double[]{mcentroids[0][4], mcentroids[1][4], mcentroids[2][4], mcentroids[3][4]}, 0);
		// 7 bins of width 1: the volume-1 false positive is skipped
		double[][] histogram=ImageUtils.mcentroidsHistogram(mcentroids, 5);
		// Row 1 is the true-positive share: volumes 3 and 7 get 0.5 each; row 2 puts the false
		// positive of volume 5 at 1; row 0 holds bin values.
		assertEquals(0.5, histogram[1][3], 0);
		assertEquals(0.5, histogram[1][7], 0);
		assertEquals(1, histogram[2][5], 0);
		assertEquals(3, histogram[0][3], 0);
		// The moments still count volume 1: true positives 3 and 7 give mean 5, deviation 2; false
		// positives 5 and 1 give mean 3, deviation 2.
		double[][] moments=ImageUtils.computeMeandAndVarianceOfFPandTPDistributions(new ArrayList<double[]>(Arrays.asList(mcentroids)));
		assertArrayEquals(new double[]{5, 2}, moments[1], 1e-12);
		assertArrayEquals(new double[]{3, 2}, moments[2], 1e-12);
	}

	@Test
	public void cumulativeAndDensity() {
		ArrayList<double[]> all=new ArrayList<double[]>();
		all.add(new double[]{1, 0, 0, 3, 1, 0, 0});
		all.add(new double[]{2, 0, 0, 1, 2, 0, 0});
		// objects larger than 0, 1, 2
		double[][] cdf=ImageUtils.mcentroidsHistogramCDF(all);
		assertArrayEquals(new double[]{1, 1, 1}, cdf[1], 0);
		assertArrayEquals(new double[]{1, 0, 0}, cdf[2], 0);
		// Each density entry is the drop from one CDF value to the next, with zero past the end:
		// true positives 1-1, 1-1, 1-0 give 0, 0, 1.
		double[][] pdf=ImageUtils.mcentroidsHistogramPDF(cdf);
		assertArrayEquals(new double[]{0, 1, 2}, pdf[0], 0);
		assertArrayEquals(new double[]{0, 0, 1}, pdf[1], 0);
		assertArrayEquals(new double[]{1, 0, 0}, pdf[2], 0);
	}

	@Test
	public void writeHistogramUnderPluginsFolder() throws Exception {
		File detectors=new File(folder.getRoot(), "plugins/tracking/detectors");
		new File(detectors, "TP").mkdirs();
		new File(detectors, "FP").mkdirs();
		System.setProperty("plugins.dir", folder.getRoot().getPath());
		// ImageJ finds its plugins folder when it sets up its menus
		IJ.run("Close All");
		// Files go under the TP and FP folders, named by the threshold with three decimals; each
		// line pairs row 0 with the class row.
		ImageUtils.writeHistogram(new double[][]{{0, 1}, {0.25, 0.75}, {1, 0}}, 0.5);
		assertEquals("0.0\t0.25\r\n1.0\t0.75\r\n", new String(Files.readAllBytes(new File(detectors, "TP/0.500.dat").toPath())));
		assertEquals("0.0\t1.0\r\n1.0\t0.0\r\n", new String(Files.readAllBytes(new File(detectors, "FP/0.500.dat").toPath())));
	}
}
