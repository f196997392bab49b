/*
 * Fills an EABox2Slave on a local ModbusStandIn with three hours of records, then reads the
 * load-profile configuration and the last two hours into the device, expecting eight records. A
 * chart frame is then given one sub-channel as if it had been chosen in its tree. It must make
 * exactly one data source with one value per record, the first value matching the first record's
 * mean for that sub-channel. After clear, no source may remain.
 */
package torronex.Gui.Device.EABox2.Chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.EABox2SubChannel;
import torronex.Device.EABox2.Reader.EABox2LPConfigReader;
import torronex.Device.EABox2.Reader.EABox2LPReader;
import torronex.Device.MSL.MSLTestSupport;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox2.EABox2Slave;
import standin.modbus.ModbusStandIn;

/**
 * The chart of an EA-Box 2 shows a curve with the values of the load profile read for the
 * sub-channel chosen in its tree, and drops the curves on "Entfernen".
 */
public class EABox2ChartFrameTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	@Test
	void chosenSubChannelBecomesACurve() throws Exception
	{
		try(ModbusStandIn standIn = new ModbusStandIn(0, false))
		{
			EABox2Slave slave = standIn.add(new EABox2Slave(1));
			long now = System.currentTimeMillis();
			// Three hours of data are filled, while the read below asks for only the last two.
			slave.fillRecords(now - 3 * 3600000L, now);
			EABox2Device device = EABox2Device.createDevice(null, null, "EABox2Chart" + standIn.getPort());
			MSLTestSupport.connect(device, standIn.getPort());
			MSLTestSupport s = new MSLTestSupport();
			// The configuration is read first; both readers run on the same support object, whose
			// errors appear in the count's failure message.
			s.run(new EABox2LPConfigReader(device));
			s.run(new EABox2LPReader(device, now - 2 * 3600000L, now));
			int records = device.eaBox2Data().size();
			assertEquals(8, records, s.errors.toString());

			EABox2ChartFrame frame = new EABox2ChartFrame(null, device, 60000L);
			frame.simpleTreeValueChanged(new EABox2SubChannel(device, 2, EABox2SubChannel.TYPE_MITTEL));
			ArrayList<ChartDataSource> sources = new ArrayList<ChartDataSource>();
			// chartDataSources is only iterated, so it is copied into a list to count and index
			// the sources.
			for(ChartDataSource c : frame.chartSourceHandler.chartDataSources()) sources.add(c);
			assertEquals(1, sources.size());
			ChartDataSource c = sources.get(0);
			assertEquals(records, c.values().size());
			// Sub-channel 2 of type TYPE_MITTEL corresponds to getValueMittel(2) of each record.
			assertEquals(device.eaBox2Data().get(0).getValueMittel(2), c.values().get(0).getValue());
			assertTrue(c.getMaxValue() >= c.getMinValue());
			frame.clear();
			// After clear, the iterator must be empty.
			assertTrue(!frame.chartSourceHandler.chartDataSources().iterator().hasNext());
			frame.dispose();
			device.close(MSLTestSupport.OWNER);
		}
	}
}
