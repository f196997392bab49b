/*
 * Maps the GSM alarm unit's data commands to device readers and writers and shows the device's
 * stored values in the tab's fields. commands() names the inherited command constants this unit
 * supports. For each chosen command, createJob builds a reader or writer over the shared
 * GSMDevice, first copying any value to be written from the fields or the clock into the device.
 * init fills the fields back from the device, so calling it again after a job has changed the
 * device shows the new values.
 */
package torronex.Gui.Device.GSM;

import torronex.Device.Common.BasicReader;
import torronex.Device.GSM.GSMDevice;
import torronex.Gui.Device.MSL.BasicDataPanel;
import torronex.Device.GSM.Reader.GSMDateReader;
import torronex.Device.GSM.Reader.GSMFirstPeriodReader;
import torronex.Device.GSM.Reader.GSMIdentifierReader;
import torronex.Device.GSM.Reader.GSMInputReader;
import torronex.Device.GSM.Reader.GSMLastPeriodReader;
import torronex.Device.GSM.Reader.GSMRelaisReader;
import torronex.Device.GSM.Reader.GSMSynchronReader;
import torronex.Device.GSM.Reader.GSMVersionNrReader;
import torronex.Device.GSM.Writer.GSMAddressWriter;
import torronex.Device.GSM.Writer.GSMDateWriter;
import torronex.Device.GSM.Writer.GSMDelPeriodWriter;
import torronex.Device.GSM.Writer.GSMIdentifierWriter;
import torronex.Device.GSM.Writer.GSMRelaisWriter;
import torronex.Device.GSM.Writer.GSMSynchronWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

/**
 * "Daten" tab of a GSM alarm unit.
 */
public class GSMDataPanel extends BasicDataPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Same object the base class receives, kept typed as GSMDevice for the GSM-specific getters
	 * and setters.
	 */
	GSMDevice device = null;

	public GSMDataPanel(MainFrame frame, BasicMainPanel panel, GSMDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * Each constant listed here needs a matching branch in createJob, otherwise it yields no job.
	 */
	protected String[] commands()
	{
		return new String[] {UHRZEIT_LESEN, UHRZEIT_STELLEN, ERSTE_PERIODE, LETZTE_PERIODE, VERSION,
				KENNUNG_LESEN, KENNUNG_SCHREIBEN, ADRESSE_AENDERN, PERIODEN_LOESCHEN,
				EINGAENGE_LESEN, RELAIS_LESEN, RELAIS_SCHREIBEN, SYNCHRON_LESEN, SYNCHRON_SCHREIBEN};
	}

	/**
	 * Compares the command text with equals, one branch per command; an unmatched command returns
	 * null.
	 */
	protected BasicReader createJob(String c)
	{
		if(c.equals(UHRZEIT_LESEN)) return new GSMDateReader(device);
		if(c.equals(UHRZEIT_STELLEN))
		{
			// The writer is built from the device, so the current system time is stored first; the
			// clock is set to the moment of the click.
			device.setTime(System.currentTimeMillis());
			return new GSMDateWriter(device);
		}
		if(c.equals(ERSTE_PERIODE)) return new GSMFirstPeriodReader(device);
		if(c.equals(LETZTE_PERIODE)) return new GSMLastPeriodReader(device);
		if(c.equals(VERSION)) return new GSMVersionNrReader(device);
		if(c.equals(KENNUNG_LESEN)) return new GSMIdentifierReader(device);
		if(c.equals(KENNUNG_SCHREIBEN))
		{
			// Identifier text is stored in the device as typed, untrimmed, before the writer is
			// built from the device.
			device.setIdentifier(jTFIdentifier.getText());
			return new GSMIdentifierWriter(device);
		}
		// The new address from the inherited getNewAddress is passed to the writer directly, not
		// through the device.
		if(c.equals(ADRESSE_AENDERN)) return new GSMAddressWriter(device, getNewAddress());
		if(c.equals(PERIODEN_LOESCHEN)) return new GSMDelPeriodWriter(device);
		if(c.equals(EINGAENGE_LESEN)) return new GSMInputReader(device);
		if(c.equals(RELAIS_LESEN)) return new GSMRelaisReader(device);
		if(c.equals(RELAIS_SCHREIBEN))
		{
			// Checkbox states are packed into flags by the inherited getFlags and stored in the
			// device for the writer.
			device.setRelaisFlags(getFlags(jCBRelais));
			return new GSMRelaisWriter(device, 0);
		}
		if(c.equals(SYNCHRON_LESEN)) return new GSMSynchronReader(device);
		if(c.equals(SYNCHRON_SCHREIBEN))
		{
			device.setSynchronFlags(getFlags(jCBSynchron));
			return new GSMSynchronWriter(device);
		}
		return null;
	}

	@Override
	public void init()
	{
		// Each field shows the device's last known value; times go through the inherited timeText,
		// numbers become text by concatenation.
		jTFTime.setText(timeText(device.getTime()));
		jTFFirstPeriod.setText(timeText(device.getFirstPeriod()));
		jTFLastPeriod.setText(timeText(device.getLastPeriod()));
		jTFVersion.setText(device.getVersionNr() + "");
		// A null identifier or serial shows as empty text.
		jTFIdentifier.setText(device.getIdentifier() == null ? "" : device.getIdentifier());
		jTFSerial.setText(device.getSerialNr() == null ? "" : device.getSerialNr());
		jTFAddress.setText(device.getDeviceAddress() + "");
		// Input flags are only displayed, while relais and synchron flags are also read back by
		// the write branches of createJob.
		showFlags(jCBInput, device.getInputFlags());
		showFlags(jCBRelais, device.getRelaisFlags());
		showFlags(jCBSynchron, device.getSynchronFlags());
	}
}
