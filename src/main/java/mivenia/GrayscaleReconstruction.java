package mivenia;

import java.util.ArrayDeque;

// Grayscale reconstruction by dilation, as used for h-domes
public class GrayscaleReconstruction {

	// Neighbours a forward raster scan has already visited: left, top-left, top, top-right;
	// negated they are the ones a backward scan has visited.
	private static final int[][] SCANNED = {{0,-1},{-1,-1},{-1,0},{-1,1}};

// Turns the marker imageJ, in place, into the reconstruction by dilation of the marker under
// the mask imageI: the marker grows over 8-connected neighbours but never above the mask.
// The marker must lie at or below the mask. A forward raster scan, a backward raster scan,
// then a FIFO queue of the pixels that can still raise a neighbour.
	public static void fastrun(double[][] imageI, double[][] imageJ){
		// The sizes come from the mask, so the marker must have the same size, and an image with
		// no rows throws here.
		int dimsx = imageI[0].length;
		int dimsy = imageI.length;

		for(int j = 0; j<dimsy;j++){
			for(int i = 0; i<dimsx;i++){
				// Forward pass: each pixel takes the highest of itself and its scanned neighbours,
				// capped by the mask, so values run right and down in one sweep.
				imageJ[j][i] = Math.min(scannedMax(imageJ, j, i, 1), imageI[j][i]);
			}
		}

		ArrayDeque<int[]> fifo = new ArrayDeque<int[]>();
		for(int j = dimsy-1; j>=0;j--){
			for(int i = dimsx-1; i>=0;i--){
				imageJ[j][i] = Math.min(scannedMax(imageJ, j, i, -1), imageI[j][i]);
				for(int[] n : SCANNED){
					// Negating n gives the right, bottom-left, bottom and bottom-right neighbours;
					// y never falls below j, so only its upper bound is checked.
					int y = j-n[0], x = i-n[1];
					if(y<dimsy && x>=0 && x<dimsx && imageJ[y][x]<imageJ[j][i] && imageJ[y][x]<imageI[y][x]){
						// This pixel can still raise a neighbour the backward scan has passed; the
						// break queues it once.
						fifo.add(new int[]{j,i});
						break;
					}
				}
			}
		}

		while(!fifo.isEmpty()){
			int[] p = fifo.poll();
			double value = imageJ[p[0]][p[1]];
			for(int k = -1; k <= 1;k++){
				for(int m = -1; m <= 1;m++){
					int y = p[0]+k, x = p[1]+m;
					if(y<0 || y>=dimsy || x<0 || x>=dimsx) continue;
					// A neighbour already at its mask cannot rise, so it is not queued; a pixel
					// may be queued again each time it rises.
					if(imageJ[y][x]<value && imageJ[y][x]!=imageI[y][x]){
						imageJ[y][x] = Math.min(value, imageI[y][x]);
						fifo.add(new int[]{y,x});
					}
				}
			}
		}
	}

	// Highest marker value over a pixel and the neighbours that a scan in direction dir
	// (1 forward, -1 backward) has already visited
	private static double scannedMax(double[][] imageJ, int j, int i, int dir){
		// The pixel itself counts, so the result is never below its own value.
		double maxGS = imageJ[j][i];
		for(int[] n : SCANNED){
			int y = j+dir*n[0], x = i+dir*n[1];
			if(y>=0 && y<imageJ.length && x>=0 && x<imageJ[0].length && maxGS<imageJ[y][x]){
				maxGS = imageJ[y][x];
			}
		}
		return maxGS;
	}
}
