import ij.IJ;

import imagescience.image.Coordinates;
import imagescience.image.Dimensions;
import imagescience.image.Image;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import mivenia.GrayscaleReconstruction;
import mivenia.ShowasImage5D;

/**
 * Some utils image functions
 */


public class ImageUtils {
	
    final static byte MAX=35;
    final static byte MIN=0;
    
    private static FileWriter fw;     // Handles the result file.
    
    private static Image outimg;
    private static Coordinates cout;
    private static boolean debug=false;
    private static Dimensions localDims;
    private static float L_teta;
    
    public static void ImageInit(Dimensions dims, int dimss, int J)
    {
    	// Calling this turns on debug output for all wavelet methods from then on.
    	debug=true;
    	// One z-plane per scale plus plane 0 for the combined result, for each frame and series.
    	outimg=Image.create(new Dimensions(dims.x, dims.y, J+1, dims.t, dimss), "imagescience.image.FloatImage");
		localDims=outimg.dimensions();
		outimg.axes(3);
		cout=new Coordinates();	
    }
	
	/** Threshold method: values below ld are set to 0, the others are kept
	 * @param imageZ
	 * @param ld threshold
	 * @return 2D array
	 */
	public static double[][] threshold(double[][] imageZ, double ld){
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){	
					// Pixels below ld stay at the array default of 0.
					if(imageZ[j][i]>=ld)		
					imageF[j][i]=imageZ[j][i];
				}	
			}
		return imageF;
	}
	
	public static double[][] binarize(double[][] imageZ, double ld){
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){		
					if(imageZ[j][i]>=ld)
						imageF[j][i]=MAX;
					else imageF[j][i]=MIN;
				}	
			}
		return imageF;
	}
	
	public static double[][] binarize(double[][] imageZ){
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){		
					if(imageZ[j][i]>0)
						imageF[j][i]=MAX;
					else imageF[j][i]=MIN;
				}	
			}
		return imageF;
	}
	
	public static double[][] dilate(double[][] imageZ, int r){
		
		int size=1;
		double[][] mask=new double[size][size];
		if(r==0){
			size=1;
			mask=new double[size][size];
			mask[0][0]=MAX;
		}
		if(r==1){
			size=3;
			mask=new double[size][size];
			mask[0][1]=MAX;
			mask[1][0]=MAX;mask[1][1]=MAX;mask[1][2]=MAX;
			mask[2][1]=MAX;
		}
		if(r==2){
			size=3;
			mask=new double[size][size];
			mask[0][0]=MAX;mask[0][1]=MAX;mask[0][2]=MAX;
			mask[1][0]=MAX;mask[1][1]=MAX;mask[1][2]=MAX;
			mask[2][0]=MAX;mask[2][1]=MAX;mask[2][2]=MAX;
		}
		if(r>2){
			size=2*r+1;
			mask=new double[size][size];		
			for(int j=0;j<size;j++)
				for(int i=0;i<size;i++)
					if((i-size/2)*(i-size/2)+(j-size/2)*(j-size/2)<= r*r)  mask[j][i]=MAX;
		}
		
		
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){	
					double result=0.0;	//take care this must be double, otherwise it truncates
					for(int k=0;k<size;k++)
						for(int m=0;m<size;m++)
							result+= mask[k][m]*imageZ[(j+k-size/2+dimsy)%dimsy][(i+m-size/2+dimsx)%dimsx];
						
					// Any overlap of a nonzero pixel with the mask sets the output; negative input
					// values could cancel and hide an overlap.
					if(result>0.0) imageF[j][i]=MAX;							
				}	
			}
		return imageF;
	}
	
	public static double[][] erode(double[][] imageZ, int r){
		
		int size=1;
		double[][] mask=new double[size][size];
		if(r==0){
			size=1;
			mask=new double[size][size];
			mask[0][0]=MAX;
		}
		if(r==1){
			size=3;
			mask=new double[size][size];
			mask[0][1]=MAX;
			mask[1][0]=MAX;mask[1][1]=MAX;mask[1][2]=MAX;
			mask[2][1]=MAX;
		}
		if(r==2){
			size=3;
			mask=new double[size][size];
			mask[0][0]=MAX;mask[0][1]=MAX;mask[0][2]=MAX;
			mask[1][0]=MAX;mask[1][1]=MAX;mask[1][2]=MAX;
			mask[2][0]=MAX;mask[2][1]=MAX;mask[2][2]=MAX;
		}
		if(r>2){
			size=2*r+1;
			mask=new double[size][size];		
			for(int j=0;j<size;j++)
				for(int i=0;i<size;i++)
					if((i-size/2)*(i-size/2)+(j-size/2)*(j-size/2)<= r*r)  mask[j][i]=MAX;
		}
				
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){	
					double result=1.0;	//take care this must be double, otherwise it truncates 					
					for(int k=0;k<size;k++)
						for(int m=0;m<size;m++)
							if(mask[k][m]>0.0)
								result*= imageZ[(j+k-size/2+dimsy)%dimsy][(i+m-size/2+dimsx)%dimsx];
					if(result>0.0) imageF[j][i]=MAX;							
				}	
			}
		return imageF;
	}
    
	public static int[][] label(double[][] imageZ){
		/**
		 * Labeling schema: each foreground pixel takes the label of its already visited
		 * neighbours (left, top, top-left, top-right); when they disagree the pair of labels
		 * is stored as equivalent and merged afterwards.
		 */		 
		
		
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		int lastlabel=0;
		ArrayList<int[]> eqLabels = new ArrayList<int[]>();
		int[][] imageL=new int[dimsy][dimsx];
		// Scans only interior pixels so every neighbour read (i-1, i+1, j-1) stays in bounds; the
		// border rows and columns are filled by copying at the end.
		for(int j=1;j<dimsy-1;j++){
			for(int i=1;i<dimsx-1;i++){	
				if(imageZ[j][i]>0){
					int a, b, c, d, e;
					a=imageL[j][i]; 
					b=imageL[j][i-1]; 
					c=imageL[j-1][i];
					d=imageL[j-1][i-1];
					e=imageL[j-1][i+1];
						// The top-left (d) and top-right (e) neighbours are tested first, so when
						// d is set the left and top neighbours are not consulted and no
						// equivalence with them is recorded.
						if(d>0 && e==0)
							 imageL[j][i]=d;
						else if(d>0 && e>0){
							if(d==e) //easy case, all values are same	
								imageL[j][i]=d;
							else{ 	//hard case, diagonal values not equal
								imageL[j][i]=e;
								int[] coupleL = new int[2];
								coupleL[0]=e;
								coupleL[1]=d;
								eqLabels.add(coupleL);
							}
						}
						else if(b==0 && c==0 && e==0){ 	//nobody has been labelled
							lastlabel++;			
							imageL[j][i]=lastlabel;	
						}
						else if(b==0 && c>0 && e==0) 			//only top has been labelled
							imageL[j][i]=c;					
						else if(b>0 && c==0 && e==0) 			//only left has been labelled
							imageL[j][i]=b;					
						else if(b==0 && c==0 && e>0) 			//only top-right has been labelled
							imageL[j][i]=e; 
						else if(b>0 && c>0 && e==0){ 		//two objects have been labelled
							if(b==c) {				//easy case, all values are same
								imageL[j][i]=b;						
							}
							else { 	//hard case, left and top values not equal
								imageL[j][i]=b;
								int[] coupleL = new int[2];
								coupleL[0]=b;
								coupleL[1]=c;
								eqLabels.add(coupleL);
							}
						}
						else if(b>0 && c==0 && e>0){				//two objects have been labelled
							if(b==e){			//easy case, all values are same
								imageL[j][i]=b;
							}
							else { 					//hard case, left and top-right values not equal
								imageL[j][i]=b;
								int[] coupleL = new int[2];
								coupleL[0]=b;
								coupleL[1]=e;
								eqLabels.add(coupleL);
							}
						}
						else if(b==0 && c>0 && e>0){ 				//two objects have been labelled
							if(c==e){ 			//easy case, all values are same
								imageL[j][i]=c;
							}
							else{ 	//hard case, top and top-right values not equal
								imageL[j][i]=c;
								int[] coupleL = new int[2];
								coupleL[0]=c;
								coupleL[1]=e;
								eqLabels.add(coupleL);
							}
						}
						else if(b>0 && c>0 && e>0) { 				//three objects have been labelled
							if(b==c && c==e){ 		//easy case, all values are same
								imageL[j][i]=b;
							}
							else{ 	//hard case, left, top and top-right values not equal
								imageL[j][i]=b;
								int[] coupleL = new int[2];
								coupleL[0]=b;
								coupleL[1]=c;
								eqLabels.add(coupleL);
								coupleL = new int[2];
								coupleL[0]=b;
								coupleL[1]=e;
								eqLabels.add(coupleL);
								coupleL = new int[2];
								coupleL[0]=c;
								coupleL[1]=e;
								eqLabels.add(coupleL);
							}
						}
				}
			}
		}
		
        int size=eqLabels.size();
        // Equivalence matrix indexed by label, from 1 to lastlabel; row and column 0 stay unused
        // because 0 marks background.
        int[][] matrixL = new int[lastlabel+1][lastlabel+1];
        //new matrix to store which are unique labels
        int[][] new_matrixL;
        for(int i=0;i<size;i++){
        	int ii=eqLabels.get(i)[0];
        	int jj=eqLabels.get(i)[1];
        	matrixL[ii][jj]=1;
        	matrixL[jj][ii]=1;   	
        }
     
        //1. every label is equivalent to itself
        int msize = matrixL.length;
        for(int i=1;i<msize;i++){
        	matrixL[i][i]=1;
        }

        //2. propagate the equivalences between labels
        for(int j=1;j<msize;j++){        	
        	// For each row i that already reaches j, OR row j into row i; this merges rows
        	// transitively column by column.
        	for(int i=1;i<msize;i++){
        		if(matrixL[i][j]==1)
        			for(int k=1;k<msize;k++)
        				matrixL[i][k]=(matrixL[i][k]!=1 && matrixL[j][k]!=1? 0:1);        	
        	}
        }
        
        //3. Remove if there's a vertical equality
        for(int j=1;j<msize;j++){        	
        	for(int i=1;i<msize;i++){
        		// For every label i marked as a representative, clear the columns of later labels
        		// m found equivalent in column j, so each class keeps only its lowest label on the
        		// diagonal.
        		if(matrixL[i][j]==1 && i==j)
        			for(int m=i+1;m<msize;m++){
        				if(matrixL[m][j]==1)
        					for(int k=1;k<msize;k++)
        						matrixL[k][m]= 0;        	
        			}
        	}
        }
        
        //4. In the end the new label counts which are the "true" values, is the sum of the diagonal (+0)
        int sum=0;
        // After step 3 the diagonal holds 1 only for class representatives, so this sum is the
        // number of distinct objects.
        for(int i=1;i<msize;i++)
        	sum+=matrixL[i][i];
        //keep only the columns of the unique labels
        int index=1;
        new_matrixL = new int[msize][sum+1];
        for (int j=1;j<msize;j++)
        if(matrixL[j][j]==1){
        	for(int i=1;i<msize;i++)
        		new_matrixL[i][index]=matrixL[i][j];
        	index++;
        }
        
        IJ.log("[ImageUtils] last label "+lastlabel+" unique labels "+sum);
        
		// Loops to dimsy and dimsx inclusive of the last interior index; border pixels are still 0
		// here, so only labelled pixels get remapped.
		for(int j=1;j<dimsy;j++)
			for(int i=1;i<dimsx;i++)
				{		      
					int label=imageL[j][i];
					if (label>0){
						//replace each label with the index of its unique label
						int k=1;
						while(new_matrixL[label][k]==0) k++;
							imageL[j][i]=k;
							}
				}	
		
        // Replicates the second row and column onto the borders, so border pixels carry neighbour
        // labels rather than 0; the image must be at least 2 pixels in each direction.
        for(int j=0;j<dimsy;j++)
		  { 
			imageL[j][0]=imageL[j][1];
			imageL[j][dimsx-1]=imageL[j][dimsx-2];
		  }
		 
		for(int j=0;j<dimsx;j++)
		  {	
		   imageL[0][j]=imageL[1][j];
		   imageL[dimsy-1][j]=imageL[dimsy-2][j];
		  }
		return imageL;
	}
    
	public static double[][] getObjects(double[][] imageZ, int[][] imageL){
		int max=0;
		
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
			for(int j=0;j<dimsy;j++)
				for(int i=0;i<dimsx;i++)
					if (max<imageL[j][i]) max=imageL[j][i];
		
		// One row per label, label L in row L-1; columns 4, 5 and 6 are left for later stages (4
		// holds the TP/FP class set by compareWithGroundTruth).
		double[][] mcentroids=new double[max][7];
		//values computed from labels on imageL
		//0: # pixels
		//1: sum of colX*pixVal
		//2: sum of colY*pixVal
		//3: sum of pixVals
		
		for(int j=0;j<dimsy;j++){
			for(int i=0;i<dimsx;i++){		
				int label=imageL[j][i];
				if(label!=0){
					mcentroids[label-1][0]++;					//contains area (=number of pixels in obj) 
					mcentroids[label-1][3]+=imageZ[j][i];		//contains intensity
					mcentroids[label-1][1]+=i*imageZ[j][i];		//contains moment x
					mcentroids[label-1][2]+=j*imageZ[j][i];		//contains moment y
				}
			}
		}
		
		for(int m=0;m<max;m++){
			// A label with zero summed intensity would make the next divisions produce NaN; it is
			// only logged, not skipped.
			if(mcentroids[m][3]==0) IJ.log("[ImageUtils][getObjects ]Something wrong with labeling, label "+ (m+1));
			// Intensity-weighted centroid: e.g. pixels at x=2 and x=4 with values 1 and 3 give
			// (2+12)/4 = 3.5.
			mcentroids[m][1]/=mcentroids[m][3];
			mcentroids[m][2]/=mcentroids[m][3];
			// Final layout per row: 0 label, 1 x centroid, 2 y centroid, 3 pixel count.
			mcentroids[m][3]=mcentroids[m][0];			        //store volume in position 3
			mcentroids[m][0]=m+1;								//store label in position 0
		}
		
		return mcentroids;	
	}
	
	public static double[][] filterOnVolume(double[][] mcentroids, double Vol){
		
		ArrayList<double[]> temp=new ArrayList<double[]>();		// temporary array to store the kept centroids
		int size=mcentroids.length;

		for(int i=0;i<size;i++){		
			if(mcentroids[i][3]>=Vol)
				temp.add(mcentroids[i]);		
		}
		int newsize=temp.size();
		double[][] new_mcentroids=new double[newsize][];
		for(int i=0;i<newsize;i++)
			new_mcentroids[i]=temp.get(i);
		return new_mcentroids;
		
	}
	
	public static double[] VolumeMeanAndVariance(double[][] mcentroids){
		
		//evaluate mean and standard deviation of volume distribution
		int M=mcentroids.length;
		double[] moments=new double[2];
		
		for(int i=0; i<M; i++) moments[0]+=mcentroids[i][3];
		// An empty array gives M=0 and both moments become NaN.
		moments[0]/=M;
		for(int i=0; i<M; i++) moments[1]+=(mcentroids[i][3]-moments[0])*(mcentroids[i][3]-moments[0]);
		// Population standard deviation (divides by M, not M-1).
		moments[1]=Math.sqrt(moments[1]/M);
			
		
		return moments;
		
	}
	
	/**
	 * Median filter of a binarized image
	 * r=0		single pixel
	 * r=1		cross of 5 pixels
	 * r=2		3x3 square
	 * r>2		disk of radius r
	 * 
	 * @param imageZ
	 * @param r
	 */
	public static double[][] filterMedian(double[][] imageZ, double r){
		
		int size=1;
		int n=1;
		double[][] mask=new double[size][size];
		if(r==0){
			size=1;
			mask=new double[size][size];
			mask[0][0]=MAX;
			n=1;
		}
		if(r==1){
			size=3;
			mask=new double[size][size];
			mask[0][1]=MAX;
			mask[1][0]=MAX;mask[1][1]=MAX;mask[1][2]=MAX;
			mask[2][1]=MAX;
			n=5;
		}
		
		if(r==2){
			size=3;
			mask=new double[size][size];
			mask[0][0]=MAX;mask[0][1]=MAX;mask[0][2]=MAX;
			mask[1][0]=MAX;mask[1][1]=MAX;mask[1][2]=MAX;
			mask[2][0]=MAX;mask[2][1]=MAX;mask[2][2]=MAX;
			n=9; 
		}
		if(r>2){
			size=(int)(2*r+1);
			mask=new double[size][size];	
			n=0;
			for(int j=0;j<size;j++)
				for(int i=0;i<size;i++)
					if((i-size/2)*(i-size/2)+(j-size/2)*(j-size/2)<= r*r) {
						// For r>2 the mask weight is 1 instead of MAX, but only the nonzero test
						// uses it, so the value does not change the sum.
						mask[j][i]=1;n++;
						}
		}
		
		
		
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){	
					double result=0.0;
					for(int k=0;k<size;k++){
						for(int m=0;m<size;m++)
							if(mask[k][m]>0.0) {
								result+= imageZ[(j+k-size/2+dimsy)%dimsy][(i+m-size/2+dimsx)%dimsx];								
							}
						// This check sits inside the row loop, so a pixel is set once the partial
						// sum over the first rows already passes half of n times MAX.
						if(result>=(n/2.0)*MAX)  
							imageF[j][i]=MAX;													
					}
				}	
			}
		return imageF;
	}
	
	/**
	 * Compare found objects with ground truth to compute statistics
	 * a true positive is when an object is inside the neighborhood of the ground truth
	 * a false positive is when an object is outside the neighborhood of the ground truth
	 * @param mcentroids 2D array of found objects
	 * @param nObjects number of ground truth objects
	 * @param xshift x offset of the ground truth grid
	 * @param yshift y offset of the ground truth grid
	 * @param dx x spacing of the ground truth grid
	 * @param dy y spacing of the ground truth grid
	 * @param epsilon proximity range of found objects with respect to ground truth
	 * @return vectors of statistics for centroids number, true positives, false positives and missed objects
	 */
	public static int[] compareWithGroundTruth(double[][] mcentroids, int nObjects, int xshift, int yshift, int dx, int dy, double epsilon)
	{
		int M=mcentroids.length;
		int[] n_centroids=new int[4];
		
		for(int i=0;i<M;i++){
			// Shifting by half a spacing before the modulo puts a centroid that falls on a grid
			// node at kx=dx/2, so the test below measures distance to the nearest node.
			double kx=(mcentroids[i][1]-xshift+dx/2)%dx;
			double ky=(mcentroids[i][2]-yshift+dy/2)%dy;
			
			if(Math.abs(kx-dx/2)<epsilon && Math.abs(ky-dy/2)<epsilon ) {
				// Column 4 is overwritten in place: 1 marks a true positive, 2 a false positive.
				n_centroids[1]++;mcentroids[i][4]=1;}
			else {
				n_centroids[2]++; mcentroids[i][4]=2;}
		}
		n_centroids[0]=M;
		// Several found objects near the same node each count as true positives, so the missed
		// count can go negative.
		n_centroids[3]=nObjects-n_centroids[1];
		
		return n_centroids;
	}
	
	/**
	 * evaluate histogram of false and true positives after volume filtering
	 * @param mcentroids
	 * @param nObjects
	 * @return
	 */
	public static double[][] mcentroidsHistogram(double[][] mcentroids, int nObjects){
			
		int M=mcentroids.length;
		
		//eval max;
		double maxV = 0.0;
		for(int i=0;i<M;i++)
			maxV=maxV<mcentroids[i][3]?mcentroids[i][3]:maxV;
	
		int nBins=7;
		// Bin width for 7 bins; the object with volume maxV lands in bin 7, which is why the
		// arrays hold nBins+1 entries.
		double dx=maxV/nBins;
		double[][] histogram=new double[3][nBins+1];
		for(int i=0; i<M; i++)
		{
			// Objects of volume 1 or less get class 0 and are counted in neither histogram.
			int c=mcentroids[i][3]>1? (int)mcentroids[i][4]:0;		//objects of volume 1 are skipped
			if(c==1) {
				histogram[1][(int)(mcentroids[i][3]/dx)]++;		//TP
				histogram[0][0]++;
				}
			if(c==2) {
				histogram[2][(int)(mcentroids[i][3]/dx)]++;		//FP
				histogram[0][1]++;
			}
		}
		
		//renormalize area bin
		for(int i=0; i<nBins+1; i++)
		{
			// Normalised by the TP and FP totals, which share row 0 columns 0 and 1 until row 0 is
			// rewritten with bin edges below; a zero total gives NaN.
			histogram[1][i]/=histogram[0][0];		//TP	
			histogram[2][i]/=histogram[0][1];		//FP; 
		}
		// Row 0 is overwritten with bin start volumes only after normalisation has read the counts
		// from it.
		for(int i=0; i<nBins+1; i++) histogram[0][i]=i*dx;		//volume		
		
		return histogram;		
	}
	
	public static double[][] computeMeandAndVarianceOfFPandTPDistributions(ArrayList<double[]> allTimemcentroids)
	{
		double[][] moments=new double[3][2];
		int M=allTimemcentroids.size();		
		
		//find mean 
		for(int m=0;m<M;m++){
			if (allTimemcentroids.get(m)[4] == 1){
				moments[1][0] += allTimemcentroids.get(m)[3];
				moments[0][0] ++;
			}
			if (allTimemcentroids.get(m)[4] == 2){
				moments[2][0] += allTimemcentroids.get(m)[3];
				moments[0][1] ++;
			}
		}
		// With no true or no false positives the count is 0 and the mean becomes NaN.
		moments[1][0]/=moments[0][0];
		moments[2][0]/=moments[0][1];
		
		//find standard deviation
		for(int m=0;m<M;m++){
			if (allTimemcentroids.get(m)[4] == 1){
				moments[1][1] += Math.pow((allTimemcentroids.get(m)[3]-moments[1][0]), 2);
			}
			if (allTimemcentroids.get(m)[4] == 2){
				moments[2][1] += Math.pow((allTimemcentroids.get(m)[3]-moments[2][0]), 2);
			}
		}
		moments[1][1]=Math.sqrt(moments[1][1]/moments[0][0]);
		moments[2][1]=Math.sqrt(moments[2][1]/moments[0][1]);
		
		return moments;
	}
	
	//sample cumulative distribution: number of objects with volume greater than each value
	public static double[][] mcentroidsHistogramCDF(ArrayList<double[]> allTimemcentroids){
		
		//evaluate max;
		int M=allTimemcentroids.size();
		double maxV = 0.0;
		
		for(int i=0;i<M;i++)
			maxV=maxV<allTimemcentroids.get(i)[3]?allTimemcentroids.get(i)[3]:maxV;
		
		// One column per integer volume below maxV; the fractional part of maxV is dropped.
		double[][] histogram=new double[3][(int)maxV];
		for(int i=0; i<maxV; i++)
		{
			for(int m=0; m<M; m++)
			{
				// Counts objects strictly larger than i, so column 0 holds all objects of that
				// class with positive volume.
				if(allTimemcentroids.get(m)[3]>i && allTimemcentroids.get(m)[4] ==1)
					histogram[1][i]++;		//TP
				if(allTimemcentroids.get(m)[3]>i && allTimemcentroids.get(m)[4] ==2)
					histogram[2][i]++;		//FP; 
			}
			histogram[0][i]=i;		//volume
		}
		
		return histogram;
	}

	public static double[][] mcentroidsHistogramPDF(double[][] histogram){
		
		// d(N>V)/dV=p(V)
		int maxV=histogram[0].length;
		double[][] histogramPDF=new double[3][maxV];
		if(maxV==0) return histogramPDF;
		histogramPDF[0][maxV-1]=maxV-1;
		// Normalised by column 0, the total count; gives NaN if there are no true positives.
		histogramPDF[1][maxV-1]=histogram[1][maxV-1]/histogram[1][0];
		if(histogram[2][0]==0) histogramPDF[2][maxV-1]=0;
		else histogramPDF[2][maxV-1]=histogram[2][maxV-1]/histogram[2][0];
		for(int i=maxV-2;i>=0;i--){
			histogramPDF[0][i]=i;
			// Backward difference of the counts above each volume gives the number of objects with
			// volume in (i, i+1].
			histogramPDF[1][i]=(histogram[1][i]-histogram[1][i+1])/histogram[1][0];
			if(histogram[2][0]==0) histogramPDF[2][i]=0;
			else histogramPDF[2][i]=(histogram[2][i]-histogram[2][i+1])/histogram[2][0];
		}	
		return histogramPDF;		
	} 
	
	public static void writeMcentroidsToFile(ArrayList<double[]> allmcentroids, String path){
		
		String color="0000ff";
		
		try {
            // The writer is a shared static field; if opening fails the export ends after the error.
            fw = new FileWriter(path);
            //write header
            fw.write("MTrackJ 1.0.0 Data File\r\n");
            fw.write("Displaying true true true true 0 2 0 100 18 1 0 0 0 1 true false true false\r\n");
            fw.write("Assembly 1 FFFF00\r\n");
            fw.write("Cluster 1 FFFF00\r\n");            
        } catch(IOException e) {
            IJ.error("Unable to save particle positions");
            return;
        }
		
		for(int i=0,n=allmcentroids.size();i<n;i++)
		{				
			//color indicates the state of the object
			color="0000ff";//blue
			if(allmcentroids.get(i)[4]==1) color="00ff00";//green
			if(allmcentroids.get(i)[4]==2) color="ff0000";//red
			try {	        	
				//write Track (#particle) (color rgb value)
				//write Point 1 (x) (y) (#section +1) (#frame +1) (#section +1)
				//the +1 converts from 0-indexing
            fw.write("Track "+(i+1)+" "+color+"\r\n");
            // MTrackJ point order is x, y, z, t, channel; column 6 fills both z and channel and
            // column 5 the frame, each shifted to be 1-based.
            fw.write("Point 1 " + IJ.d2s(allmcentroids.get(i)[1],2)+" " + IJ.d2s(allmcentroids.get(i)[2],2)
            		+" "+IJ.d2s(allmcentroids.get(i)[6]+1,2)+" "+IJ.d2s(allmcentroids.get(i)[5]+1,2)+" "+IJ.d2s(allmcentroids.get(i)[6]+1,2) +"\r\n");

		    } catch (IOException e) { IJ.error(""+e);
        	}
		}
		try {
			//write end of file
            fw.write("End of MTrackJ Data File\r\n");
            fw.close();
        } catch(IOException e) {
            IJ.error("Unable to save particle positions");
        }
	}
	
	public static void writeHistogram(double[][] histogram, double detect_thresh){
		
		String path=IJ.getDirectory("plugins");
 
		//write TP and FP histograms
		try {
            // The TP and FP directories under the plugins folder must already exist, or FileWriter
            // throws and only an error is shown.
            fw = new FileWriter(path+"/tracking/detectors/TP/"+IJ.d2s(detect_thresh,3)+".dat");
            for(int i=0;i<histogram[0].length;i++)
            	fw.write(histogram[0][i]+"\t"+histogram[1][i]+"\r\n");
            fw.close();
        } catch(IOException e) {
            IJ.error("Unable to save particle positions");
        }
		try {
            fw = new FileWriter(path+"/tracking/detectors/FP/"+IJ.d2s(detect_thresh,3)+".dat");
            for(int i=0;i<histogram[0].length;i++)
            	fw.write(histogram[0][i]+"\t"+histogram[2][i]+"\r\n");
            fw.close();
        } catch(IOException e) {
            IJ.error("Unable to save particle positions");
        } 
    } 
	
	/*********************************** Wavelet analysis **/
	
	/**
	 * feed signal to wavelets
	 * @param imageZ
	 * @param J number of scales
	 * @param w_thresh scaling value for detecting objects
	 * @return 2D array
	 */
	public static double[][] ATrousWavelets(double[][] imageZ, int J, double w_thresh){
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
					
		double[][] imageF=new double[dimsy][dimsx];
		double[][][] imageW=new double[J+1][dimsy][dimsx];
		
		for(int i=1;i<=J;i++){
			// Each pass filters the previous approximation at level i; the detail plane is the
			// difference between successive approximations.
			imageF=Filters.ATrousWaveletsFilter(imageZ,i);	
			for(int jj=0;jj<dimsy;jj++)
				for(int ii=0;ii<dimsx;ii++)
					imageW[i][jj][ii]=imageZ[jj][ii]-imageF[jj][ii];	
			if(debug) 
			{
				cout.z=i;
				outimg.set(cout, imageW[i]);
			}
			imageZ=imageF;
		}
		
		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++)
				imageW[0][jj][ii]=imageF[jj][ii];
		
		double[] sdev=new double[J+1];
		for(int i=1;i<=J;i++){			
			for(int jj=0;jj<dimsy;jj++)
				for(int ii=0;ii<dimsx;ii++)
					sdev[i]+=imageW[i][jj][ii]*imageW[i][jj][ii];
			// RMS of the detail plane, used as a noise estimate under the assumption that the
			// coefficients are zero-mean.
			sdev[i]=Math.sqrt(sdev[i]/(dimsx*dimsy));
		}
		
		
		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++){
				for(int i=1;i<=J;i++){					
					if(Math.abs(imageW[i][jj][ii])<w_thresh*sdev[i])  imageW[i][jj][ii]=0;				
				}						
			}
		
		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++){
				// Multiscale product: a pixel stays nonzero only if it survived thresholding at
				// every scale 1..J.
				imageF[jj][ii]=1;
				for(int i=1;i<=J;i++){
					imageF[jj][ii]*=imageW[i][jj][ii];
				}
			}
		
		if(debug){
			cout.z=0;
			outimg.set(cout, imageF);

			// Debug output advances one frame per call and moves to the next series after
			// localDims.t frames, so calls must follow the order set up in ImageInit.
			cout.t++;
			if(cout.t == localDims.t)
			{
				cout.s++;
				cout.t=0;
			}		
		}
		
		// Shown once all series are filled; ImageInit must have run, or outimg and cout are null.
		if(debug && cout.s == localDims.s){
			ShowasImage5D.run(outimg);	
			}
		
		return imageF;
	}
	
public static double[][] GaussWavelets(double[][] imageZ, int J, double w_thresh){
	
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
		double[][][] imageW=new double[J+1][dimsy][dimsx];
		Filters.setSigmaGauss(1.8f);
		for(int i=1;i<=J;i++){
			// Repeated blurring with the same sigma, so scale grows with each pass.
			imageF=Filters.Gauss(imageZ);	
			for(int jj=0;jj<dimsy;jj++)
				for(int ii=0;ii<dimsx;ii++)
					imageW[i][jj][ii]=imageZ[jj][ii]-imageF[jj][ii];	
			if(debug) 
			{
				cout.z=i;
				outimg.set(cout, imageW[i]);
			}
			
			imageZ=imageF;
		}
		
		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++)
				imageW[0][jj][ii]=imageF[jj][ii];
		
		double[] sdev=new double[J+1];
		for(int i=1;i<=J;i++){			
			for(int jj=0;jj<dimsy;jj++)
				for(int ii=0;ii<dimsx;ii++)
					sdev[i]+=imageW[i][jj][ii]*imageW[i][jj][ii];
			sdev[i]=Math.sqrt(sdev[i]/(dimsx*dimsy));
		}
		
		
		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++){
				for(int i=1;i<=J;i++){					
					if(Math.abs(imageW[i][jj][ii])<w_thresh*sdev[i])  imageW[i][jj][ii]=0;
					}	
			}
		
		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++){
				imageF[jj][ii]=0;
				for(int i=1;i<=J;i++){
				// Only the second detail plane is summed into the result; J must be at least 2 for
				// the output to be nonzero.
				if(i==2) imageF[jj][ii]+=imageW[i][jj][ii];
				}
			}
		
		if(debug){
			cout.z=0;
			outimg.set(cout, imageF);
			cout.t++;
			if(cout.t == localDims.t)
			{
				cout.s++;
				cout.t=0;
			}		
		}
		
		if(debug && cout.s == localDims.s){
			ShowasImage5D.run(outimg);	
			}
		
		return imageF;
	}
public static double[][] multiscaleHDomeProduct(double[][] imageZ, int J, double w_thresh){
	
	int dimsx=imageZ[0].length;
	int dimsy=imageZ.length;
	
	double[][] imageF=new double[dimsy][dimsx];
	double[][][] imageW=new double[J+1][dimsy][dimsx];
	Filters.setSigmaGauss(1.5f);
	double h=0.5, dh=0.2;
	double[][] imageI=Filters.Gauss(imageZ);
	for(int i=1;i<=J;i++){
		// The marker is the image lowered by h and clipped at 0; reconstruction by dilation under
		// the image gives the h-dome.
		double[][] imageJ=subtract(imageI,h);

		GrayscaleReconstruction.fastrun( imageI, imageJ );

		//h-dome
		subtract(imageI, imageJ);
		
		imageW[i]=imageI;
		imageI=imageJ;				
	}
	imageW[0]=imageI;
	
	for(int i=0;i<=J;i++)
	{		for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++)
				imageF[jj][ii]+=imageW[i][jj][ii];											
		if(debug) 
		{
			cout.z=i;
			outimg.set(cout, imageW[i]);
		}
	}
	
	for(int jj=0;jj<dimsy;jj++)
			for(int ii=0;ii<dimsx;ii++){
				imageF[jj][ii]=1.0;
				// Reads levels 3 to 5, so J must be at least 5 or this index is out of range.
				for(int i=3;i<=5;i++){
					imageF[jj][ii]*=imageW[i][jj][ii]>0? 1:0;
				}
			}
		
	if(debug){
		cout.z=0;
		outimg.set(cout, imageF);
		cout.t++;
		if(cout.t == localDims.t)
		{
			cout.s++;
			cout.t=0;
		}		
	}
	
	if(debug && cout.s == localDims.s){
		ShowasImage5D.run(outimg);	
		}
		
	return imageF;
	}

	/**
	 * compute Hough transform for line detection
	 * @param roiImageT data points
	 * @param bin_teta angular resolution
	 * @param bin_ro  radial resolution
	 * @param thresh minimum value of the points taken into account
	 */
public static double[][]	computeHTTransform(double[][] roiImageT, float bin_teta, float bin_ro, float thresh){

		final float teta_m=0;
		final float teta_M=(float)Math.PI;
		// The rho range starts at minus the width because x*cos(teta) reaches -width when teta
		// approaches PI; the upper bound is the image diagonal.
		final float ro_m=-roiImageT[0].length;
		final float ro_M=(float) Math.sqrt(Math.pow(roiImageT[0].length,2)+Math.pow(roiImageT.length,2));
		
		//HT space
		float [][] accum=new float[Math.round((ro_M-ro_m)/bin_ro)][Math.round((teta_M-teta_m)/bin_teta)];
		for(int j=0;j<roiImageT.length;j++)
			for(int i=0;i<roiImageT[0].length;i++)
				{
				if(roiImageT[j][i]>thresh)
					for(int teta=0;teta<Math.round((teta_M-teta_m)/bin_teta);teta++){
						float ro=(float)(i*Math.cos(teta*bin_teta+teta_m)+j*Math.sin(teta*bin_teta+teta_m));		//(top left) x=0, y=0
						// Each point above thresh votes with its own intensity, so brighter points
						// weigh more in the accumulator.
						accum[Math.round((ro-ro_m)/bin_ro)][teta]+=roiImageT[j][i];
					}
			}				
		
		//extract index of maximum value of HT space
		float maxHTI=accum[0][0];
		int xm=0;
		int ym=0;
		for(int i=0;i<Math.round((ro_M-ro_m)/bin_ro);i++)
			for(int j=0;j<Math.round((teta_M-teta_m)/bin_teta);j++)
				if(accum[i][j]>=maxHTI)
					{
					maxHTI=accum[i][j];
					xm=j;
					ym=i;
					}
			double[][] MIPHTImage = new double[roiImageT.length][roiImageT[0].length];
			
		float L_ro=bin_ro*ym+ro_m;
		// Kept in a static field so getAngle returns the angle of the most recent transform;
		// callers share this state across threads.
		L_teta=bin_teta*xm+teta_m;
		
		// Both quotients in floating point: normals between atan(width/height) and
		// atan(height/width)+PI/2 belong to lines closer to horizontal than the image diagonals.
		if(Math.atan((double)roiImageT[0].length/roiImageT.length)< L_teta && Math.atan((double)roiImageT.length/roiImageT[0].length)+Math.PI/2.0 >L_teta )
			// take each x in the row range and compute the corresponding y
			for(int x=0;x<roiImageT[0].length;x++){
				// Solves x*cos(teta)+y*sin(teta)=ro for y; used when the line is closer to
				// horizontal so sin(teta) stays away from zero.
				double y=(L_ro-(x*Math.cos(L_teta)))/Math.sin(L_teta);
				if(y<roiImageT.length && y>0.0){
					MIPHTImage[(int)y][x]=25;
				}
			}
		else 
			// take each y in the column range and compute the corresponding x
			for(int y=0,x;y<roiImageT.length;y++){
				// Solves the same line equation for x; used for near-vertical lines where
				// cos(teta) is large enough to divide by.
				x=(int) ((L_ro-y*Math.sin(L_teta))/Math.cos(L_teta));
				if(x<roiImageT[0].length && x>0){
					MIPHTImage[y][x]=25;
				}
		}
		
		return MIPHTImage;
}
	
	public static double[][] subtract(double[][] imageZ, double ld){
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){		
					// Subtracts ld and clips at zero, e.g. 0.3 - 0.5 becomes 0.
					imageF[j][i]=(imageZ[j][i]-ld)<0 ? 0:(imageZ[j][i]-ld);
				}	
			}
		return imageF;
	}
	
	public static void subtract(double[][] imageZ, double[][] imageJ)
	{
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;	
		
		for(int j=0;j<dimsy;j++){
			for(int i=0;i<dimsx;i++){	
				// Modifies imageZ in place; imageJ must have at least the same dimensions.
				imageZ[j][i]-=imageJ[j][i];
			}	
		}
	}
	
	public static double[][] add(double[][] imageZ, double ld){
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;
		
		double[][] imageF=new double[dimsy][dimsx];
			for(int j=0;j<dimsy;j++){
				for(int i=0;i<dimsx;i++){		
					imageF[j][i]=imageZ[j][i]+ld;
				}	
			}
		return imageF;
	}
	
	public static void add(double[][] imageZ, double[][] imageJ)
	{
		int dimsx=imageZ[0].length;
		int dimsy=imageZ.length;	
		
		for(int j=0;j<dimsy;j++){
			for(int i=0;i<dimsx;i++){	
				imageZ[j][i]+=imageJ[j][i];
			}	
		}
	}
	
public static void divide(double[][] imageZ, double dl)
{
	int dimsx=imageZ[0].length;
	int dimsy=imageZ.length;
	
		for(int j=0;j<dimsy;j++){
			for(int i=0;i<dimsx;i++){		
				// dl of 0 yields infinity or NaN entries.
				imageZ[j][i]/=dl;
			}	
		}
}

public static float getAngle(){
	
	return L_teta;
}

}
