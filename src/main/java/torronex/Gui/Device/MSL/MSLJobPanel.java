/*
 * Fills in BasicJobPanel for the MSL family. createJob copies the Nr and Wert fields into the
 * device, or into a data object, before building the reader or writer. result formats what the
 * device holds once the job has ended. The Engelmann reader and the 19-inch SMS entry are kept in
 * fields, so result can read them and a later write can reuse an entry that was read.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.SMSData19Z;
import torronex.Device.MSL.SMSDataMSL;
import torronex.Device.MSL.TankValue;
import torronex.Device.MSL.Reader.MSLEngelMannReader;
import torronex.Device.MSL.Reader.MSLEventReader;
import torronex.Device.MSL.Reader.MSLMBusAllReader;
import torronex.Device.MSL.Reader.MSLMBusDirectReader;
import torronex.Device.MSL.Reader.MSLMBusInitReader;
import torronex.Device.MSL.Reader.MSLMBusReader;
import torronex.Device.MSL.Reader.MSLSMSParaReader;
import torronex.Device.MSL.Reader.MSLSMS19ZReader;
import torronex.Device.MSL.Reader.MSLSMSReader;
import torronex.Device.MSL.Reader.MSLTankReader;
import torronex.Device.MSL.Reader.MSLTempReader;
import torronex.Device.MSL.Reader.MonthValue;
import torronex.Device.MSL.Writer.MSLPrimaryWriter;
import torronex.Device.MSL.Writer.MSLSMS19ZWriter;
import torronex.Device.MSL.Writer.MSLSMSParaWriter;
import torronex.Device.MSL.Writer.MSLSMSWriter;
import torronex.Device.MSL.Writer.MSLTankWriter;
import torronex.Device.MSL2.MSL2EventData;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

/**
 * "Weitere Funktionen" tab of an MSL or E-Box: temperatures, tanks, events, SMS list and
 * counters, the SMS entries of the 19-inch variant, M-Bus meters through the gateway (all or meter
 * Nr) and directly (read or initialise meter Nr), primary address of a meter and the month-end
 * values of an Engelmann heat meter. The SMS list write sets the text (Wert 1) of entry Nr 1-16.
 */
public class MSLJobPanel extends BasicJobPanel
{
	private static final long serialVersionUID = 1L;

	MSLDevice device = null;
	MSLEngelMannReader engelMannReader = null;
	SMSData19Z smsData19Z = null;

	public MSLJobPanel(MainFrame frame, BasicMainPanel panel, MSLDevice device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	protected String[] commands()
	{
		return new String[] {"temperaturen_lesen", "tank_lesen", "tank_schreiben", "ereignisse_lesen",
				"sms_liste_lesen", "sms_liste_schreiben", "sms_zaehler_lesen", "sms_zaehler_schreiben", "sms19z_lesen",
				"sms19z_schreiben", "mbus_lesen", "mbus_einzeln_lesen", "mbus_direkt_lesen", "mbus_init", "primaeradresse_setzen",
				"engelmann_lesen"};
	}

	protected boolean isWrite(String c)
	{
		// Every key ending in "schreiben" counts as a write, e.g. "tank_schreiben";
		// "primaeradresse_setzen" is the only other write.
		return c.endsWith("schreiben") || c.equals("primaeradresse_setzen");
	}

	protected BasicReader createJob(String c) throws Exception
	{
		if(c.equals("temperaturen_lesen")) return new MSLTempReader(device);
		if(c.equals("tank_lesen")) return new MSLTankReader(device, getNr());
		if(c.equals("tank_schreiben"))
		{
			TankValue tank = device.getTankValue(getNr());
			// A tank the device does not yet hold is added with both values 0, so the writer finds
			// an entry for this Nr.
			if(tank == null)
			{
				tank = new TankValue(getNr(), 0, 0);
				device.tankValues().add(tank);
			}
			tank.setLimes1(getValue(jTFValue1));
			tank.setLimes2(getValue(jTFValue2));
			return new MSLTankWriter(device, getNr());
		}
		if(c.equals("ereignisse_lesen")) return new MSLEventReader(device);
		if(c.equals("sms_liste_lesen")) return new MSLSMSReader(device);
		if(c.equals("sms_liste_schreiben"))
		{
			// The list is padded to 16 entries, each new one indexed by the list size at its
			// creation, e.g. a list of 10 gets indexes 10 to 15.
			ArrayList<SMSDataMSL> list = device.smsDataMSL();
			while(list.size() < 16) list.add(new SMSDataMSL(list.size(), new byte[0]));
			// Nr counts from 1, so Nr 1 sets entry 0. With 16 entries a Nr outside 1 to 16 throws,
			// and the button handler shows the error.
			list.get(getNr() - 1).setText(jTFValue1.getText());
			return new MSLSMSWriter(device, list);
		}
		if(c.equals("sms_zaehler_lesen")) return new MSLSMSParaReader(device);
		if(c.equals("sms_zaehler_schreiben"))
		{
			// The cast drops the fraction: Wert 1 "3,9" gives 3.
			device.getSmsPara().setSmsDayCount((int)getValue(jTFValue1));
			return new MSLSMSParaWriter(device);
		}
		if(c.equals("sms19z_lesen"))
		{
			smsData19Z = new SMSData19Z(getNr());
			return new MSLSMS19ZReader(device, smsData19Z);
		}
		if(c.equals("sms19z_schreiben"))
		{
			// A write for the Nr just read reuses that entry and keeps what was read; any other Nr
			// starts a fresh entry.
			if(smsData19Z == null || smsData19Z.getSmsNr() != getNr()) smsData19Z = new SMSData19Z(getNr());
			smsData19Z.setSmsText(jTFValue1.getText());
			smsData19Z.setDirty(true);
			return new MSLSMS19ZWriter(device, smsData19Z);
		}
		if(c.equals("mbus_lesen")) return new MSLMBusAllReader(device);
		if(c.equals("mbus_direkt_lesen") || c.equals("mbus_einzeln_lesen") || c.equals("mbus_init"))
		{
			// The device's primary address is set to Nr before any of these three readers is
			// built; mbus_lesen leaves it unchanged.
			device.setPrimaryAddress(getNr());
			if(c.equals("mbus_einzeln_lesen")) return new MSLMBusReader(device);
			return c.equals("mbus_init") ? new MSLMBusInitReader(device) : new MSLMBusDirectReader(device);
		}
		if(c.equals("engelmann_lesen"))
		{
			engelMannReader = new MSLEngelMannReader(device, getNr());
			return engelMannReader;
		}
		if(c.equals("primaeradresse_setzen"))
		{
			// The device's primary address comes from Wert 1, while the writer is given Nr.
			device.setPrimaryAddress((int)getValue(jTFValue1));
			return new MSLPrimaryWriter(device, getNr());
		}
		return null;
	}

	protected String result(String c)
	{
		// Commands without a branch below, tank_schreiben and primaeradresse_setzen, return null,
		// so finished writes nothing for them.
		StringBuilder b = new StringBuilder();
		if(c.equals("temperaturen_lesen"))
		{
			for(int i = 0; i < device.getTemperature().length; i++)
			{
				// Example: readings 20.5 and 21.0 give "T1: 20.5  T2: 21.0  ".
				b.append("T").append(i + 1).append(": ").append(device.getTemperature()[i]).append("  ");
			}
		}
		else if(c.equals("tank_lesen"))
		{
			// Nr is read from the field again when the job ends, so a Nr changed while the read
			// runs selects another tank.
			TankValue t = device.getTankValue(getNr());
			if(t != null)
			{
				b.append("Tank ").append(t.getTankNr()).append(": Grenze 1 ").append(t.getLimes1())
						.append(", Grenze 2 ").append(t.getLimes2()).append(", Stand ").append(t.getCurrentValue());
			}
		}
		else if(c.equals("ereignisse_lesen"))
		{
			// Example: two events give "2 Ereignisse", then one line per event with its time and
			// status.
			b.append(device.mslEventData().size()).append(" Ereignisse");
			for(MSL2EventData e : device.mslEventData())
			{
				b.append("\r\n").append(Toolbox.getTimeString(e.getTime())).append(" Status ").append(e.getState());
			}
		}
		else if(c.startsWith("sms_liste"))
		{
			// The prefix covers both read and write, so both show the list as it then stands,
			// numbered from 1.
			for(SMSDataMSL s : device.smsDataMSL())
			{
				b.append(s.getIndex() + 1).append(": ").append(s.getText()).append("\r\n");
			}
		}
		else if(c.startsWith("sms19z"))
		{
			// smsData19Z is never null here, because createJob sets it for both sms19z commands.
			b.append("SMS ").append(smsData19Z.getSmsNr()).append(": ").append(smsData19Z.getSmsText());
		}
		else if(c.startsWith("sms_zaehler"))
		{
			b.append("SMS pro Tag: ").append(device.getSmsPara().getSmsDayCount()).append(", gesendet: ")
					.append(device.getSmsPara().getSmsSendCount());
		}
		else if(c.startsWith("mbus"))
		{
			// All four M-Bus commands share this summary of the meters the device now holds.
			b.append(device.mBusData().size()).append(" M-Bus-Zähler");
			for(MBusData m : device.mBusData())
			{
				b.append("\r\nRechenwerk: ").append(m.getRechenwerksNr()).append(", ")
						.append(m.mBusDataList().size()).append(" Werte");
			}
		}
		else if(c.equals("engelmann_lesen"))
		{
			if(engelMannReader.getEngelMannData() == null) return null;
			b.append("Stichtag: ").append(Toolbox.getTimeString("dd.MM.yyyy", engelMannReader.getStichTag())).append(" ")
					.append(engelMannReader.getStichtagsWert());
			for(MonthValue m : engelMannReader.monthValues())
			{
				b.append("\r\n").append(m);
			}
		}
		else return null;
		return b.toString();
	}
}
