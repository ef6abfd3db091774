/**
 * Computes class posterior probabilities for two-dimensional points under per-class Gaussian
 * models with fixed priors, and picks the most probable class for each point. Either getPosterior
 * variant fills the shared posterior array, indexed [class][point], and normalizes each point's
 * column to sum to 1. Whichever variant runs first is cached and returned by any later call of
 * either. getClus reads that cache, so a getPosterior call must come first. The prod, sum and
 * inverse helpers work only on 2 by 2 matrices and 2-vectors.
 */
public class QDA {

	double[][] x, mu;
	double[][][] sigma;
	double[] prior;
	double[][] posterior = null;
	int[] clas = null;
	double[] yscale, xscale, xyscale;


	QDA(){
	}

	QDA(double[][] x, double[][] mu, double[][][] sigma, double[] prior){
		this.x = x;
		this.mu = mu;
		this.sigma = sigma;
		this.prior = prior;	
	}
	QDA(double[][] x, double[][] mu, double[][][] sigma, double[] prior, double[] xscale, double[] yscale, double[] xyscale){
		this.x = x;
		this.mu = mu;
		this.sigma = sigma;
		this.prior = prior;	
		this.xscale = xscale;
		this.yscale = yscale;
		this.xyscale = xyscale;
	}

	public double[][] getPosterior(){

		if(posterior == null){
			posterior = new double[prior.length][];
			for(int i=0; i<prior.length; i++){
				// Builds the inverse of sigma[i] as the adjugate over the determinant d, the same
				// steps as inverse(), and keeps d for the density's normalizing constant.
				double[][] tmp = new double[2][2];
				tmp[0][0] = sigma[i][1][1];
				tmp[1][1] = sigma[i][0][0];
				tmp[0][1] = - sigma[i][0][1];
				tmp[1][0] = - sigma[i][1][0];
				double d = sigma[i][0][0] * sigma[i][1][1]-sigma[i][0][1]*sigma[i][1][0];
				for(int j = 0; j<2; j++){
					for(int k = 0; k<2; k++){
						tmp[j][k] = tmp[j][k] / d; 
					}
				}
				posterior[i] = dnorm(x, mu[i], tmp, d, prior[i]);
			}

			// If every class density underflows to 0 for a point, 0/0 makes that column NaN, and
			// getClus then leaves -1 for it.
			for(int i=0; i<posterior[0].length; i++){
				double tmp = 0;
				for(int j=0; j<prior.length; j++) tmp += posterior[j][i];
				for(int j=0; j<prior.length; j++) posterior[j][i] /= tmp;
			}
		}

		return posterior;		
	}

	public double[][] getPosterior(boolean b){

		
		if(posterior == null){
			posterior = new double[prior.length][xscale.length];
			for(int i=0; i<xscale.length; i++){
				double[][] propsigma = new double[2][2];
				// propsigma is the point's own sum of coefficient products from PCA.getPC. Adding
				// sig2 times the inverse of sigma[0] and inverting the total gives the matrix
				// passed to the five-argument dnorm.
				propsigma[0][0] = yscale[i];
				propsigma[1][0] = xyscale[i];
				propsigma[0][1] = xyscale[i];
				propsigma[1][1] = xscale[i];
				double[][] tmpsigma = inverse(sum(propsigma,prod(inverse(sigma[0]),PCA.sig2)));
				
				
				System.out.println(i);		
				for(int j=0; j<prior.length; j++){
					posterior[j][i] = dnorm(x[i], mu[j], tmpsigma, prior[j], propsigma);
				}
			}
			for(int i=0; i<posterior[0].length; i++){
				double tmp = 0;
				for(int j=0; j<prior.length; j++) tmp += posterior[j][i];
				for(int j=0; j<prior.length; j++) posterior[j][i] /= tmp;
			}

		}
		
		return posterior;		
	}


	//---- N(x|mu,sigma)---------------------------------------------------------

	private double[] dnorm(double[][] x, double[] mu, double[][] sigma, double det, double prior){
	
		double[] res = new double[x.length];
		for(int i = 0; i<x.length; i++){
			double[] tmp = new double[2];
			tmp[0] = x[i][0] - mu[0];
			tmp[1] = x[i][1] - mu[1];
			// Quadratic form with the inverse matrix, using its [0][1] entry twice, so the matrix
			// must be symmetric.
			res[i] = tmp[0] * tmp[0] * sigma[0][0] + 2.0 * tmp[0] * tmp[1] * sigma[0][1] + tmp[1] * tmp[1] * sigma[1][1];
			res[i] = Math.exp(- res[i] / 2.0) / (2.0 * Math.PI * Math.sqrt(det)) * prior;	
		}
		return res;
		
	}

	private double dnorm(double[] x, double[] mu, double[][] sigma, double prior, double[][] propsigma){
		
		// The exponent keeps only terms that involve mu; any factor shared by all classes for this
		// point cancels in the normalization in getPosterior(boolean).
		return Math.exp(-0.5/PCA.sig2*(-2*prod(x,mu)+2*prod(mu,prod(sigma,propsigma),x)+prod(mu,sigma,mu)
				-prod(mu,prod(prod(sigma,propsigma),sigma),mu))) * prior;	
		
	}

	
	

	/**
	 * Adjugate over determinant: [[2,1],[1,1]] has determinant 1 and inverts to [[1,-1],[-1,2]]; a
	 * singular matrix divides by 0.
	 */
	private double[][] inverse(double[][] m){
		double[][] tmp = new double[2][2];
		tmp[0][0] = m[1][1];
		tmp[1][1] = m[0][0];
		tmp[0][1] = - m[0][1];
		tmp[1][0] = - m[1][0];
		double d = m[0][0] * m[1][1]-m[0][1]*m[1][0];
		for(int j = 0; j<2; j++){
			for(int k = 0; k<2; k++){
				tmp[j][k] = tmp[j][k] / d; 
			}
		}
		return tmp;
	}

	private double[][] prod(double[][] m1, double[][] m2){
		double[][] res = new double[2][2];
		for(int i = 0; i<2; i++){
			for(int j = 0; j<2; j++){
				res[i][j]=m1[i][0]*m2[0][j]+m1[i][1]*m2[1][j];
			}
		}
		return res;
	}
	
	private double[][] sum(double[][] m1, double[][] m2){
		double[][] res = new double[2][2];
		for(int i = 0; i<2; i++){
			for(int j = 0; j<2; j++){
				res[i][j]=m1[i][j]+m2[i][j];
			}
		}
		return res;
	}
	
	
	private double[][] prod(double[][] m, double k){
		double[][] res = new double[2][2];
		for(int i = 0; i<2; i++){
			for(int j = 0; j<2; j++){
				res[i][j]=k*m[i][j];
			}
		}
		return res;
	}
	
	
	private double[] prod(double[][] m, double[] v){
		double[] res = new double[2];
		for(int i = 0; i<2; i++){
			res[i]=m[i][0]*v[0]+m[i][1]*v[1];
		}
		return res;
	}

	private double prod(double[] v1, double[][] m, double[] v2){
		return prod(v1,prod(m,v2));
	}
	
	/**
	 * Row vector times matrix, v^T m, as opposed to prod(m, v).
	 */
	private double[] prod(double[] v, double[][] m){
		double[] res = new double[2];
		for(int i = 0; i<2; i++){
			res[i]=m[0][i]*v[0]+m[1][i]*v[1];
		}
		return res;
	}
	
	private double prod(double[] v1, double[] v2){
		return v2[0]*v1[0]+v2[1]*v1[1];
	}
	

	public int[] getClus(){
		if(clas == null){
			clas = new int[posterior[0].length];
			for(int i = 0; i< posterior[0].length; i++){
				clas[i] = -1;
				// Starting below any valid probability and using strict > means ties go to the
				// lowest class index: posteriors (0.4, 0.4, 0.2) give class 0.
				double max = -1.0;
				for(int j = 0; j < posterior.length; j++){
					if(posterior[j][i] > max){
						clas[i] = j;
						max = posterior[j][i];
					}
				}
			}
		}
		return clas;
	}

	private void dim(double[][] m){
		System.out.println(m[0].length +", " + m.length);
	}
}
