/*
 * Builds a colour summary of an 8-bit time series. Consecutive frames are averaged in groups, and
 * each group mean is Gaussian-smoothed and separated from its grayscale opening. The residue of
 * each group is carried forward as a running maximum over the groups that share a colour slot.
 * setup fills static parameter fields from a dialog seeded from and saved to ImageJ Prefs, and run
 * then applies them to the image that setup stored. Each output frame puts the newest value of
 * every slot into a fixed colour component and fills unused components with the divided average of
 * the group means.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import imagescience.image.ColorImage;
import imagescience.image.Coordinates;
import imagescience.image.Dimensions;
import imagescience.image.Image;
import imagescience.utility.Progressor;

import mivenia.GrayscaleMorphology;

/*Accumulative Color
 * Input: 3 dimensional images (x,y,t)
 * Output: RGB image
 * 
 * */
public class AColor_ implements PlugInFilter {

	/**
	 * Image handed to setup; run reads the whole stack from it rather than from the processor it
	 * receives.
	 */
	private ImagePlus imp;
	/**
	 * Static, so the last values entered persist for later runs in the same session as well as
	 * through Prefs.
	 */
	private static int par_morpho=7;
	private static int par_frames2group=5;
	private static float par_ampl=6, par_sigma=1.4f;
	private static int par_skip=1, par_ncolor=2, par_frame_b=1, par_frame_e=10;

	public int setup(String arg, ImagePlus imp)  
	{
		 this.imp = imp;
		   if(imp==null) 
	        {
	            IJ.error("Input image required!");
	            return DONE;
	        }
		   
		   par_frame_b=(int)Prefs.get("acolor.frame_b", par_frame_b);
		   // The end frame falls back to the stack's frame count and is capped at it, e.g. a
		   // stored 120 on a 90-frame stack gives 90.
		   par_frame_e=Math.min((int)Prefs.get("acolor.frame_e", imp.getNFrames()), imp.getNFrames());
		   
		   par_morpho=(int)Prefs.get("acolor.morpho", par_morpho);
		   par_frames2group=(int)Prefs.get("acolor.frames2group", par_frames2group);
		   par_skip=(int)Prefs.get("acolor.skip", par_skip);
		   par_ncolor=(int)Prefs.get("acolor.ncolor", par_ncolor);	
		   par_ampl=(float)Prefs.get("acolor.ampl", par_ampl);	
		   par_sigma=(float)Prefs.get("acolor.sigma", par_sigma);
		   
		   
		   
		   
		   GenericDialog dlg=new GenericDialog("Color");
		   dlg.addNumericField("Number of frames for grouping: ",par_frames2group, 0);
		   dlg.addNumericField("Number of frames to skip (between the groups): ",par_skip, 0);
		   dlg.addNumericField("Parameter for morpho-operations: ",par_morpho, 0);
		   dlg.addNumericField("Color Amplification: ",par_ampl, 1);
		   dlg.addNumericField("Gaussian smoothing scale: ",par_sigma, 1);
		   dlg.addNumericField("Number of colors (1,2 or 3): ", par_ncolor, 0);
		   dlg.addNumericField("FRAME TO START: ", par_frame_b, 0);	
		   dlg.addNumericField("FRAME TO END: ", par_frame_e, 0);	
		   
		   dlg.showDialog();	
		   // GenericDialog returns numbers in the order the fields were added, so these reads must
		   // stay aligned with the addNumericField calls above.
		   par_frames2group=(int)dlg.getNextNumber();
		   par_skip=(int)dlg.getNextNumber();
		   par_morpho=(int)dlg.getNextNumber();
		   par_ampl=(float)dlg.getNextNumber();
		   par_sigma=(float)dlg.getNextNumber();
		   par_ncolor=(int)dlg.getNextNumber();
		   par_frame_b=(int)dlg.getNextNumber();
		   par_frame_e=(int)dlg.getNextNumber();
		   // Capped again because the dialog accepts any number.
		   par_frame_e=Math.min(par_frame_e,imp.getNFrames());
		   
		   Prefs.set("acolor.frame_b", par_frame_b);
		   Prefs.set("acolor.frame_e", par_frame_e);
		   Prefs.set("acolor.morpho", par_morpho);
		   Prefs.set("acolor.frames2group", par_frames2group);
		   Prefs.set("acolor.skip",par_skip);
		   Prefs.set("acolor.ncolor", par_ncolor);
		   Prefs.set("acolor.ampl",par_ampl);
		   Prefs.set("acolor.sigma",par_sigma);
		   
		   
		   if (dlg.wasCanceled()) return DONE;
		   
		   // Only 8-bit grayscale input is accepted; NO_CHANGES tells ImageJ the input is left as
		   // is, since the result goes to a new image.
		   return DOES_8G+NO_CHANGES;
		   
		   
	}
	public void run(ImageProcessor ip) 
	{
			Image inimg = Image.wrap(imp);
			Dimensions dims = inimg.dimensions();	
			
			// Integer division: frames 1 to 61 with groups of 5 and a skip of 1 give 60/6 = 10
			// groups, while frames 1 to 10 give 9/6 = 1.
			int new_dimst=(par_frame_e-par_frame_b)/(par_frames2group+par_skip);
			
			// Each colour slot needs at least one group to seed its running maximum, so fewer
			// groups than colours stop here.
			if(new_dimst<par_ncolor)
			{
				IJ.error("ADD MODE FRAMES (CHANGE FRAME TO START AND END)");
				return;
			}
			
			Dimensions outdims=new Dimensions(dims.x, dims.y, dims.z, new_dimst, 1);
			
			
			ColorImage outimg= (ColorImage)Image.create(outdims,"imagescience.image.ColorImage");
			
			Coordinates cin= new Coordinates();
			Coordinates cout= new Coordinates();
			Progressor pgs=new Progressor();
			
			// work on x-y planes
			inimg.axes(3);
			outimg.axes(3);
			
			pgs.steps(new_dimst);
			
			int dimsx=dims.x, dimsy=dims.y;
			double[][] imageZ;
			imageZ = new double[dimsy][dimsx];
			
			double[][] imageAv=new double[dimsy][dimsx];
			
			double[][][] imageF=new double[new_dimst][dimsy][dimsx], imageJ=new double[new_dimst][dimsy][dimsx];
			// Must come before Filters.Gauss, which convolves with the kernel built here.
			Filters.setSigmaGauss(par_sigma);
			// average each group of frames, then separate it from its morphological opening
			for (int t=0; t<new_dimst; t++)
			{
				for (int ti=0; ti<par_frames2group; ti++)
			   	{
						// you have to update your coordinate
						cin.t=t*(par_frames2group+par_skip)+ti+par_frame_b;
						inimg.get (cin, imageZ);
						for (int jj = 0; jj < dimsy; jj++)
							for (int ii = 0; ii < dimsx; ii++)
							{
									// Dividing each frame before adding leaves imageF[t] as the
									// group mean in one pass; the array starts at zero from
									// allocation.
									imageF[t][jj][ii]+=imageZ[jj][ii]/par_frames2group;
								
								
							}
				}
			   	//calculate the video average	
			   	for (int jj = 0; jj < dimsy; jj++)
			   		for (int ii = 0; ii < dimsx; ii++)
		     		  {
		     				  // Added before imageF[t] is smoothed below, so imageAv averages the
		     				  // unsmoothed group means.
		     				  imageAv[jj][ii]+=imageF[t][jj][ii]/new_dimst;	
		     		  }
			   	
			   	//morphological operations
			  imageF[t]=Filters.Gauss(imageF[t]);
			  // Erosion then dilation with the same parameter forms a grayscale opening; imageJ[t]
			  // keeps it as the background used in the colour step.
			  imageJ[t]=GrayscaleMorphology.erodeGrayScale(imageF[t], par_morpho);
			  imageJ[t]=GrayscaleMorphology.dilateGrayScale(imageJ[t], par_morpho);        		
			   ImageUtils.subtract(imageF[t], imageJ[t]);
			   imageF[t]=ImageUtils.threshold(imageF[t], 1.0);	   
			   //display the progress bar
			   pgs.step();
			}
			
			/*
			 * imageF - difference between image in smoothed frame averages and and morphologically smothed each frame
			 * imageJ - Each frame proceed by morphological opening
			 * imageAv - average of all the frames
			 */
			
			
			
			double imageS[][][]=new double[new_dimst][dimsy][dimsx];
			double imageCF[][][]=new double[new_dimst][dimsy][dimsx];
			
			
			//calculate the sight image
			ImageUtils.divide(imageAv, 2.0);
			int[] maxT=new int[par_ncolor];
			 for (int jj = 0; jj < dimsy; jj++)
		   		 for (int ii = 0; ii < dimsx; ii++)
		   		 {
		   			 // The first par_ncolor groups seed one slot each; maxT is reset here for
		   			 // every pixel, so the group tracking is per pixel.
		   			 for (int tt=0; tt<par_ncolor; tt++)
		   			 {
		   				 imageCF[tt][jj][ii]=imageF[tt][jj][ii];
		   				 imageS [tt][jj][ii]=par_ampl*imageCF[tt][jj][ii]+imageJ[tt][jj][ii]/2.0;
		   				 maxT[tt]=tt;
		   				
		   			 }
		   			 for (int tt=par_ncolor; tt<new_dimst; tt++)
		   			 {
		   				// maxT remembers, for each colour slot, the last group whose value beat the
		   				// slot's maximum, so the background term follows the frame that set it.
		   				if(imageF[tt][jj][ii]>imageCF[tt-par_ncolor][jj][ii])
		   				{
		   					// Strictly greater, so on a tie the earlier group keeps the slot.
		   					maxT[tt%par_ncolor]=tt;
		   				}
		   				// Running maximum over groups with the same index modulo par_ncolor, e.g.
		   				// with 2 colours imageCF[4] = max(F[4], F[2], F[0]).
		   				imageCF[tt][jj][ii]=Math.max(imageF[tt][jj][ii], imageCF[tt-par_ncolor][jj][ii]);
		   				// For example, amplification 6, running maximum 3 and background 40 give
		   				// 6*3 + 40/2 = 38.
		   				imageS[tt][jj][ii]=par_ampl*imageCF[tt][jj][ii]+imageJ[maxT[tt%par_ncolor]][jj][ii]/2.0;
		   				
		   			 }
		   			 
		   		 }
			
			/*attribute the colors to pixels*/
			 for (int tt=0; tt<new_dimst; tt++)
	   		 {
		   		 cout.t=tt;
		   		 // A par_ncolor other than 1, 2 or 3 matches no branch, so nothing is written to
		   		 // the output frames.
		   		 if(par_ncolor==1)
		   		 {
		   				outimg.component(2);
		   				outimg.set(cout,imageS[tt]);
		   				
		   				outimg.component(3);
		   				outimg.set(cout,imageAv);
		   				
		   				outimg.component(1);
		   				outimg.set(cout, imageAv);
		   		 }
		   		 
		   		 if(par_ncolor==2)
		   		 {
		   			// Slot tt%2 always lands on the same component: for tt 1, S[1] goes to
		   			// component 1 and S[0] to 2; for tt 2, S[2] goes to 2 and S[1] to 1.
		   			if(tt>=1)
		   					{				
		   						outimg.component(1+(tt-1)%par_ncolor);
								outimg.set(cout,imageS[tt]);
					
	   							outimg.component(1+tt%par_ncolor);
		   						outimg.set(cout, imageS[tt-1]);
		   					
		   						outimg.component(3);
		   						outimg.set(cout,imageAv);	
		   				
		   			}
		   		  else
		   		  {
		   			
	   					// With only one group so far, the first frame shows slot 0 in component 2,
	   					// as in the one-colour case.
	   					outimg.component(2);
	   					outimg.set(cout, imageS[tt]);
	   				
	   					outimg.component(3);
	   					outimg.set(cout, imageAv);
	   				
	   					outimg.component(1);
	   					outimg.set(cout, imageAv);
		   				
						 		
		   			}
		   		 }
		   		 
		   		// Slot tt%3 goes to component 1 + tt%3 on every frame; frames 0 and 1 fill the
		   		// slots not yet seeded with the average, and e.g. tt 4 puts S[4] in 2, S[3] in 1
		   		// and S[2] in 3.
		   		if (par_ncolor==3)
		   		{
		   			if (tt==1)
		   			{
		   					outimg.component(2);
		   					outimg.set(cout, imageS[tt]);
		   					
		   					outimg.component(1);
		   					outimg.set(cout, imageS[tt-1]);
		   					
		   					outimg.component(3);
		   					outimg.set(cout, imageAv);
		   			}
		   			
		   			if (tt==0)
		   			{
		   				outimg.component(1);
	   					outimg.set(cout, imageS[tt]);
	   					
	   					outimg.component(3);
	   					outimg.set(cout, imageAv);
	   					
	   					outimg.component(2);
	   					outimg.set(cout, imageAv);

		   			}
		   			
		   			if (tt>=2)
		   			{
		   				
		   				outimg.component(1+(tt)%par_ncolor);
		   				outimg.set(cout, imageS[tt]);
		   				
		   				outimg.component(1+(tt-1)%par_ncolor);
		   				outimg.set(cout, imageS[tt-1]);

		   				
		   				outimg.component(1+(tt-2)%par_ncolor);
		   				outimg.set(cout, imageS[tt-2]);
		   			}
		   		}
	   		 }
			 
			pgs.stop();
		
			// Shown as a new window; the input stack is not written to.
			ImagePlus outimp=outimg.imageplus();
			outimp.setTitle("Output");
		
			outimp.show(); 
	}
	
}
