/*
 * Data tab of the EDL logger built on BasicDataPanel. commands lists the command keys offered,
 * createJob maps a chosen key to a reader or writer, and init copies the device values into the
 * inherited fields. Before a writer that sends a value is created, that value is stored in the
 * device, from the current time, a field or the check boxes.
 */
package torronex.Gui.Device.EDL;

import torronex.Device.Common.BasicReader;
import torronex.Device.EDL.EDLDevice;
import torronex.Gui.Device.MSL.BasicDataPanel;
import torronex.Device.EDL.Reader.EDLDateReader;
import torronex.Device.EDL.Reader.EDLFirstPeriodReader;
import torronex.Device.EDL.Reader.EDLIdentifierReader;
import torronex.Device.EDL.Reader.EDLInputReader;
import torronex.Device.EDL.Reader.EDLLastPeriodReader;
import torronex.Device.EDL.Reader.EDLSynchronReader;
import torronex.Device.EDL.Reader.EDLVersionNrReader;
import torronex.Device.EDL.Writer.EDLAddressWriter;
import torronex.Device.EDL.Writer.EDLDateWriter;
import torronex.Device.EDL.Writer.EDLDelPeriodWriter;
import torronex.Device.EDL.Writer.EDLIdentifierWriter;
import torronex.Device.EDL.Writer.EDLResetWriter;
import torronex.Device.EDL.Writer.EDLSynchronWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

/**
 * "Daten" tab of an EDL data logger.
 */
public class EDLDataPanel extends BasicDataPanel
{
	private static final long serialVersionUID = 1L;

	EDLDevice device = null;

	public EDLDataPanel(MainFrame frame, BasicMainPanel panel, EDLDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	protected String[] commands()
	{
		// Every key listed here has a branch in createJob.
		return new String[] {UHRZEIT_LESEN, UHRZEIT_STELLEN, ERSTE_PERIODE, LETZTE_PERIODE, VERSION,
				KENNUNG_LESEN, KENNUNG_SCHREIBEN, ADRESSE_AENDERN, PERIODEN_LOESCHEN, RESET,
				EINGAENGE_LESEN, SYNCHRON_LESEN, SYNCHRON_SCHREIBEN};
	}

	protected BasicReader createJob(String c)
	{
		if(c.equals(UHRZEIT_LESEN)) return new EDLDateReader(device);
		if(c.equals(UHRZEIT_STELLEN))
		{
			// The PC's current time is stored in the device before the writer is created from it.
			device.setTime(System.currentTimeMillis());
			return new EDLDateWriter(device);
		}
		if(c.equals(ERSTE_PERIODE)) return new EDLFirstPeriodReader(device);
		if(c.equals(LETZTE_PERIODE)) return new EDLLastPeriodReader(device);
		if(c.equals(VERSION)) return new EDLVersionNrReader(device);
		if(c.equals(KENNUNG_LESEN)) return new EDLIdentifierReader(device);
		if(c.equals(KENNUNG_SCHREIBEN))
		{
			// The identifier is taken from the field exactly as typed, without trimming.
			device.setIdentifier(jTFIdentifier.getText());
			return new EDLIdentifierWriter(device);
		}
		// The new address goes straight to the writer and is not stored in the device.
		if(c.equals(ADRESSE_AENDERN)) return new EDLAddressWriter(device, getNewAddress());
		if(c.equals(PERIODEN_LOESCHEN)) return new EDLDelPeriodWriter(device);
		if(c.equals(RESET)) return new EDLResetWriter(device);
		if(c.equals(EINGAENGE_LESEN)) return new EDLInputReader(device);
		if(c.equals(SYNCHRON_LESEN)) return new EDLSynchronReader(device);
		if(c.equals(SYNCHRON_SCHREIBEN))
		{
			// The synchronous flags are read from the check boxes into the device first.
			device.setSynchronFlags(getFlags(jCBSynchron));
			return new EDLSynchronWriter(device);
		}
		// A key with no branch yields null.
		return null;
	}

	@Override
	public void init()
	{
		// Times are formatted by the inherited timeText. A null identifier or serial number is
		// shown as empty text.
		jTFTime.setText(timeText(device.getTime()));
		jTFFirstPeriod.setText(timeText(device.getFirstPeriod()));
		jTFLastPeriod.setText(timeText(device.getLastPeriod()));
		jTFVersion.setText(device.getVersionNr() + "");
		jTFIdentifier.setText(device.getIdentifier() == null ? "" : device.getIdentifier());
		jTFSerial.setText(device.getSerialNr() == null ? "" : device.getSerialNr());
		jTFAddress.setText(device.getDeviceAddress() + "");
		showFlags(jCBInput, device.getInputFlags());
		showFlags(jCBSynchron, device.getSynchronFlags());
	}
}
