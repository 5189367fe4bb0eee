/**
 * Provides separable 2-D convolutions (Gaussian, Laplacian-of-Gaussian and à trous smoothing) and
 * a disk-and-ring top-hat detector for images stored as double[row][column]. The Gaussian, LoG and
 * top-hat kernels live in static fields, so each setter must run before its filter and every
 * caller shares the last kernel built. Each convolution does a row pass into one buffer and a
 * column pass into another. Interior pixels are computed directly, and border pixels use mirrored
 * indices: a negative index i becomes |i|, and an index i at or past a length-n axis becomes n -
 * i%n - 1.
 */
public class Filters {
	// Gaussian Filter
	public static double[] filter, filter1, filter2;
	private static double[][] filterTH;
	/**
	 * size is overwritten by both setSigmaGauss and setSigmaLoG, so Gauss and LoG derive their
	 * radius from the kernel length instead.
	 */
	public static int size, sizeTH;

	public static void setSigmaGauss(float sigma) {

		// Radius is three times (integer part of sigma plus one), e.g. sigma 1.4 gives size 6 and
		// a 13-tap kernel.
		size = 3 * ((int) sigma + 1);
		filter = new double[2 * size + 1];

		for (int i = -size; i <= size; i++) {
			// Samples of the normalised Gaussian density, so the taps sum to about 1 and smoothing
			// roughly keeps mean brightness.
			filter[size + i] = Math.exp(-Math.pow((i / sigma), 2) / 2)
					/ Math.sqrt(2 * Math.PI) / sigma;
		}
	}

	/**
	 * Returns a new array and leaves imageZ unchanged; both buffers start at zero, which the +=
	 * accumulation relies on.
	 */
	public static double[][] Gauss(double[][] imageZ) {

		int dimsx = imageZ[0].length;
		int dimsy = imageZ.length;

		// smoothing along x direction
		double[][] imageZ_Gx = new double[dimsy][dimsx];
		double[][] imageZ_G = new double[dimsy][dimsx];
		
		int i, j, k, tempx, tempy;

		// Taken from the kernel length, so a later setSigmaLoG that changes the static size does
		// not affect this filter.
		int size = (filter.length - 1) / 2;
		for (j = 0; j < dimsy; j++) {
			for (i = size; i < dimsx - size; i++)
				for (k = -size; k <= size; k++) {
					imageZ_Gx[j][i] += imageZ[j][i + k] * filter[size + k];
				}

			// Each i handles left column i and right column i + dimsx - size together; e.g. with
			// dimsx 100, size 6, i 0 and k 6, the right index 100 maps to 99, while with k -6 the
			// left index -6 maps to 6.
			for (i = 0; i < size; i++) {
				for (k = -size; k <= size; k++) {
					tempx = i + dimsx - size + k;
					tempx = (tempx >= dimsx) ? dimsx - tempx % dimsx - 1
							: tempx;
					imageZ_Gx[j][i] += imageZ[j][Math.abs(i + k)]
							* filter[size + k];
					imageZ_Gx[j][i + dimsx - size] += imageZ[j][tempx]
							* filter[size + k];
				}
			}
		}

		// here we smooth along Y axis
		for (i = 0; i < dimsx; i++) {
			// Reads the row-smoothed imageZ_Gx, so the two passes together give the 2-D Gaussian.
			for (j = size; j < dimsy - size; j++)
				for (k = -size; k <= size; k++) {

					imageZ_G[j][i] += imageZ_Gx[j + k][i] * filter[size + k];
				}

			for (j = 0; j < size; j++) {
				for (k = -size; k <= size; k++) {
					tempy = j + dimsy - size + k;
					tempy = (tempy >= dimsy) ? dimsy - tempy % dimsy - 1
							: tempy;
					imageZ_G[j][i] += imageZ_Gx[Math.abs(j + k)][i]
							* filter[size + k];
					imageZ_G[j + dimsy - size][i] += imageZ_Gx[tempy][i]
							* filter[size + k];
				}
			}
		}
		return imageZ_G;
	}

	// Laplasian of Gaussian
	public static void setSigmaLoG(float sigma) {

		// Radius is four times (floor of sigma plus one), e.g. sigma 1.4 gives 8 and 17 taps.
		size = 4 * ((int) (Math.floor(sigma)) + 1);
		filter1 = new double[2 * size + 1];
		filter2 = new double[2 * size + 1];
		for (int i = -size; i <= size; i++) {
			// filter1 is (1/sigma^2 - i^2/sigma^4) times the Gaussian exponential over sqrt(2 pi),
			// and filter2 is the same normalised Gaussian used by Gauss.
			filter1[size + i] = (1 / Math.pow(sigma, 2) - (i * i)
					/ Math.pow(sigma, 4))
					* Math.exp(-Math.pow((i / sigma), 2) / 2)
					/ (Math.sqrt(2 * Math.PI));
			filter2[size + i] = Math.exp(-Math.pow((i / sigma), 2) / 2)
					/ Math.sqrt(2 * Math.PI) / sigma;
		}
	}

	/**
	 * Returns the sum of two separable passes, filter1 along rows with filter2 along columns plus
	 * filter2 along rows with filter1 along columns; setSigmaLoG must run first.
	 */
	public static double[][] LoG(double[][] imageZ) {

		int dimsx = imageZ[0].length;
		int dimsy = imageZ.length;
		// smoothing along x direction
		double[][] imageZ_Gx = new double[dimsy][dimsx];
		double[][] imageZ_G = new double[dimsy][dimsx];
		// Image
		double[][] imageF = new double[dimsy][dimsx];
		int size = (filter1.length - 1) / 2;

		int i, j, k, tempx, tempy;

		for (j = 0; j < dimsy; j++) {
			for (i = size; i < dimsx - size; i++)
				for (k = -size; k <= size; k++) {
					imageZ_Gx[j][i] += imageZ[j][i + k] * filter1[size + k];
				}
			for (i = 0; i < size; i++) {
				for (k = -size; k <= size; k++) {
					tempx = i + dimsx - size + k;
					tempx = (tempx >= dimsx) ? dimsx - tempx % dimsx - 1
							: tempx;
					imageZ_Gx[j][i] += imageZ[j][Math.abs(i + k)]
							* filter1[size + k];
					imageZ_Gx[j][i + dimsx - size] += imageZ[j][tempx]
							* filter1[size + k];
				}
			}
		}

		// here we smooth along Y axis
		for (i = 0; i < dimsx; i++) {
			for (j = size; j < dimsy - size; j++) {
				for (k = -size; k <= size; k++) {

					imageZ_G[j][i] += imageZ_Gx[j + k][i] * filter2[size + k];
				}
				// Copied into imageF as soon as each column sum is complete, because imageZ_G is
				// replaced before the second pass.
				imageF[j][i] = imageZ_G[j][i];
			}
			for (j = 0; j < size; j++) {
				for (k = -size; k <= size; k++) {
					tempy = j + dimsy - size + k;
					tempy = (tempy >= dimsy) ? dimsy - tempy % dimsy - 1
							: tempy;
					imageZ_G[j][i] += imageZ_Gx[Math.abs(j + k)][i]
							* filter2[size + k];
					imageZ_G[j + dimsy - size][i] += imageZ_Gx[tempy][i]
							* filter2[size + k];
				}
				imageF[j][i] = imageZ_G[j][i];
				imageF[j + dimsy - size][i] = imageZ_G[j + dimsy - size][i];
			}
		}

		// Fresh zeroed buffers, since the second pass accumulates with += and would otherwise add
		// onto first-pass sums.
		imageZ_Gx = new double[dimsy][dimsx];
		imageZ_G = new double[dimsy][dimsx];
		// change filter1 and 2
		for (j = 0; j < dimsy; j++) {
			for (i = size; i < dimsx - size; i++)
				for (k = -size; k <= size; k++) {
					imageZ_Gx[j][i] += imageZ[j][i + k] * filter2[size + k];
				}

			for (i = 0; i < size; i++) {
				for (k = -size; k <= size; k++) {
					tempx = i + dimsx - size + k;
					tempx = (tempx >= dimsx) ? dimsx - tempx % dimsx - 1
							: tempx;
					imageZ_Gx[j][i] += imageZ[j][Math.abs(i + k)]
							* filter2[size + k];
					imageZ_Gx[j][i + dimsx - size] += imageZ[j][tempx]
							* filter2[size + k];
				}
			}
		}

		// here we smooth along Y axis
		for (i = 0; i < dimsx; i++) {
			for (j = size; j < dimsy - size; j++) {
				for (k = -size; k <= size; k++) {

					imageZ_G[j][i] += imageZ_Gx[j + k][i] * filter1[size + k];
				}
				// Adds the second separable term onto the first one already stored in imageF.
				imageF[j][i] = imageF[j][i] + imageZ_G[j][i];
			}
			for (j = 0; j < size; j++) {
				for (k = -size; k <= size; k++) {
					tempy = j + dimsy - size + k;
					tempy = (tempy >= dimsy) ? dimsy - tempy % dimsy - 1
							: tempy;
					imageZ_G[j][i] += imageZ_Gx[Math.abs(j + k)][i]
							* filter1[size + k];
					imageZ_G[j + dimsy - size][i] += imageZ_Gx[tempy][i]
							* filter1[size + k];
				}
				imageF[j][i] = imageF[j][i] + imageZ_G[j][i];
				imageF[j + dimsy - size][i] = imageF[j + dimsy - size][i]
						+ imageZ_G[j + dimsy - size][i];
			}
		}
		return imageF;
	}

	// modes: 0 - flat top, even filter
	// mode: 1 - spike top, gaussian type filter
	public static void setTopHatParameters(double r_top, double r_bril,
			double tophatH, int mode) {
		// it has to be a round off value here
		sizeTH = 2 * ((int) r_bril / 2) + 1;
		// sizeTH is always odd because the cast applies to r_bril before halving: r_bril 5.5 gives
		// 2*2+1 = 5 and an 11x11 filter.
		filterTH = new double[2 * sizeTH + 1][2 * sizeTH + 1];
		double n_top = 0;
		int i, j;
		double val;
		int n_bril = 0;
		double sigma2 = r_top * r_top;
		double r2;

		for (i = -sizeTH; i <= sizeTH; i++)
			for (j = -sizeTH; j <= sizeTH; j++) {
				r2 = i * i + j * j;
				// Cells within r_top form the top: weight 1 in mode 0, or a Gaussian weight with
				// sigma r_top otherwise; n_top sums the weights.
				if (r2 <= r_top * r_top) {
					if (mode == 0) {
						filterTH[sizeTH + j][sizeTH + i] = 1;
						n_top++;
					} else {
						val = Math.exp(-r2 / 2 / sigma2);
						filterTH[sizeTH + j][sizeTH + i] = val;
						n_top += val;
					}
				}
				// Cells strictly between r_top and r_bril form the ring, marked -1 and counted,
				// while cells farther out stay 0.
				if (r2 > r_top * r_top && r2 < r_bril * r_bril) {
					filterTH[sizeTH + j][sizeTH + i] = -1.0;
					n_bril++;
				}
			}

		// Ring cells are found by their -1 mark after positive cells are rescaled, and a rescaled
		// positive value cannot equal -1, so each cell is scaled once; in mode 0 the response is
		// (disk mean - ring mean)/tophatH.
		for (i = -sizeTH; i <= sizeTH; i++)
			for (j = -sizeTH; j <= sizeTH; j++) {
				if (filterTH[sizeTH + j][sizeTH + i] > 0.0) //"top" of the filter
					filterTH[sizeTH + j][sizeTH + i] /= (n_top * tophatH);// summ filter values should be 1/h
				if (filterTH[sizeTH + j][sizeTH + i] == -1.0) //"bril" of the filter
					filterTH[sizeTH + j][sizeTH + i] /= (n_bril * tophatH);// summ filter values should be 1/h
			}
	}

	/**
	 * Keeps a pixel's value where the response reaches 1 and leaves it 0 otherwise; e.g. in mode
	 * 0, tophatH 10, disk mean 50 and ring mean 38 give 1.2, so the pixel is kept;
	 * setTopHatParameters must run first.
	 */
	public static double[][] TopHats(double[][] imageZ) {

		int dimsx = imageZ[0].length;
		int dimsy = imageZ.length;

		// results
		double[][] imageZ_G = new double[dimsy][dimsx];

		double sum = 0.0, sum1 = 0.0;
		int ii, jj;

		// in the central part

		for (int j = sizeTH; j < dimsy - sizeTH; j++) {
			for (int i = sizeTH; i < dimsx - sizeTH; i++) {
				sum = 0.0;
				for (jj = -sizeTH; jj <= sizeTH; jj++) {
					for (ii = -sizeTH; ii <= sizeTH; ii++)
						sum += imageZ[j + jj][i + ii]
								* filterTH[sizeTH + jj][sizeTH + ii];
				}

				if (sum >= 1.0) {

					imageZ_G[j][i] = imageZ[j][i];
				}
			}
			// near the left and right edges
			for (int i = 0; i < sizeTH; i++) {
				// Runs inside the row loop, so only rows sizeTH to dimsy-sizeTH-1 get their left
				// and right bands here: sum covers column i and sum1 covers its partner at the
				// right edge, both with mirrored indices.
				sum = 0.0;
				sum1 = 0.0;
				for (jj = -sizeTH; jj <= sizeTH; jj++)
					for (ii = -sizeTH; ii <= sizeTH; ii++) {
						int y = (j + jj >= dimsy) ? dimsy - (j + jj) % dimsy - 1
								: Math.abs(j + jj);
						sum += imageZ[y][Math.abs(i + ii)]
								* filterTH[sizeTH + jj][sizeTH + ii];
						int x = i + dimsx - sizeTH + ii;
						sum1 += imageZ[y][(x >= dimsx) ? dimsx - x % dimsx - 1 : x]
								* filterTH[sizeTH + jj][sizeTH + ii];
					}

				if (sum >= 1.0) {

					imageZ_G[j][i] = imageZ[j][i];
				}
				if (sum1 >= 1.0) {
					imageZ_G[j][i + dimsx - sizeTH] = imageZ[j][i + dimsx
							- sizeTH];
				}

			}
		}

		// near the top and bottom edges
		for (int j = 0; j < sizeTH; j++) {

			// Every column is covered here, corners included, because the row loop above skipped
			// these top and bottom rows.
			for (int i = 0; i < dimsx; i++) {
				sum = 0;
				sum1 = 0;
				for (jj = -sizeTH; jj <= sizeTH; jj++)
					for (ii = -sizeTH; ii <= sizeTH; ii++) {
						int x = (i + ii >= dimsx) ? dimsx - (i + ii) % dimsx
								- 1 : Math.abs(i + ii);
						sum += imageZ[Math.abs(j + jj)][x]
								* filterTH[sizeTH + jj][sizeTH + ii];
						int y = j + dimsy - sizeTH + jj;
						sum1 += imageZ[(y >= dimsy) ? dimsy - y % dimsy - 1 : y][x]
								* filterTH[sizeTH + jj][sizeTH + ii];
					}

				if (sum >= 1.0) {

					imageZ_G[j][i] = imageZ[j][i];
				}
				if (sum1 >= 1.0) {
					imageZ_G[j + dimsy - sizeTH][i] = imageZ[j + dimsy
							- sizeTH][i];
				}
			}
		}
		return imageZ_G;
	}

	/**
	 * Smooths with the B3-spline taps 1,4,6,4,1 over 16, spaced 2^(J-1) apart: J 1 gives 5
	 * contiguous taps, and J 3 gives taps at 0, 4, 8, 12 and 16 of a 17-long kernel.
	 */
	public static double[][] ATrousWaveletsFilter(double[][] imageZ, int J) {

		int nzeros = (int) Math.pow(2.0, (J - 1)) - 1;
		int n = 4 * nzeros + 5;
		// This local array hides the static Gaussian kernel, so calling this method leaves Gauss
		// unaffected.
		double[] filter = new double[n];

		filter[0] = 1.0 / 16;
		filter[1 + nzeros] = 1.0 / 4;
		filter[2 * (1 + nzeros)] = 6.0 / 16;
		filter[3 * (1 + nzeros)] = 1.0 / 4;
		// The taps sum to 1, so flat regions keep their value.
		filter[filter.length - 1] = 1.0 / 16;

		int dimsx = imageZ[0].length;
		int dimsy = imageZ.length;
		// smoothing along x and y directions
		double[][] imageZ_Gx = new double[dimsy][dimsx];
		double[][] imageZ_G = new double[dimsy][dimsx];

		int size = (filter.length - 1) / 2;
		int i, j, k, tempx, tempy;
		for (j = 0; j < dimsy; j++) {
			for (i = size; i < dimsx - size; i++)
				for (k = -size; k <= size; k++) {
					imageZ_Gx[j][i] += imageZ[j][i + k] * filter[size + k];
				}
			for (i = 0; i < size; i++) {
				for (k = -size; k <= size; k++) {
					tempx = i + dimsx - size + k;
					tempx = (tempx >= dimsx) ? dimsx - tempx % dimsx - 1
							: tempx;
					imageZ_Gx[j][i] += imageZ[j][Math.abs(i + k)]
							* filter[size + k];
					imageZ_Gx[j][i + dimsx - size] += imageZ[j][tempx]
							* filter[size + k];
				}
			}
		}

		// here we try to smooth along Y axis
		for (i = 0; i < dimsx; i++) {
			for (j = size; j < dimsy - size; j++)
				for (k = -size; k <= size; k++) {

					imageZ_G[j][i] += imageZ_Gx[j + k][i] * filter[size + k];
				}

			for (j = 0; j < size; j++)
				for (k = -size; k <= size; k++) {
					tempy = j + dimsy - size + k;
					tempy = (tempy >= dimsy) ? dimsy - tempy % dimsy - 1
							: tempy;
					imageZ_G[j][i] += imageZ_Gx[Math.abs(j + k)][i]
							* filter[size + k];
					imageZ_G[j + dimsy - size][i] += imageZ_Gx[tempy][i]
							* filter[size + k];
				}
		}

		return imageZ_G;
	}
}
