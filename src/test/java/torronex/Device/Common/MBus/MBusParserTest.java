/*
 * Parses a fixed heat meter frame, given as hex, with MBusParser. It wraps the header, values and
 * raw data in MBusData, then checks the named rows that result and the CMBusType matched to them.
 * A second test changes the frame's checksum byte and expects the parser to reject the frame.
 */
package torronex.Device.Common.MBus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import torronex.DataRow;
import torronex.Device.Common.BitTool;

import java.util.ArrayList;

/**
 * M-Bus job: a heat meter's long frame (RSP_UD) parsed by MBusParser, its rows named and typed
 * through MBusData and CMBusType as the M-Bus jobs store them.
 */
class MBusParserTest {

	static final String HEAT_METER = "68 4D 4D 68 08 00 72 49 68 00 00 77 04 09 04 04 10 00 00 0C 78 49 68 00 00 "
			+ "04 06 E8 10 00 00 0C 14 03 00 00 00 0B 2D 98 99 99 0B 3B 00 00 00 0A 5A 42 01 0A 5E 64 01 3B 61 99 99 99 "
			+ "04 6D 0B 09 04 1C 02 27 EF 00 09 FD 0E 19 09 FD 0F 44 0F 04 01 9B 16";

	/**
	 * Linear search that returns the first row with that name, or null when none matches.
	 */
	static DataRow row(ArrayList<DataRow> rows, String name) {
		for (DataRow r : rows) {
			if (name.equals(r.getName())) {
				return r;
			}
		}
		return null;
	}

	@Test
	void parsesLongFrameIntoNamedRows() {
		MBusParser parser = new MBusParser(1, BitTool.getBytesFromHex(HEAT_METER));
		assertTrue(parser.isValid());
		// MBusData needs the parser's header, value list and raw data together; both the header
		// and getRechenwerksNr give 6849.
		MBusData data = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
		assertEquals(6849, data.getMBusHeader().getSerialNr());
		assertEquals(6849, data.getRechenwerksNr());

		ArrayList<DataRow> rows = data.mBusDataList();
		assertEquals(13, rows.size());
		// Rows are found by the name MBusRow.readName gives their type, so rows left unnamed can't
		// be found this way.
		DataRow heat = row(rows, MBusRow.readName(MBusRow.TYPE_AKTUELLE_WAERME));
		assertNotNull(heat);
		assertEquals(4328.0, heat.getValue());
		assertEquals("kWh", heat.getUnit());
		DataRow flow = row(rows, MBusRow.readName(MBusRow.TYPE_VORLAUFTEMPERATUR));
		// The flow temperature is stored unscaled; only value times factor gives 14.2.
		assertEquals(14.2, flow.getValue() * flow.getFactor(), 1e-9);
		assertTrue(row(rows, MBusRow.readName(MBusRow.TYPE_GERAETE_ZEIT)).getTime() > 0);
		// error value (DIF function 3) and manufacturer data (DIF 0F) stay unnamed channels
		assertEquals("Kanal 8", rows.get(7).getName());
		assertEquals("Kanal 13", rows.get(12).getName());

		// CMBusType.find chooses the type from the data. Type 4 must then receive the data through
		// setMBusData before getValue can return rows.
		CMBusType type = CMBusType.find(data);
		assertEquals(4, type.getType());
		type.setMBusData(data);
		assertEquals(heat, type.getValue(MBusRow.TYPE_AKTUELLE_WAERME));
		assertEquals(MBusRow.TYPE_AKTUELLES_VOLUMEN, type.getMBusRowType(rows.get(2)));
	}

	@Test
	void frameWithWrongChecksumIsNotParsed() {
		// The last five characters hold the checksum byte and the end byte; only the checksum
		// changes, from 9B to 9C.
		String bad = HEAT_METER.substring(0, HEAT_METER.length() - 5) + "9C 16";
		MBusParser parser = new MBusParser(1, BitTool.getBytesFromHex(bad));
		assertFalse(parser.isValid());
	}
}
