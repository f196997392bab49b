/*
 * Checks the digital and analog input settings of an MSL 3 by round trip. Each test fills all
 * inputs in the model, runs the writers in the batches the tabs use, blanks the model and runs the
 * matching readers. Names and alert texts go in ranges of inputs: 0-7, 8-15 and 16-19 for the 20
 * digital inputs, 0-7 and 8-11 for the 12 analog ones. Factors, units, types and the logging list
 * each go in one block. Texts are compared after trim().
 */
package torronex.Device.MSL3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL3.Reader.MSL3AnalogInputAlertTextReader;
import torronex.Device.MSL3.Reader.MSL3AnalogInputChannelNameReader;
import torronex.Device.MSL3.Reader.MSL3AnalogInputTypeReader;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigDigitaAnalogReader;
import torronex.Device.MSL3.Reader.MSL3DigitalImpulsFactorUnitReader;
import torronex.Device.MSL3.Reader.MSL3DigitalImpulsNameReader;
import torronex.Device.MSL3.Writer.MSL3AnalogInputAlertTextWriter;
import torronex.Device.MSL3.Writer.MSL3AnalogInputChannelNameWriter;
import torronex.Device.MSL3.Writer.MSL3AnalogInputTypeWriter;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigDigitalAnalogWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalImpulsFactorUnitWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalImpulsNameWriter;

import org.junit.jupiter.api.Test;

/**
 * Configuration of the digital and analog inputs of an MSL 3, as their tabs write and read it.
 */
public class MSL3InputConfigTest extends MSL3StandInSupport {

	/** Names, factors and units (all 20 inputs) and the logging list of digital inputs. */
	@Test
	void digitalInputs() throws Exception {
		device();
		DigitalImpuls di = device.getDigitalImpuls();
		for (int i = 0; i < 20; i++) {
			di.setChannelName(i, "Zähler " + (i + 1));
			// Factors run from 1 to 20, so reading 20 for the last input shows that its slot was
			// kept apart from the others.
			di.setFactor(i, i + 1);
			di.setUnit(i, "m3");
		}
		di.setLogData(0, true);
		// Only inputs 0 and 19 are logged, and input 1 stays unlogged as the negative check.
		di.setLogData(19, true);
		run(new MSL3DigitalImpulsNameWriter(device, 0, 7), new MSL3DigitalImpulsNameWriter(device, 8, 15),
				new MSL3DigitalImpulsNameWriter(device, 16, 19), new MSL3DigitalImpulsFactorUnitWriter(device),
				new MSL3ChannelConfigDigitalAnalogWriter(device));
		// The first logging-list register must hold (69 << 8) | 0, the same value the load profile
		// test sets as ('E' << 8) | 0.
		assertEquals((69 << 8) | 0, (int) slave.getHolding(1701));
		for (int i = 0; i < 20; i++) {
			// Every field, the log flags included, is blanked so that each assertion below depends
			// on a reader.
			di.setChannelName(i, "");
			di.setFactor(i, 0);
			di.setUnit(i, "");
			di.setLogData(i, false);
		}
		run(new MSL3DigitalImpulsNameReader(device, 0, 7), new MSL3DigitalImpulsNameReader(device, 8, 15),
				new MSL3DigitalImpulsNameReader(device, 16, 19), new MSL3DigitalImpulsFactorUnitReader(device),
				new MSL3ChannelConfigDigitaAnalogReader(device));
		assertEquals("Zähler 1", di.getChannelName()[0].trim());
		assertEquals("Zähler 20", di.getChannelName()[19].trim());
		assertEquals(20, di.getFactor()[19]);
		assertEquals("m3", di.getUnit()[19].trim());
		assertTrue(di.getLogData()[0]);
		assertTrue(di.getLogData()[19]);
		assertFalse(di.getLogData()[1]);
	}

	/** Names, type block and alert texts of the 12 analog inputs. */
	@Test
	void analogInputs() throws Exception {
		device();
		AnalogInput ai = device.getAnalogInput();
		for (int i = 0; i < 12; i++) {
			ai.setChannelName(i, "Temperatur " + (i + 1));
			// Every field is filled for all 12 inputs, but only the name, type, upper limit and
			// alert text are blanked and checked later.
			ai.setType(i, AnalogInput.TYPE_SENSOR_TEMPERATUR);
			ai.setUnit(i, "°C");
			ai.setFactor(i, 10);
			ai.setLimesMin(i, -200);
			ai.setLimesMax(i, 900);
			ai.setAlertDelay(i, 60);
			ai.setAlertText(i, "Alarm " + (i + 1));
		}
		// Names and alert texts go in the two ranges 0-7 and 8-11, while the single type writer
		// covers the type block of all 12 inputs.
		run(new MSL3AnalogInputChannelNameWriter(device, 0, 7), new MSL3AnalogInputChannelNameWriter(device, 8, 11),
				new MSL3AnalogInputTypeWriter(device), new MSL3AnalogInputAlertTextWriter(device, 0, 7),
				new MSL3AnalogInputAlertTextWriter(device, 8, 11));
		for (int i = 0; i < 12; i++) {
			ai.setChannelName(i, "");
			ai.setType(i, 0);
			ai.setLimesMax(i, 0);
			ai.setAlertText(i, "");
		}
		run(new MSL3AnalogInputChannelNameReader(device, 0, 7), new MSL3AnalogInputChannelNameReader(device, 8, 11),
				new MSL3AnalogInputTypeReader(device), new MSL3AnalogInputAlertTextReader(device, 0, 7),
				new MSL3AnalogInputAlertTextReader(device, 8, 11));
		assertEquals("Temperatur 12", ai.getChannelName()[11].trim());
		assertEquals(AnalogInput.TYPE_SENSOR_TEMPERATUR, ai.getType()[11]);
		// The upper limit 900 comes back after the type reader runs, along with the type.
		assertEquals(900, ai.getLimesMax()[11]);
		assertEquals("Alarm 12", ai.getAlertText()[11].trim());
	}
}
