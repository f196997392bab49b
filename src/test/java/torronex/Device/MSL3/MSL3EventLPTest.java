/*
 * Checks the event memory and the load profile of an MSL 3 against slave data. Events outside the
 * requested window must be dropped. Load profile rows are read after the channel configuration,
 * because the period and channel readers set up what the period reader decodes. The rows are then
 * exported to FO files under two locales to pin the number format. The default zone is UTC.
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3ChannelConfigDigitaAnalogReader;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigPeriodReader;
import torronex.Device.MSL3.Reader.MSL3EventReader;
import torronex.Device.MSL3.Reader.MSL3PeriodReader;
import torronex.Gui.Device.MSL3.ExportFOData;
import torronex.Gui.Device.MSL3.LPTableModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Event memory and load profile of an MSL 3.
 */
public class MSL3EventLPTest extends MSL3StandInSupport {

	/**
	 * This sets the JVM-wide default zone once before the tests of this class.
	 */
	@BeforeAll
	static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/** The events of the time window are read page by page, older ones are left out. */
	@Test
	void events() throws Exception {
		device();
		long now = System.currentTimeMillis() / 1000;
		// This event lies 7200 s back, outside the one-hour window, and must be left out.
		slave.addEvent(now - 7200, 1, 0, 0);
		for (int i = 0; i < 30; i++) {
			// 30 events one minute apart, from now - 3000 s to now - 1260 s, all inside the
			// window; the flag value cycles through the single bits 1 to 1 << 15.
			slave.addEvent(now - 3000 + 60 * i, 1 << (i % 16), 0, 0);
		}
		// The window is passed in milliseconds while the slave stores event times in seconds.
		run(new MSL3EventReader(device, (now - 3600) * 1000, now * 1000));
		assertEquals(30, device.eventData().size());
	}

	/** The load profile of the logged inputs is read and exported in the FO format. */
	@Test
	void loadProfile() throws Exception {
		device();
		slave.setHolding(1700, 15);
		// Register 1700 holds 15, and the row times checked below are multiples of 15 minutes. The
		// two list entries followed by 0 give the channel count of 2.
		slave.setHolding(1701, ('E' << 8) | 0, ('A' << 8) | 1, 0);
		slave.setMeterCount(0, 1000);
		slave.setInput(1001, 2217);
		run(new MSL3ChannelConfigDigitaAnalogReader(device), new MSL3ChannelConfigPeriodReader(device));
		long till = System.currentTimeMillis();
		long from = till - 2 * 3600 * 1000;
		run(new MSL3PeriodReader(device, from, till));
		assertEquals(2, device.getChannelConfig().getCount());
		List<MSL3Data> rows = device.msl3Data();
		// Two hours hold eight 15-minute periods; at least 7 rows leaves room for where the
		// window's edges fall.
		assertTrue(rows.size() >= 7, "rows: " + rows.size());
		MSL3Data last = rows.get(rows.size() - 1);
		assertEquals(0, last.getTime() % (15 * 60 * 1000));
		assertEquals(1000.0, last.getMeterCount()[0]);
		// The last row carries the slave's meter count 1000, and the row before it 999.
		assertEquals(999.0, rows.get(rows.size() - 2).getMeterCount()[0]);

		// the numbers go out plain with ',' before the decimals, also where the locale groups thousands
		Locale locale = Locale.getDefault();
		try {
			for (Locale l : new Locale[] { Locale.GERMANY, Locale.US }) {
				Locale.setDefault(l);
				File file = new File(Files.createTempDirectory("fof").toFile(), "lp.fof");
				new ExportFOData(device, new LPTableModel(device), file).run();
				List<String> lines = Files.readAllLines(file.toPath());
				// The file must hold two header lines plus one line per row, not counting empty
				// lines, so the last row sits at index 1 + rows.size().
				assertEquals(2 + rows.size(), lines.stream().filter(x -> x.length() > 0).count());
				// 1000 and 2217 must appear as 1000,0 and 2217,0 under both the German and the US
				// locale, so the export neither groups thousands nor follows the locale's decimal
				// sign.
				assertTrue(lines.get(1 + rows.size()).endsWith(";1000,0;2217,0"), l + ": " + lines.get(1 + rows.size()));
			}
		} finally {
			// The previous default locale is restored even when an assertion fails.
			Locale.setDefault(locale);
		}
	}
}
