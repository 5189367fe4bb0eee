package mivenia;

import static org.junit.Assert.*;

import org.junit.Test;

public class GrayscaleTest {

	@Test
	public void dilationSpreadsOverDisk() {
		double[][] imageZ=new double[12][12];
		imageZ[5][5]=9;
		imageZ[5][1]=4;
		double[][] imageF=GrayscaleMorphology.dilateGrayScale(imageZ, 2);
		assertEquals(9, imageF[5][7], 0);
		// (6,6) is at offset (1,1), within radius 2.
		assertEquals(9, imageF[6][6], 0);
		// (2,2) lies outside a disk of radius 2
		assertEquals(0, imageF[7][7], 0);
		// the edge is mirrored, not wrapped: column 1 reaches column 0 but not column 11
		assertEquals(4, imageF[5][0], 0);
		assertEquals(0, imageF[5][11], 0);
	}

	@Test
	public void erosionSpreadsDarkOverDisk() {
		double[][] imageZ=new double[12][12];
		for (double[] row : imageZ) java.util.Arrays.fill(row, 5);
		imageZ[5][5]=1;
		double[][] imageF=GrayscaleMorphology.erodeGrayScale(imageZ, 2);
		assertEquals(1, imageF[3][5], 0);
		assertEquals(1, imageF[6][4], 0);
		// Offset (-2,-2) lies outside the disk, as for dilation.
		assertEquals(5, imageF[3][3], 0);
		assertEquals(5, imageF[0][0], 0);
	}

	@Test
	public void reconstructionLeavesHOnEachDomeTop() {
		// background 1; a dome of top 5 on a ring of 3 and a lower dome of top 2; walls of 0
		// with gaps at the right then the left, so the bottom band is reached only by a path
		// that goes down, left and down again
		double[][] mask=new double[20][20];
		boolean[][] top=new boolean[20][20];
		for (int j=0; j<20; j++)
			for (int i=0; i<20; i++) {
				mask[j][i]=(j==10 && i<17) || (j==14 && i>2)? 0:1;
				if (Math.abs(i-5)<=2 && Math.abs(j-5)<=2) mask[j][i]=3;
				// The 3x3 tops are centred at (5,5) and (14,5); the left one sits on the ring of
				// 3.
				top[j][i]=Math.abs(j-5)<=1 && (Math.abs(i-5)<=1 || Math.abs(i-14)<=1);
				if (top[j][i]) mask[j][i]=i<10? 5:2;
			}
		double h=0.5;
		double[][] marker=new double[20][20];
		for (int j=0; j<20; j++)
			for (int i=0; i<20; i++)
				marker[j][i]=Math.max(mask[j][i]-h, 0);
		GrayscaleReconstruction.fastrun(mask, marker);
		for (int j=0; j<20; j++)
			for (int i=0; i<20; i++)
				assertEquals("at "+i+","+j, top[j][i]? h:0, mask[j][i]-marker[j][i], 1e-12);
	}
}
