/*
 * Builds a program folder in a temp directory, with downloaded files under update/ and an old main
 * jar, then runs update.Updater in a separate JVM whose class path is only that folder. A pass
 * means that the copied class file runs on its own, replaces the main jar and copies update/lib
 * into lib.
 */
package update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Program update: Updater runs on its own (one .class file, as Main.update() copies it) in the
 * program folder and puts update/TorroNex.jar and update/lib/*.jar in place.
 */
public class UpdaterTest
{
	@Test
	void installsTheDownloadedFilesFromItsOwnClassFile() throws Exception
	{
		File root = Files.createTempDirectory("updater").toFile();
		new File(root, "update/lib").mkdirs();
		new File(root, "lib").mkdirs();
		// Each file gets different bytes, so the checks can tell the new files from the old one.
		Files.write(new File(root, "update/TorroNex.jar").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(root, "update/lib/jna.jar").toPath(), new byte[] { 4, 5 });
		Files.write(new File(root, "TorroNex.jar").toPath(), new byte[] { 9 });
		// only the single class file, as Main.update() leaves it
		Files.copy(new File(Updater.class.getResource("Updater.class").toURI()).toPath(),
				new File(root, "update/Updater.class").toPath());
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", ".", "update.Updater").directory(root)
				.redirectErrorStream(true).start();
		// Reads all output until the process closes it, before waitFor; stderr is merged into it
		// and shown in the failure message.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor(30, TimeUnit.SECONDS);
		// If the process were still running after 30 s, exitValue() would throw
		// IllegalThreadStateException.
		assertEquals(0, p.exitValue(), out);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(root, "TorroNex.jar").toPath()));
		assertArrayEquals(new byte[] { 4, 5 }, Files.readAllBytes(new File(root, "lib/jna.jar").toPath()));
	}
}
