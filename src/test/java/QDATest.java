/*
 * Builds a two-class quadratic discriminant over three 2-D points, with prior 0.25 for class 0 and
 * 0.75 for class 1. Posteriors come back indexed [class][point], and getClus gives the more likely
 * class per point. For (0,0): 0.25/(2π) ≈ 0.0398 against 0.75·e^(-16/14)/(2π√7) ≈ 0.0144, so class
 * 0 gets ≈ 0.734.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class QDATest {

	@Test
	public void posteriorsWeighByPriorAndCovariance() {
		// The third point lies midway between the two means, so the larger prior and wider
		// covariance decide it.
		double[][] x = {{0, 0}, {3, 1}, {1.5, 0.5}};
		double[][] mu = {{0, 0}, {3, 1}};
		double[][][] sigma = {{{1, 0}, {0, 1}}, {{4, 1}, {1, 2}}};
		QDA qda = new QDA(x, mu, sigma, new double[] {0.25, 0.75});

		double[][] posterior = qda.getPosterior();
		// worked out by hand: prior * exp(-d'S^-1 d / 2) / (2 pi sqrt|S|), normalised over the two classes
		assertArrayEquals(new double[] {0.7344268207913509, 0.005907208235519755, 0.25162902549475935}, posterior[0], 1e-12);
		assertArrayEquals(new double[] {0.2655731792086491, 0.9940927917644802, 0.7483709745052407}, posterior[1], 1e-12);
		assertArrayEquals(new int[] {0, 1, 1}, qda.getClus());
	}
}
