/*
 * Maps the command names of the data tab to MSL2 readers and writers, and fills the tab's fields
 * from the values stored on the device. Most writers take their value from the device object.
 * createJob therefore first copies the current time, the identifier field or the relay and sync
 * check boxes into the device. init shows whatever the device object holds, whether it came from a
 * read or was set for a write.
 */
package torronex.Gui.Device.MSL2;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Device.MSL.BasicDataPanel;
import torronex.Device.MSL2.Reader.MSL2DateReader;
import torronex.Device.MSL2.Reader.MSL2FirstPeriodReader;
import torronex.Device.MSL2.Reader.MSL2IdentifierReader;
import torronex.Device.MSL2.Reader.MSL2InputReader;
import torronex.Device.MSL2.Reader.MSL2LastPeriodReader;
import torronex.Device.MSL2.Reader.MSL2RelaisReader;
import torronex.Device.MSL2.Reader.MSL2SynchronReader;
import torronex.Device.MSL2.Reader.MSL2VersionNrReader;
import torronex.Device.MSL2.Writer.MSL2AddressWriter;
import torronex.Device.MSL2.Writer.MSL2DateWriter;
import torronex.Device.MSL2.Writer.MSL2DelPeriodWriter;
import torronex.Device.MSL2.Writer.MSL2IdentifierWriter;
import torronex.Device.MSL2.Writer.MSL2RelaisWriter;
import torronex.Device.MSL2.Writer.MSL2SynchronWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

/**
 * "Daten" tab of an MSL2.
 */
public class MSL2DataPanel extends BasicDataPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as MSL2Device so that the MSL2-only getters and setters need no cast.
	 */
	MSL2Device device = null;

	public MSL2DataPanel(MainFrame frame, BasicMainPanel panel, MSL2Device device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	protected String[] commands()
	{
		return new String[] {UHRZEIT_LESEN, UHRZEIT_STELLEN, ERSTE_PERIODE, LETZTE_PERIODE, VERSION,
				KENNUNG_LESEN, KENNUNG_SCHREIBEN, ADRESSE_AENDERN, PERIODEN_LOESCHEN,
				EINGAENGE_LESEN, RELAIS_LESEN, RELAIS_SCHREIBEN, SYNCHRON_LESEN, SYNCHRON_SCHREIBEN};
	}

	protected BasicReader createJob(String c)
	{
		if(c.equals(UHRZEIT_LESEN)) return new MSL2DateReader(device);
		if(c.equals(UHRZEIT_STELLEN))
		{
			// The date writer gets the PC clock at the moment the job is created, not the text in
			// the time field.
			device.setTime(System.currentTimeMillis());
			return new MSL2DateWriter(device);
		}
		if(c.equals(ERSTE_PERIODE)) return new MSL2FirstPeriodReader(device);
		if(c.equals(LETZTE_PERIODE)) return new MSL2LastPeriodReader(device);
		if(c.equals(VERSION)) return new MSL2VersionNrReader(device);
		if(c.equals(KENNUNG_LESEN)) return new MSL2IdentifierReader(device);
		if(c.equals(KENNUNG_SCHREIBEN))
		{
			device.setIdentifier(jTFIdentifier.getText());
			return new MSL2IdentifierWriter(device);
		}
		// The new address is handed to the writer directly and is not stored on the device first.
		if(c.equals(ADRESSE_AENDERN)) return new MSL2AddressWriter(device, getNewAddress());
		if(c.equals(PERIODEN_LOESCHEN)) return new MSL2DelPeriodWriter(device);
		if(c.equals(EINGAENGE_LESEN)) return new MSL2InputReader(device);
		if(c.equals(RELAIS_LESEN)) return new MSL2RelaisReader(device);
		if(c.equals(RELAIS_SCHREIBEN))
		{
			device.setRelaisFlags(getFlags(jCBRelais));
			return new MSL2RelaisWriter(device);
		}
		if(c.equals(SYNCHRON_LESEN)) return new MSL2SynchronReader(device);
		if(c.equals(SYNCHRON_SCHREIBEN))
		{
			device.setSynchronFlags(getFlags(jCBSynchron));
			return new MSL2SynchronWriter(device);
		}
		// A name not covered above gives null.
		return null;
	}

	@Override
	public void init()
	{
		jTFTime.setText(timeText(device.getTime()));
		jTFFirstPeriod.setText(timeText(device.getFirstPeriod()));
		jTFLastPeriod.setText(timeText(device.getLastPeriod()));
		jTFVersion.setText(device.getVersionNr() + "");
		// A null identifier or serial number is shown as an empty field.
		jTFIdentifier.setText(device.getIdentifier() == null ? "" : device.getIdentifier());
		jTFSerial.setText(device.getSerialNr() == null ? "" : device.getSerialNr());
		jTFAddress.setText(device.getDeviceAddress() + "");
		showFlags(jCBInput, device.getInputFlags());
		showFlags(jCBRelais, device.getRelaisFlags());
		showFlags(jCBSynchron, device.getSynchronFlags());
	}
}
