/*
 * Maps each command key of BasicDataPanel to the matching MSL reader or writer and shows the
 * values the MSL device holds. For a write, createJob first copies the input (current time,
 * identifier, new address, flag checkboxes) into the device, and the writer is then built on that
 * device. init fills the fields back from the device.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Reader.MSLDateReader;
import torronex.Device.MSL.Reader.MSLFirstPeriodReader;
import torronex.Device.MSL.Reader.MSLIdentifierReader;
import torronex.Device.MSL.Reader.MSLInputReader;
import torronex.Device.MSL.Reader.MSLLastPeriodReader;
import torronex.Device.MSL.Reader.MSLRelaisReader;
import torronex.Device.MSL.Reader.MSLSynchronReader;
import torronex.Device.MSL.Reader.MSLVersionNrReader;
import torronex.Device.MSL.Writer.MSLAddressWriter;
import torronex.Device.MSL.Writer.MSLDateWriter;
import torronex.Device.MSL.Writer.MSLDelPeriodWriter;
import torronex.Device.MSL.Writer.MSLIdentifierWriter;
import torronex.Device.MSL.Writer.MSLRelaisWriter;
import torronex.Device.MSL.Writer.MSLResetWriter;
import torronex.Device.MSL.Writer.MSLSynchronWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

/**
 * "Daten" tab of an MSL or E-Box.
 */
public class MSLDataPanel extends BasicDataPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as an MSLDevice so the MSL getters and setters need no casts.
	 */
	MSLDevice device = null;

	public MSLDataPanel(MainFrame frame, BasicMainPanel panel, MSLDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	protected String[] commands()
	{
		return new String[] {UHRZEIT_LESEN, UHRZEIT_STELLEN, ERSTE_PERIODE, LETZTE_PERIODE, VERSION,
				KENNUNG_LESEN, KENNUNG_SCHREIBEN, ADRESSE_AENDERN, PERIODEN_LOESCHEN, RESET,
				EINGAENGE_LESEN, RELAIS_LESEN, RELAIS_SCHREIBEN, SYNCHRON_LESEN, SYNCHRON_SCHREIBEN};
	}

	protected BasicReader createJob(String c)
	{
		if(c.equals(UHRZEIT_LESEN)) return new MSLDateReader(device);
		if(c.equals(UHRZEIT_STELLEN))
		{
			// The clock value is this PC's time at the moment of the click, stored in the device
			// before the writer is built.
			device.setTime(System.currentTimeMillis());
			return new MSLDateWriter(device);
		}
		if(c.equals(ERSTE_PERIODE)) return new MSLFirstPeriodReader(device);
		if(c.equals(LETZTE_PERIODE)) return new MSLLastPeriodReader(device);
		if(c.equals(VERSION)) return new MSLVersionNrReader(device);
		if(c.equals(KENNUNG_LESEN)) return new MSLIdentifierReader(device);
		if(c.equals(KENNUNG_SCHREIBEN))
		{
			// The identifier is taken as typed, without trimming.
			device.setIdentifier(jTFIdentifier.getText());
			return new MSLIdentifierWriter(device);
		}
		if(c.equals(ADRESSE_AENDERN)) return new MSLAddressWriter(device, getNewAddress());
		if(c.equals(PERIODEN_LOESCHEN)) return new MSLDelPeriodWriter(device);
		if(c.equals(RESET)) return new MSLResetWriter(device);
		if(c.equals(EINGAENGE_LESEN)) return new MSLInputReader(device);
		if(c.equals(RELAIS_LESEN)) return new MSLRelaisReader(device);
		if(c.equals(RELAIS_SCHREIBEN))
		{
			// The checkbox states become the relay flags before the writer is built; the synchron
			// flags below follow the same order.
			device.setRelaisFlags(getFlags(jCBRelais));
			return new MSLRelaisWriter(device);
		}
		if(c.equals(SYNCHRON_LESEN)) return new MSLSynchronReader(device);
		if(c.equals(SYNCHRON_SCHREIBEN))
		{
			device.setSynchronFlags(getFlags(jCBSynchron));
			return new MSLSynchronWriter(device);
		}
		// A key that is not among commands() yields null.
		return null;
	}

	@Override
	public void init()
	{
		jTFTime.setText(timeText(device.getTime()));
		jTFFirstPeriod.setText(timeText(device.getFirstPeriod()));
		jTFLastPeriod.setText(timeText(device.getLastPeriod()));
		// Appending "" turns the number into text, e.g. version 3 shows "3".
		jTFVersion.setText(device.getVersionNr() + "");
		// A null identifier or serial number shows as an empty field instead of the text "null".
		jTFIdentifier.setText(device.getIdentifier() == null ? "" : device.getIdentifier());
		jTFSerial.setText(device.getSerialNr() == null ? "" : device.getSerialNr());
		jTFAddress.setText(device.getDeviceAddress() + "");
		showFlags(jCBInput, device.getInputFlags());
		showFlags(jCBRelais, device.getRelaisFlags());
		showFlags(jCBSynchron, device.getSynchronFlags());
	}
}
