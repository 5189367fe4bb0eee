package mivenia;

// Methods for use with photos, and other grayscale images
public class GrayscaleMorphology {

// Determines the highest intensity value for a pixel out of the pixels
// in a disk surrounding it
	private static int MAX = 1;
	public static double[][] dilateGrayScale(double[][] imageZ,double r){
		// Creates disk filter
		int size = (int)(2*Math.floor(r)+1);// side length of mask
		int size2 = size/2; // proper offset in all directions
		int[][] mask = new int[size][size];
		for(int j = 0; j<size;j++){
			for(int i = 0; i<size;i++){
				// Only offsets within radius r are kept; for r = 2.7, r*r = 7.29, so the corner
				// offsets (2,2) with distance squared 8 drop out.
				if((i-size/2)*(i-size/2)+(j-size/2)*(j-size/2)<=r*r){
					mask[j][i]=MAX;// determines which pixels get included in comparison
				}
			}
		}


// Applies filter
		// Define image size
		int dimsx = imageZ[0].length;
		// Width is taken from row 0, so every row must have that length.
		int dimsy = imageZ.length;
		
		// Results go to a new array, so every pixel is compared against the unchanged input.
		double[][] imageF = new double[dimsy][dimsx];
		
		
		// Middle Section
		for(int j = size2; j<dimsy-size2;j++){
			for(int i = size2; i<dimsx-size2;i++){
				// The centre pixel always lies inside the disk, so starting from it does not alter
				// the maximum.
				double maxGS = imageZ[j][i];
				for(int k = 0; k < size;k++){
					for(int m = 0; m < size;m++){
						// gets pixel intensity in mask region
						double intens = imageZ[j+k-size2][i+m-size2];
						if(mask[k][m]==MAX&&maxGS<intens){
							maxGS = intens;
						}
					}
				}
				imageF[j][i]=maxGS;
			}
		}
		
		
		// left section
		for(int j = 0; j<dimsy-size2;j++){
			for(int i = 0; i<size2;i++){
				double maxGS = imageZ[j][i];
				for(int k = -size2; k <= size2;k++){
					for(int m = -size2; m <= size2;m++){
						// Math.abs mirrors negative indices about the first pixel, so -1 reads 1
						// and -2 reads 2; this stays in range only while size2 is smaller than the
						// image size.
						double intens = imageZ[Math.abs(j+k)][Math.abs(i+m)];//mirror
						
						if(mask[k+size2][m+size2]==MAX&&maxGS<intens){
							maxGS = intens;
						}
					}
				}
				imageF[j][i]=maxGS;
			}
		}
		
		
		//top section
		for(int j = 0; j<size2;j++){
			for(int i = size2; i<dimsx;i++){
				double maxGS = imageZ[j][i];
				for(int k = -size2; k <= size2;k++){
					for(int m = -size2; m <= size2;m++){
						int tempx = i+m;
						// Indices past the end map back inside; with dimsx = 10, index 10 reads 9
						// and 11 reads 8.
						tempx=(tempx>=dimsx)?(dimsx-(tempx%dimsx)-1):tempx;
						double intens = imageZ[Math.abs(j+k)][tempx];
						if(mask[k+size2][m+size2]==MAX&&maxGS<intens){
							maxGS = intens;
						}
					}
				}
				imageF[j][i]=maxGS;
			}
		}
		
		
		//bottom section
		for(int j = dimsy-size2; j<dimsy;j++){
			for(int i = 0; i<dimsx-size2;i++){
				double maxGS = imageZ[j][i];
				for(int k = -size2; k <= size2;k++){
					for(int m = -size2; m <= size2;m++){
						int tempy = j+k;
						tempy=(tempy>=dimsy)?(dimsy-(tempy%dimsy)-1):tempy;
						double intens = imageZ[tempy][Math.abs(i+m)];//mirror
						if(mask[k+size2][m+size2]==MAX&&maxGS<intens){
							maxGS = intens;
						}
					}
				}
				imageF[j][i]=maxGS;
			}
		}
		
		
		//right section
		for(int j = size2; j<dimsy;j++){
			for(int i = dimsx-size2; i<dimsx;i++){
				double maxGS = imageZ[j][i];
				for(int k = -size2; k <= size2;k++){
					for(int m = -size2; m <= size2;m++){
						int tempx = i+(m);
						// The right section can run off both the right and bottom edges, so both
						// coordinates are mapped here.
						tempx=(tempx>=dimsx)?(dimsx-(tempx%dimsx)-1):tempx;//mirror
						int tempy = j+(k);
						tempy=(tempy>=dimsy)?(dimsy-(tempy%dimsy)-1):tempy;
						double intens = imageZ[tempy][tempx];	
						if(mask[k+size2][m+size2]==MAX&&maxGS<intens){
							maxGS = intens;
						}
					}
				}
				imageF[j][i]=maxGS;
			}
		}
	
		
		return imageF;
	}
	
	
	
	// Determines the lowest intensity value for a pixel out of the pixels
	// in a disk surrounding it
public static double[][] erodeGrayScale(double[][] imageZ,double r){
		
	// Creates disk filter
				int size = (int)(2*Math.floor(r)+1);// side length of mask
				// As in dilation, size2 is the reach of the disk in each direction from the
				// centre.
				int size2 = size/2; // proper offset in all directions
				int[][] mask = new int[size][size];
				for(int j = 0; j<size;j++){
					for(int i = 0; i<size;i++){
						if((i-size/2)*(i-size/2)+(j-size/2)*(j-size/2)<=r*r){
							mask[j][i]=MAX;// determines which pixels get included in comparison
						}
					}
				}
				
			
			// Applies filter
				// Define image size
				int dimsx = imageZ[0].length;
				int dimsy = imageZ.length;
				
				double[][] imageF = new double[dimsy][dimsx];
				
				
				// Middle Section
				for(int j = size2; j<dimsy-size2;j++){
					for(int i = size2; i<dimsx-size2;i++){
						// The centre pixel is a valid start because it is always in the disk.
						double minGS = imageZ[j][i];
						for(int k = 0; k < size;k++){
							for(int m = 0; m < size;m++){
								// gets pixel intensity in mask region
								double intens = imageZ[j+k-size2][i+m-size2];
								// The comparison runs the other way from dilation so the darkest
								// pixel in the disk wins.
								if(mask[k][m]==MAX&&minGS>intens){
									minGS = intens;
								}
							}
						}
						imageF[j][i]=minGS;
					}
				}
				
				
				// left section
				for(int j = 0; j<dimsy-size2;j++){
					for(int i = 0; i<size2;i++){
						double minGS = imageZ[j][i];
						for(int k = -size2; k <= size2;k++){
							for(int m = -size2; m <= size2;m++){
								// Same mirroring as in dilation: negative indices reflect about
								// the first row and column.
								double intens = imageZ[Math.abs(j+k)][Math.abs(i+m)];//mirror
								
								if(mask[k+size2][m+size2]==MAX&&minGS>intens){
									minGS = intens;
								}
							}
						}
						imageF[j][i]=minGS;
					}
				}
				
				
				//top section
				for(int j = 0; j<size2;j++){
					for(int i = size2; i<dimsx;i++){
						double minGS = imageZ[j][i];
						for(int k = -size2; k <= size2;k++){
							for(int m = -size2; m <= size2;m++){
								int tempx = i+m;
								tempx=(tempx>=dimsx)?(dimsx-(tempx%dimsx)-1):tempx;
								double intens = imageZ[Math.abs(j+k)][tempx];
								if(mask[k+size2][m+size2]==MAX&&minGS>intens){
									minGS = intens;
								}
							}
						}
						imageF[j][i]=minGS;
					}
				}
				
				
				//bottom section
				for(int j = dimsy-size2; j<dimsy;j++){
					for(int i = 0; i<dimsx-size2;i++){
						double minGS = imageZ[j][i];
						for(int k = -size2; k <= size2;k++){
							for(int m = -size2; m <= size2;m++){
								int tempy = j+k;
								tempy=(tempy>=dimsy)?(dimsy-(tempy%dimsy)-1):tempy;
								double intens = imageZ[tempy][Math.abs(i+m)];//mirror
								if(mask[k+size2][m+size2]==MAX&&minGS>intens){
									minGS = intens;
								}
							}
						}
						imageF[j][i]=minGS;
					}
				}
				
				
				//right section
				for(int j = size2; j<dimsy;j++){
					for(int i = dimsx-size2; i<dimsx;i++){
						double minGS = imageZ[j][i];
						for(int k = -size2; k <= size2;k++){
							for(int m = -size2; m <= size2;m++){
								int tempx = i+(m);
								tempx=(tempx>=dimsx)?(dimsx-(tempx%dimsx)-1):tempx;//mirror
								int tempy = j+(k);
								// Rows past the bottom map back inside, so with dimsy = 10, row 11
								// reads 8.
								tempy=(tempy>=dimsy)?(dimsy-(tempy%dimsy)-1):tempy;
								double intens = imageZ[tempy][tempx];
								if(mask[k+size2][m+size2]==MAX&&minGS>intens){
									minGS = intens;
								}
							}
						}
						imageF[j][i]=minGS;
					}
				}
			
				
				return imageF;
			}
	
}
