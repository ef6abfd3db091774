/*
 * Converts a text table of per-marker values into four binary files and renders a background
 * scatter image. It then lets another class read those binary files back one record at a time. The
 * one-argument constructor first calls savePNG, which reads two-column points from all.pc under
 * the given directory and paints them as faint gray dots into image/japan.png. It then splits each
 * tab-separated line of all.coeff.illumina into an id, a frequency and two coefficients, and
 * appends them to data/rs, data/af, data/pc1 and data/pc2. The no-argument constructor opens those
 * four files as class-path resources, and readRS advances all of them in step, so a record is
 * matched by its position in each stream; getRS, getCoeff and getAF return the current record.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class Coeff extends JPanel{

	String rs;
	/**
	 * Current record's two coefficients; readRS overwrites this same array on each call, so a
	 * caller holding the array returned by getCoeff sees it change.
	 */
	double[] coeff = new double[2];
	double af;
	/**
	 * Counts readRS calls; once it passes 388591 the streams are closed and rs becomes null, which
	 * PCA.getPC treats as the end of the data.
	 */
	int num = 0;

	public static void main(String[] arg){

		new Coeff(arg[0]);
	}

	Coeff(String dir){

		try{
			FileReader fr  = new FileReader(new File(dir + "all.coeff.illumina"));
			BufferedReader br = new BufferedReader(fr);
			String str = br.readLine();
			String[] tmp;
			double[] pc = new double[2];
			double af;
			String rs;

			savePNG(dir);

			DataOutputStream rsOut;
			DataOutputStream afOut;
			DataOutputStream pc1Out;
			DataOutputStream pc2Out;

			// These paths are relative to the working directory, not to dir; data/rs holds each id
			// as two-byte chars with no separator between ids.
			rsOut = new DataOutputStream(new FileOutputStream("data/rs"));
			afOut = new DataOutputStream(new FileOutputStream("data/af"));
			pc1Out = new DataOutputStream(new FileOutputStream("data/pc1"));
			pc2Out = new DataOutputStream(new FileOutputStream("data/pc2"));

			while(str != null) {

				tmp = str.split("\t");
				rs = tmp[0];
				af = Double.valueOf(tmp[1]);
				pc[0] = Double.valueOf(tmp[2]);
				pc[1] = Double.valueOf(tmp[3]);

				rsOut.writeChars(rs);
				afOut.writeDouble(af);
				pc1Out.writeDouble(pc[0]);
				pc2Out.writeDouble(pc[1]);

				str = br.readLine();
			}
			rsOut.close();
			afOut.close();
			pc1Out.close();
			pc2Out.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	//---- for make a Java Swing image ---------------------------------------------

	static int Width = 1000;
	static int Height = 1500;
	int N = 0;
	double[][] pcs;

	@Override
	public void paint(Graphics g) {

		Graphics2D g2 = (Graphics2D)g;
		g2.setPaint(Color.GRAY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.3));

		// Each row is (vertical, horizontal) in the unit range: row (0.5, 0.2) becomes a 5-pixel
		// dot centered at (200, 750) in the 1000 by 1500 image.
		for(int i = 0; i < N; i++)  g2.fill(new Ellipse2D.Double(pcs[i][1] * Width -2.5, pcs[i][0] * Height - 2.5, 5.0, 5.0));
	}

	private void savePNG(String dir) {

		try{
			FileReader fr  = new FileReader(new File(dir + "all.pc"));
			BufferedReader br = new BufferedReader(fr);
			String str = br.readLine();
			String[] tmp;
			int count = 0;

			// First pass only counts lines to size pcs: for three lines the loop reads line two,
			// line three and then null, leaving count at 3; an empty file gives 0.
			while(str != null) {
				str = br.readLine();
				count++;
			}
			N = count;
			br.close();
			fr.close();
			pcs = new double[count][2];
			System.out.println(count);
			fr  = new FileReader(new File(dir + "all.pc"));
			br = new BufferedReader(fr);
			str = br.readLine();
			count = 0;
			while(str != null) {
				tmp = str.split("\t");
				pcs[count][0] =  Double.valueOf(tmp[0]);
				pcs[count][1] =  Double.valueOf(tmp[1]);
				str = br.readLine();
				count++;
			}
			br.close();
			fr.close();

			BufferedImage bi = new BufferedImage(Width,Height, BufferedImage.TYPE_INT_ARGB);
			paint(bi.getGraphics());
			ImageIO.write(bi, "png", new File(dir + "image/japan.png"));
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	DataInputStream brs;
	DataInputStream bpc1;
	DataInputStream bpc2;
	DataInputStream baf;


	Coeff() {

		try{
			brs = new DataInputStream(getClass().getClassLoader().getResourceAsStream("data/rs"));
			bpc1 = new DataInputStream(getClass().getClassLoader().getResourceAsStream("data/pc1"));
			bpc2 = new DataInputStream(getClass().getClassLoader().getResourceAsStream("data/pc2"));
			baf = new DataInputStream(getClass().getClassLoader().getResourceAsStream("data/af"));
			// Loads the first record so getRS already holds an id before PCA.getPC makes its first
			// comparison.
			readRS();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void readRS(){

		String str = null;
		num++;
		if(num > 388591){
			try {
				brs.close();
				bpc1.close();
				bpc2.close();
				baf.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			rs = null;
		}
		else{
			try{
				// ids are stored as concatenated chars; the leading 'r' of the next id ends this one
				brs.readChar();
				str ="rs";
				while(true){
					char c = brs.readChar();
					if(c == 'r' )break;
					if(c == 's')continue;
					str += c;
				}
				rs = str;
			}
			catch(IOException e){
				e.printStackTrace();
				rs = str;
			}

			try{
				coeff[0] = bpc1.readDouble();
				coeff[1] = bpc2.readDouble();
				af = baf.readDouble();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	public double[] getCoeff(){
		return coeff;
	}

	public double getAF(){
		return af;
	}

	public String getRS(){
		return rs;
	}
}
