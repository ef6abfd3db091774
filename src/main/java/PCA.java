/*
 * Projects each sample's genotype calls onto two fixed components, assigns each sample to one of
 * eight regional classes, and writes text results and a plotted image. getPC walks the input file
 * and the Coeff record stream together by id, accumulating per-sample sums. It then calls
 * getPosterior, which hands those raw sums to QDA and writes the .posterior and .clus files. Only
 * afterwards are the sums solved and rescaled into unit-range coordinates for the .pc file.
 * savePNG then draws those coordinates over the background image built by Coeff, colored by the
 * class getClus chose.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class PCA extends JPanel{

	private QDA qda = null;
	private double[][] pc;
	double[] yscale, xscale, xyscale;
	/**
	 * Regularizing variance, added to the diagonal before each sample's scores are solved, and
	 * also read by QDA.getPosterior(boolean).
	 */
	public static double sig2 = 1.00444607743335;
	double[] xlim = {-7.544235176883891,4.288111214578548};
	double[] ylim = {-13.879509283850423,4.727959323201714};


	public static void main(String[] arg){
		if(arg[0].startsWith("--ver"))System.out.println("Principal Component Predictor 0.09.12.03\nCopyright (C) 2009 Taro Example All Rights Reserved.\nThis is free software; see the source for copying conditions.  There is NO\nwarranty; not even for MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.\n");
		else new PCA(arg[0]);
	}

	PCA(String fileName){
		getPC(fileName);
		savePNG(new File(fileName+".png"));
	}

	public void getPC(String fileName){

		try{
			FileReader fr  = new FileReader(new File(fileName));
			BufferedReader br = new BufferedReader(fr);
			Coeff coeff = new Coeff();
			String str = br.readLine();
			String[] tmp = str.split("\t");
			// Sample count comes from the length of the genotype string on the first line, one
			// char per sample.
			pc = new double[tmp[1].length()][2];
			yscale = new double[tmp[1].length()];
			xscale = new double[tmp[1].length()];
			xyscale = new double[tmp[1].length()];
			double[] x;
			double[] af = new double[3];
			for(int i = 0; i < pc.length; i++)pc[i][0] = pc[i][1] = 0.0;
			double sqr2afaf;
			int N = 1;
			// Merge step: both the input and the Coeff stream are read in ascending
			// String.compareTo order of id, the smaller side advances, and only equal ids
			// contribute. After a match only the Coeff side advances, so the same input line is
			// then compared against the next id.
			while(str != null){
				tmp = str.split("\t");
				if(tmp[0].compareTo(coeff.getRS())<0){
					str = br.readLine();
					continue;
				}
				if(tmp[0].compareTo(coeff.getRS())>0){
					coeff.readRS();
					if(coeff.getRS() == null)break;
					N++;
					if(N > 388591)break;
					continue;
				}
				x = coeff.getCoeff();
				double freq = coeff.getAF();
				// Standardizes a call g to (g - 2f)/sqrt(2f(1-f)); with f = 0.25 the divisor is
				// about 0.612, giving about -0.816, 0.816 and 2.449 for calls 0, 1 and 2.
				sqr2afaf = Math.sqrt(2 * freq * (1 - freq));
				af[0] = (0 - 2 * freq) / sqr2afaf;
				af[1] = (1 - 2 * freq) / sqr2afaf;
				af[2] = (2 - 2 * freq) / sqr2afaf;
				// Chars other than '0', '1' or '2' leave that sample's sums untouched, so each
				// sample's sums cover only the markers called for it.
				for(int i = 0; i < tmp[1].length(); i++){

					if(tmp[1].charAt(i) == '0'){
						pc[i][0] += x[0] * af[0];
						pc[i][1] += x[1] * af[0];
						// yscale, xscale and xyscale build this sample's 2 by 2 sum of coefficient
						// products, used in the solve below and by QDA.
						yscale[i] += x[0] * x[0];
						xscale[i] += x[1] * x[1];
						xyscale[i] += x[1] * x[0];
					}
					else if(tmp[1].charAt(i) == '1'){
						pc[i][0] += x[0] * af[1];
						pc[i][1] += x[1] * af[1];
						yscale[i] += x[0] * x[0];
						xscale[i] += x[1] * x[1];
						xyscale[i] += x[1] * x[0];
					}
					else if(tmp[1].charAt(i) == '2'){
						pc[i][0] += x[0] * af[2];
						pc[i][1] += x[1] * af[2];
						yscale[i] += x[0] * x[0];
						xscale[i] += x[1] * x[1];
						xyscale[i] += x[1] * x[0];
					}
				}
				coeff.readRS();
				if(coeff.getRS() == null)break;
				N++;
				if(N > 388591)break;
			}
			// Must run before the loop below: QDA keeps a reference to pc and computes its
			// posteriors from the raw sums now, before pc is overwritten with plot coordinates.
			getPosterior(fileName);
			FileWriter fw  = new FileWriter(new File(fileName+".pc"));
			BufferedWriter bw = new BufferedWriter(fw);
			double[] tmppc = new double[2];
			for(int i = 0; i < pc.length; i++){
				// Solves [[sig2+yscale, xyscale], [xyscale, sig2+xscale]] times the scores equals
				// the sums, using the closed 2 by 2 inverse [[a, b], [b, c]] / d.
				double a = sig2 + xscale[i];
				double b = - xyscale[i];
				double c = sig2 + yscale[i];
				double d = a * c - b * b;
				tmppc[0] = (a * pc[i][0] + b * pc[i][1]) / d;
				tmppc[1] = (b * pc[i][0] + c * pc[i][1]) / d;
				// Rescales to the unit range: the first score is flipped so ylim[1] maps to 0 and
				// ylim[0] maps to 1, and the negated second score maps xlim[0] to 0 and xlim[1] to
				// 1.
				pc[i][0] =  (ylim[1]-tmppc[0]) / (ylim[1]-ylim[0]);
				pc[i][1] = (-tmppc[1]-xlim[0]) / (xlim[1]-xlim[0]);
				bw.write(Double.toString(pc[i][0]));
				bw.write("\t");
				bw.write(Double.toString(pc[i][1]));
				bw.newLine();
			}
			br.close();
			fr.close();
			bw.close();
			fw.close();
		}

		catch(Exception e) {
			e.printStackTrace();
		}

	}

	private void getPosterior(String fileName){

		// One matrix per entry, but QDA.getPosterior(boolean) reads only sigma[0].
		double[][][] sigma ={{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.6008319260570949,0.02826509058906015},{0.02826509058906015,0.5899594689257952}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}},
				{{0.601081596502163,0.028276835899922},{0.028276835899922,0.5902046214165186}}};
		double[][] mu = {{-0.1099120915871768,-0.2574604404223192},{-0.427932921049679,-1.160034518754173},
				{0.01731627094358373,-0.25082483929526694},{0.1036085198278708,-0.0840464573887658},
				{0.5293029518462751,0.5627888541422357},{-0.6993682384692845,0.9097990031556861},
				{-4.33763612602511,2.258322609827462},{3.623402806245323,5.597414062335841}};

		String[] prefectures = {"Hokkaido","Tohoku","Kanto","Tokai","Kinki","Kyushu","Okinawa","CHB"};
		// These counts sum to 19260, so after the division the priors sum to 1.
		double[] prior = {720.0, 1412.0, 10183.0, 1008.0, 4326.0, 1304.0, 262.0, 45.0};
		for(int i = 0; i < prior.length; i++) prior[i] /= 19260.0;

		System.out.println("mae"+pc[0][0]);
		qda = new QDA(pc, mu, sigma, prior, xscale, yscale, xyscale);
		double[][] posterior = qda.getPosterior(true);
		System.out.println("ato"+pc[0][0]);
		try{
			FileWriter fw  = new FileWriter(new File(fileName+".posterior"));
			BufferedWriter bw = new BufferedWriter(fw);	
			// Header row of class names, then one row per sample with one column per class; this
			// transposes posterior, which QDA indexes as [class][sample].
			for(int i = 0; i < posterior.length-1;i++){
				bw.write(prefectures[i]);
				bw.write("\t");
			}
			bw.write(prefectures[posterior.length-1]);
			bw.newLine();
			for(int i = 0; i < posterior[0].length; i++){
				for(int j = 0; j < posterior.length-1; j++){
					bw.write(Double.toString(posterior[j][i]));
					bw.write("\t");
				}
				bw.write(Double.toString(posterior[posterior.length-1][i]));
				bw.newLine();
			}
			bw.close();
			fw.close();
			fw  = new FileWriter(new File(fileName+".clus"));
			bw = new BufferedWriter(fw);	
			for(int i = 0; i < posterior[0].length; i++){
				// getClus gives each sample the index of its largest posterior, which picks the
				// name written here.
				bw.write(prefectures[qda.getClus()[i]]);
				bw.newLine();
			}
			bw.close();
			fw.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private void savePNG(File file) {

		URL url = getClass().getClassLoader().getResource("image/japan.png");
		ImageIcon image = new ImageIcon(url);
		// The class-path image/japan.png is the file Coeff(String) writes; drawing it first puts
		// the sample dots on top of the reference dots.
		BufferedImage bi = new BufferedImage(image.getIconWidth(),image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);	
		bi.getGraphics().drawImage(image.getImage(), 0, 0, image.getIconWidth(), image.getIconHeight(), this);
		try{
			paint(bi.getGraphics());
			ImageIO.write(bi, "png", file);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void paint(Graphics g) {
		Color[] col = {new Color(0,0,0),new Color(255,191,0),new Color(0,64,255),new Color(0,255,255),new Color(0,0,0),new Color(111,216,0),new Color(255,0,191),new Color(255,0,0)};
		Graphics2D g2 = (Graphics2D)g;
		g2.setPaint(Color.RED);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.7));
		for(int i = 0; i < pc.length; i++){
			System.out.println(i);
			// getClus gives -1 only when no posterior for the sample exceeds -1.0, as when all are
			// NaN; such samples are not drawn.
			if(qda.getClus()[i] > -1){
				g2.setPaint(col[qda.getClus()[i]]);
				// Uses Coeff's 1000 by 1500 scaling so the points line up with the background
				// image.
				g2.fill(new Ellipse2D.Double(pc[i][1] * Coeff.Width -2.5, pc[i][0] * Coeff.Height - 2.5, 5.0, 5.0));
			}
		}
	}


}
