/*
 * Checks that Coeff, run as its own process in a temporary folder, turns a tab-separated
 * coefficient table into binary tables and a reference picture. The test writes the table and a
 * single reference position, starts Coeff with the folder as argument and requires exit code 0. It
 * then reads data/rs back as chars and data/af, data/pc1 and data/pc2 as doubles, and checks the
 * size and two pixels of image/japan.png.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoeffTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runWritesTablesAndReferencePicture() throws Exception {
		File dir = tmp.getRoot();
		new File(dir, "data").mkdir();
		new File(dir, "image").mkdir();
		// Each row is name, allele frequency, first and second coefficient, which the assertions
		// below map to af, pc1 and pc2.
		Files.write(new File(dir, "all.coeff.illumina").toPath(), List.of("rs12\t0.25\t0.5\t-1.5", "rs7\t0.75\t2.0\t0.125"));
		Files.write(new File(dir, "all.pc").toPath(), List.of("0.5\t0.25"));

		// Coeff writes data/ in the working folder: run it in the temporary folder, never in the project's root
		String classes = new File(Coeff.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Starts the same Java runtime with Coeff's own class location as classpath; the folder
		// argument ends with a separator.
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, "Coeff", dir.getPath() + "/")
				.directory(dir).inheritIO().start();
		assertEquals(0, run.waitFor());

		assertEquals("rs12rs7", read(dir, "rs", "chars"));
		assertEquals("0.25 0.75", read(dir, "af", "doubles"));
		assertEquals("0.5 2.0", read(dir, "pc1", "doubles"));
		assertEquals("-1.5 0.125", read(dir, "pc2", "doubles"));

		BufferedImage png = ImageIO.read(new File(dir, "image/japan.png"));
		assertEquals(Coeff.Width, png.getWidth());
		assertEquals(Coeff.Height, png.getHeight());
		// the reference individual (y 0.5, x 0.25) is drawn at (x Width, y Height), nothing at the corner
		assertNotEquals(0, png.getRGB(250, 750) >>> 24);
		assertEquals(0, png.getRGB(0, 0) >>> 24);
	}

	private static String read(File dir, String table, String kind) throws Exception {
		StringBuilder s = new StringBuilder();
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "data/" + table)))) {
			// Reads until the stream reports nothing left: two bytes per char, eight per double.
			while (in.available() > 0) {
				if (kind.equals("chars")) s.append(in.readChar());
				else s.append(s.length() == 0 ? "" : " ").append(in.readDouble());
			}
		}
		return s.toString();
	}
}
