/*
 * Builds the sample bytes from a hex text resource and passes them to SMLTest.getSMLFile three
 * times. The first run checks the printed decode, the second flips one bit and checks the CRC
 * refusal, and the third puts five extra 0x1b bytes in front and checks that all three messages
 * are still found.
 */
package org.obmetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BitTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * SMLTest decodes the sample packet (hex dump of an SML file: open, get-list and close
 * response) and prints each entry; a packet with a wrong CRC is refused.
 */
public class SMLSampleTest
{
	/**
	 * Each line of EMH_SML.txt is converted from hex and appended in turn, so the result is the
	 * whole packet however the dump is wrapped into lines.
	 */
	static byte[] sample() throws Exception
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String line : Files.readAllLines(Path.of(SMLSampleTest.class.getResource("EMH_SML.txt").toURI())))
		{
			b.write(BitTool.getBytesFromHex2(line));
		}
		return b.toByteArray();
	}

	@Test
	void decodesSample() throws Exception
	{
		SMLTest test = new SMLTest();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// show prints its result, so System.out is swapped for a buffer. The finally puts the old
		// stream back even when decoding throws.
		PrintStream old = System.out;
		System.setOut(new PrintStream(text, true, "UTF-8"));
		try
		{
			test.show(test.getSMLFile(new DataInputStream(new ByteArrayInputStream(sample()))));
		}
		finally
		{
			System.setOut(old);
		}
		String out = text.toString("UTF-8");
		assertTrue(out.contains("Got OpenResponse"), out);
		assertTrue(out.contains("Server-ID: 0A 01 45 4D 48 00 00 12 34 56"), out);
		assertTrue(out.contains("OctetString=45 4D 48"), out);
		assertTrue(out.contains("Unsigned64=123456789"), out);
		assertTrue(out.contains("Unsigned64=4321"), out);
		assertTrue(out.contains("Integer32=567"), out);
		assertTrue(out.contains("Scaler:-1"), out);
		assertTrue(out.contains("Got GetListResponse"), out);
		assertTrue(out.contains("Got CloseResponse"), out);
	}

	@Test
	void refusesWrongCrc() throws Exception
	{
		byte[] b = sample();
		// Flipping the lowest bit of byte 20 keeps the length but breaks the CRC, so getSMLFile
		// must throw an IOException that names it.
		b[20] ^= 0x01;
		IOException e = assertThrows(IOException.class,
				() -> new SMLTest().getSMLFile(new DataInputStream(new ByteArrayInputStream(b))));
		assertTrue(e.getMessage().contains("wrong crc"));
	}

	@Test
	void skipsNoiseBeforeStartAndKeepsEscapedData() throws Exception
	{
		byte[] s = sample();
		// The five 0x1b bytes come first and the sample is copied in behind them from offset 5.
		// The decoder must still deliver the open, get-list and close messages, 3 in all.
		byte[] b = new byte[s.length + 5];
		b[0] = 0x1b;
		b[1] = 0x1b;
		b[2] = 0x1b;
		b[3] = 0x1b;
		b[4] = 0x1b;
		System.arraycopy(s, 0, b, 5, s.length);
		assertEquals(3, new SMLTest().getSMLFile(new DataInputStream(new ByteArrayInputStream(b))).getMessages().size());
	}
}
