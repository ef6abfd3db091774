/*
 * Exercises PCA's command line: "--version" must print the banner first, and a genotype file must
 * yield .pc, .posterior, .clus and .png files beside it. Each genotype string has one character
 * per individual, so three characters mean three individuals, with '-' marking a missing call. The
 * second test checks the projected positions against hand-worked values to 1e-12. It also checks
 * that each posterior row sums to 1 and that the .clus line names its largest column. Last, it
 * checks that the picture matches the bundled map resource in size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PCATest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionPrintsTheBanner() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is redirected to capture the banner and restored in finally, even if
		// main throws.
		System.setOut(new PrintStream(printed));
		try {
			PCA.main(new String[] {"--version"});
		} finally {
			System.setOut(out);
		}
		// The trailing newline makes this match the whole first line, not just a prefix of it.
		assertTrue(printed.toString().startsWith("Principal Component Predictor 0.09.12.03\n"));
	}

	@Test
	public void runWritesPcPosteriorClusAndPicture() throws Exception {
		// rs1000 and rs10055 are not in the shipped table, rs1002, rs1004 and rs1006-rs1009 are left out,
		// and the second individual's rs1003 genotype is missing
		File file = tmp.newFile("geno");
		Files.write(file.toPath(), List.of("rs1000\t000", "rs1001\t012", "rs1003\t2-1", "rs1005\t101", "rs10055\t222", "rs1010\t120"));

		PCA.main(new String[] {file.getPath()});

		// worked out by hand from all.coeff.illumina: (sig2 I + X'X)^-1 X'z, scaled to the picture
		double[][] expected = {{0.26817060751636634, 0.5805481384453269}, {0.28915814536551426, 0.6444912992069123},
				{0.2003520894899365, 0.6898686112159814}};
		List<String> pc = Files.readAllLines(new File(file + ".pc").toPath());
		// One line per individual, each holding two tab-separated coordinates.
		assertEquals(3, pc.size());
		for (int i = 0; i < 3; i++) {
			String[] v = pc.get(i).split("\t");
			assertArrayEquals(expected[i], new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])}, 1e-12);
		}

		List<String> posterior = Files.readAllLines(new File(file + ".posterior").toPath());
		List<String> clus = Files.readAllLines(new File(file + ".clus").toPath());
		String[] names = posterior.get(0).split("\t");
		assertArrayEquals(new String[] {"Hokkaido", "Tohoku", "Kanto", "Tokai", "Kinki", "Kyushu", "Okinawa", "CHB"}, names);
		// Header of population names plus one row per individual.
		assertEquals(4, posterior.size());
		assertEquals(3, clus.size());
		for (int i = 0; i < 3; i++) {
			String[] row = posterior.get(i + 1).split("\t");
			// Max starts below any probability, so the first column is always taken; the strict
			// comparison keeps the earlier name on ties.
			double sum = 0, max = -1;
			String best = null;
			for (int j = 0; j < row.length; j++) {
				double p = Double.parseDouble(row[j]);
				sum += p;
				if (p > max) {
					max = p;
					best = names[j];
				}
			}
			assertEquals(1.0, sum, 1e-9);
			assertEquals(best, clus.get(i));
		}

		BufferedImage png = ImageIO.read(new File(file + ".png"));
		BufferedImage japan = ImageIO.read(PCA.class.getClassLoader().getResource("image/japan.png"));
		assertEquals(japan.getWidth(), png.getWidth());
		assertEquals(japan.getHeight(), png.getHeight());
	}
}
