/*
 * Writes a temporary file and has Tftp send it in binary mode to a TftpStandIn on a free loopback
 * port. The test then compares the received bytes and checks that a missing source file makes
 * sendFile return false.
 */
package torronex.Gui.WebServer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.net.tftp.TFTP;
import org.junit.jupiter.api.Test;

import standin.tftp.TftpStandIn;

/**
 * Web image update: one part of the image goes by TFTP to the device.
 */
public class TftpTest
{
	@Test
	void sendsAWebImagePartToTheDevice() throws Exception
	{
		File f = Files.createTempFile("web1", ".cob").toFile();
		// 1300 bytes are more than two 512-byte TFTP blocks, so the transfer needs three data
		// blocks, the last one 276 bytes long.
		byte[] data = new byte[1300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(f.toPath(), data);
		try (TftpStandIn standIn = new TftpStandIn(0))
		{
			// Tftp.port is static, so it is set before the Tftp objects are built.
			Tftp.port = standIn.getPort();
			assertTrue(new Tftp(TFTP.BINARY_MODE, "127.0.0.1", f.getAbsolutePath(), "WEB1").sendFile());
			// the stand-in keeps the file after it has acknowledged the last block
			for (int i = 0; i < 50 && standIn.getFile("WEB1") == null; i++)
				Thread.sleep(100);
			assertArrayEquals(data, standIn.getFile("WEB1"));
			// a missing image part is reported, not sent
			assertFalse(new Tftp(TFTP.BINARY_MODE, "127.0.0.1", f.getAbsolutePath() + ".missing", "WEB2").sendFile());
		}
	}
}
