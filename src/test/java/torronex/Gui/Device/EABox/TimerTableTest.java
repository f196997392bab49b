/*
 * Makes two checks: a TimerData list goes through TimerTable.writeFile and
 * ProgramFileReader.readFile and must come back with every field equal, and a TimerDialog closed
 * by a WINDOW_CLOSING event must ignore a later data change from its device.
 */
package torronex.Gui.Device.EABox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.ProgramFileReader;
import torronex.Device.EABox.TimerData;
import torronex.Device.MSL.MSLTestSupport;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The timer program list exported from the table is read back by the CSV import as the same
 * programs ("Jede"/"Jeder" = 255, month and weekday names, On/Off). The list's dialog closed by
 * its close box stops reading and takes no more timer data from the device.
 */
public class TimerTableTest
{
	@Test
	void exportedProgramsAreImportedAgain() throws Exception
	{
		ArrayList<TimerData> list = new ArrayList<TimerData>();
		// Each row gives program nr, channel, year, month, month day, weekday, start hour, start
		// minute, end hour, end minute and onOff, the order the loop uses; 255 and concrete values
		// are mixed so both forms go through the CSV.
		int[][] rows = {{1, 2, 255, 3, 255, 2, 6, 30, 7, 45, 1}, {2, 8, 26, 255, 17, 0, 22, 0, 23, 59, 0}};
		for(int[] r : rows)
		{
			TimerData t = new TimerData();
			t.setProgramNr(r[0]);
			t.setChannel(r[1]);
			t.setYear(r[2]);
			t.setMonth(r[3]);
			t.setMonthDay(r[4]);
			t.setWeekday(r[5]);
			t.setStartHour(r[6]);
			t.setStartMin(r[7]);
			t.setEndHour(r[8]);
			t.setEndMin(r[9]);
			t.setOnOff(r[10]);
			list.add(t);
		}
		TimerTable table = new TimerTable(true);
		table.setModel(new TimerTableModel(list));
		File file = Files.createTempFile("timer", ".csv").toFile();
		table.writeFile(file.getAbsolutePath());

		ArrayList<TimerData> read = ProgramFileReader.readFile(file);
		assertEquals(rows.length, read.size());
		for(int i = 0; i < rows.length; i++)
		{
			TimerData t = read.get(i);
			int[] v = {t.getProgramNr(), t.getChannel(), t.getYear(), t.getMonth(), t.getMonthDay(), t.getWeekday(),
					t.getStartHour(), t.getStartMin(), t.getEndHour(), t.getEndMin(), t.getOnOff()};
			// Comparing Arrays.toString forms shows the whole row in a failure message.
			assertEquals(java.util.Arrays.toString(rows[i]), java.util.Arrays.toString(v));
		}
	}

	@Test
	void closeBoxReleasesTheDevice() throws Exception
	{
		MSLTestSupport.home();
		EABoxDevice device = EABoxDevice.createDevice(null, null, "EABoxTimer");
		TimerDialog d = new TimerDialog(null, device);
		// The close event is sent on the event thread, as a click on the close box would be.
		SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		// A change notice after the close must leave the dialog inactive and its model empty.
		device.dataChanged(device, 26);
		assertFalse(d.active, "reading goes on");
		assertEquals(0, d.model.getRowCount());
	}
}
