/*
 * Turns the chosen command and the Nr and value fields into an MSL2 job, and later formats what
 * the device object holds as the result text. Write commands first copy the field values into the
 * device's configuration objects, so the writer works from the state held on the device. result
 * picks its text by the command name or prefix, and returns null for any command it does not
 * cover.
 */
package torronex.Gui.Device.MSL2;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBusLog.MBusConfig;
import torronex.Device.Common.MBusLog.MBusRow;
import torronex.Device.MSL2.AnalogValue;
import torronex.Device.MSL2.MSL2Config;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2EventData;
import torronex.Device.MSL2.MSL2SMSTelephone;
import torronex.Device.MSL2.SMSData;
import torronex.Device.MSL2.TankValue;
import torronex.Device.MSL2.Reader.MSL2AnalogValueReader;
import torronex.Device.MSL2.Reader.MSL2ConfigReader;
import torronex.Device.MSL2.Reader.MSL2EventReader;
import torronex.Device.MSL2.Reader.MSL2MBusConfigReader;
import torronex.Device.MSL2.Reader.MSL2MBusDirectAllReader;
import torronex.Device.MSL2.Reader.MSL2MBusDirectReader;
import torronex.Device.MSL2.Reader.MSL2MBusInitReader;
import torronex.Device.MSL2.Reader.MSL2MBusReader;
import torronex.Device.MSL2.Reader.MSL2SMSReader;
import torronex.Device.MSL2.Reader.MSL2SMSTelephoneReader;
import torronex.Device.MSL2.Reader.MSL2TankReader;
import torronex.Device.MSL2.Reader.MSL2TempReader;
import torronex.Device.MSL2.Reader.MSL2TranzReader;
import torronex.Device.MSL2.Writer.MSL2AnalogConfigWriter;
import torronex.Device.MSL2.Writer.MSL2ConfigWriter;
import torronex.Device.MSL2.Writer.MSL2MBusConfigWriter;
import torronex.Device.MSL2.Writer.MSL2PrimaryWriter;
import torronex.Device.MSL2.Writer.MSL2SMSWriter;
import torronex.Device.MSL2.Writer.MSL2SMSTelephoneWriter;
import torronex.Device.MSL2.Writer.MSL2SerialWriter;
import torronex.Device.MSL2.Writer.MSL2TankWriter;
import torronex.Device.MSL2.Writer.MSL2TranzWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.MSL.BasicJobPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

/**
 * "Weitere Funktionen" tab of an MSL2: logger configuration, analog values and types, M-Bus
 * slots and direct read, transparent serial settings, serial number, SMS slots and telephones,
 * temperatures, tanks and events. Writes take the field values: the configuration of input Nr
 * 1-4 (Wert 1 impulses 0/1, Wert 2 logged 0/1) or analog input Nr 5-12 (Wert 1 type, Wert 2
 * logged 0/1), M-Bus slot Nr 1-8 (Wert 1 address, Wert 2 baud), SMS telephone field Nr 1-6
 * (telephones 1-4, quit text, e-mail; Wert 1 the text), the primary address (Wert 1) of the
 * single M-Bus meter, the text (Wert 1) of SMS slot Nr 0-14, the limits (Wert 1, Wert 2) of tank Nr.
 * M-Bus meter Nr is read singly through the logger, directly or initialised.
 */
public class MSL2JobPanel extends BasicJobPanel
{
	private static final long serialVersionUID = 1L;

	MSL2Device device = null;

	public MSL2JobPanel(MainFrame frame, BasicMainPanel panel, MSL2Device device)
	{
		super(frame, panel, device);
		this.device = device;
	}

	protected String[] commands()
	{
		return new String[] {"konfiguration_lesen", "konfiguration_schreiben", "analogwerte_lesen",
				"analogtyp_schreiben", "mbus_konfiguration_lesen", "mbus_konfiguration_schreiben", "mbus_direkt_lesen",
				"mbus_einzeln_lesen", "mbus_direkt_adresse_lesen", "mbus_init", "primaeradresse_setzen", "transparent_lesen",
				"transparent_schreiben", "seriennummer_schreiben", "sms_lesen", "sms_schreiben", "sms_telefon_lesen",
				"sms_telefon_schreiben", "temperaturen_lesen", "tank_lesen", "tank_schreiben", "ereignisse_lesen"};
	}

	protected boolean isWrite(String c)
	{
		// tank_schreiben and primaeradresse_setzen count as writes; mbus_init and tank_lesen do
		// not.
		return c.endsWith("schreiben") || c.equals("primaeradresse_setzen");
	}

	protected BasicReader createJob(String c) throws Exception
	{
		if(c.equals("konfiguration_lesen")) return new MSL2ConfigReader(device);
		if(c.equals("konfiguration_schreiben"))
		{
			MSL2Config config = device.getMSL2Config();
			// Nr 1 to 4 address inputs at index 0 to 3. Any larger Nr is an analog input, so Nr 5
			// gives index 0 and Nr 12 gives index 7.
			int nr = getNr();
			if(nr <= 4)
			{
				// Any non-zero value counts as on, so a value of 2 also sets the flag.
				config.setInputImpuls(nr - 1, getValue(jTFValue1) != 0);
				config.setInputLog(nr - 1, getValue(jTFValue2) != 0);
			}
			else
			{
				config.setAnalogType(nr - 5, (int)getValue(jTFValue1));
				config.setAnalogLog(nr - 5, getValue(jTFValue2) != 0);
			}
			return new MSL2ConfigWriter(device);
		}
		if(c.equals("mbus_konfiguration_schreiben"))
		{
			// Slot Nr 1 is index 0. The MBusConfig constructor receives value 2 before value 1,
			// and its first two arguments are the same for every slot.
			device.setMBusConfig(getNr() - 1, new MBusConfig(1, MBusRow.TYPE_ENERGIE, (int)getValue(jTFValue2), (int)getValue(jTFValue1)));
			return new MSL2MBusConfigWriter(device);
		}
		if(c.equals("sms_telefon_schreiben"))
		{
			MSL2SMSTelephone t = device.getMSL2SMSTelephone();
			// Trimmed text goes into the single field chosen by Nr; the other fields keep what the
			// device already holds.
			String text = jTFValue1.getText().trim();
			switch(getNr())
			{
				case 1: t.setTelephone1(text); break;
				case 2: t.setTelephone2(text); break;
				case 3: t.setTelephone3(text); break;
				case 4: t.setTelephone4(text); break;
				case 5: t.setQuitText(text); break;
				// Any Nr other than 1 to 5 sets the e-mail, so Nr 0 or 9 does as well.
				default: t.setEmail(text);
			}
			return new MSL2SMSTelephoneWriter(device);
		}
		if(c.equals("analogwerte_lesen")) return new MSL2AnalogValueReader(device);
		// Nr 1 becomes index 0 for the analog writer, and value 1 is its type.
		if(c.equals("analogtyp_schreiben")) return new MSL2AnalogConfigWriter(device, getNr() - 1, (int)getValue(jTFValue1));
		if(c.equals("mbus_konfiguration_lesen")) return new MSL2MBusConfigReader(device);
		if(c.equals("mbus_direkt_lesen")) return new MSL2MBusDirectAllReader(device);
		if(c.equals("mbus_einzeln_lesen") || c.equals("mbus_direkt_adresse_lesen") || c.equals("mbus_init"))
		{
			// All three commands store Nr on the device as the primary address, so here Nr is a
			// meter address rather than a slot number.
			device.setPrimaryAddress(getNr());
			if(c.equals("mbus_einzeln_lesen")) return new MSL2MBusReader(device);
			return c.equals("mbus_init") ? new MSL2MBusInitReader(device) : new MSL2MBusDirectReader(device);
		}
		if(c.equals("primaeradresse_setzen"))
		{
			// Here the address comes from value 1 instead of Nr.
			device.setPrimaryAddress((int)getValue(jTFValue1));
			return new MSL2PrimaryWriter(device);
		}
		if(c.equals("transparent_lesen")) return new MSL2TranzReader(device);
		// The true flag is passed on every write; value 1 is the only field taken.
		if(c.equals("transparent_schreiben")) return new MSL2TranzWriter(device, true, (int)getValue(jTFValue1));
		if(c.equals("seriennummer_schreiben"))
		{
			device.setSerialNr(jTFValue1.getText().trim());
			return new MSL2SerialWriter(device);
		}
		// Nr is passed unchanged, so SMS slots count from 0 as in smsData.
		if(c.equals("sms_lesen")) return new MSL2SMSReader(device, getNr());
		if(c.equals("sms_schreiben"))
		{
			SMSData sms = smsData(getNr());
			sms.setText(jTFValue1.getText().trim());
			return new MSL2SMSWriter(device, sms);
		}
		if(c.equals("sms_telefon_lesen")) return new MSL2SMSTelephoneReader(device);
		if(c.equals("temperaturen_lesen")) return new MSL2TempReader(device);
		if(c.equals("tank_lesen")) return new MSL2TankReader(device, getNr());
		if(c.equals("tank_schreiben"))
		{
			// A TankValue with both limits 0 is added first. The limits are then set on whatever
			// object getTankValue returns for that Nr.
			device.addTankValue(new TankValue(getNr(), 0, 0));
			device.getTankValue(getNr()).setLimes1(getValue(jTFValue1));
			device.getTankValue(getNr()).setLimes2(getValue(jTFValue2));
			return new MSL2TankWriter(device, getNr());
		}
		if(c.equals("ereignisse_lesen")) return new MSL2EventReader(device);
		// A command not listed in commands gives null.
		return null;
	}

	protected String result(String c)
	{
		StringBuilder b = new StringBuilder();
		// Both konfiguration commands list four inputs and eight analog inputs from the stored
		// configuration. primaeradresse_setzen and seriennummer_schreiben match no branch and give
		// null.
		if(c.startsWith("konfiguration"))
		{
			MSL2Config config = device.getMSL2Config();
			for(int i = 0; i < 4; i++)
			{
				b.append("Eingang ").append(i + 1).append(config.getInputLog(i) ? ": aufzeichnen" : ": aus")
						.append(config.getInputImpuls(i) ? ", Impulse\r\n" : "\r\n");
			}
			for(int i = 0; i < 8; i++)
			{
				b.append("Analog ").append(i + 1).append(": Typ ").append(config.getAnalogType(i))
						.append(config.getAnalogLog(i) ? ", aufzeichnen\r\n" : "\r\n");
			}
		}
		else if(c.startsWith("analog"))
		{
			// The counter is raised before it is appended, so analog values are numbered from 1.
			int i = 0;
			for(AnalogValue v : device.analogValues())
			{
				b.append("Analog ").append(++i).append(": ").append(v).append("\r\n");
			}
		}
		else if(c.startsWith("mbus_konfiguration"))
		{
			// This branch must come before the plain mbus prefix, which would otherwise catch it.
			// Slots without a configuration are skipped.
			for(int i = 0; i < device.mBusConfig().length; i++)
			{
				MBusConfig m = device.getMBusConfig(i);
				if(m != null)
				{
					b.append("M-Bus ").append(i + 1).append(": Adresse ").append(m.getAddress()).append(", ")
							.append(m.getBaud()).append(" Baud\r\n");
				}
			}
		}
		else if(c.startsWith("mbus"))
		{
			// All other mbus commands, mbus_init included, report the number of stored meters and
			// each Rechenwerk number.
			b.append(device.mBusData().size()).append(" M-Bus-Zähler");
			for(MBusData m : device.mBusData())
			{
				b.append("\r\nRechenwerk: ").append(m.getRechenwerksNr());
			}
		}
		else if(c.startsWith("transparent"))
		{
			b.append(device.getTranzConfig().getBaud()).append(" Baud, ").append(device.getTranzConfig().getBit())
					.append(" Bit, Parität ").append(device.getTranzConfig().getParity());
		}
		else if(c.equals("sms_lesen") || c.equals("sms_schreiben"))
		{
			// sms_lesen and sms_schreiben are compared exactly, because sms_telefon_lesen also
			// starts with sms. The slot is chosen by the current Nr, as in createJob.
			b.append("SMS ").append(getNr()).append(": ").append(smsData(getNr()).getText());
		}
		else if(c.startsWith("sms_telefon"))
		{
			MSL2SMSTelephone t = device.getMSL2SMSTelephone();
			b.append(t.getTelephone1()).append("; ").append(t.getTelephone2()).append("; ").append(t.getTelephone3())
					.append("; ").append(t.getTelephone4()).append("; ").append(t.getEmail());
		}
		else if(c.equals("temperaturen_lesen"))
		{
			// Each temperature is followed by two spaces, all on one line.
			for(int i = 0; i < device.getTemperature().length; i++)
			{
				b.append("T").append(i + 1).append(": ").append(device.getTemperature()[i]).append("  ");
			}
		}
		else if(c.startsWith("tank"))
		{
			TankValue t = device.getTankValue(getNr());
			// A tank with no stored value yields an empty text rather than null.
			if(t != null)
			{
				b.append("Tank ").append(t.getTankNr()).append(": Grenze 1 ").append(t.getLimes1())
						.append(", Grenze 2 ").append(t.getLimes2()).append(", Stand ").append(t.getCurrentValue());
			}
		}
		else if(c.equals("ereignisse_lesen"))
		{
			b.append(device.mslEventData().size()).append(" Ereignisse");
			for(MSL2EventData e : device.mslEventData())
			{
				b.append("\r\n").append(Toolbox.getTimeString(e.getTime())).append(" Status ").append(e.getState());
			}
		}
		else return null;
		return b.toString();
	}

	/** SMS slot n: 0-3 inputs, 4-11 analog values, 12 net, 13 maintenance, 14 state. */
	SMSData smsData(int n)
	{
		// The slot number is passed on unchanged to every getter, so slot 13 calls
		// getSMSDataWartung(13). Any number above 14 reaches the state getter, and any negative
		// number reaches the input getter.
		return n < 4 ? device.getSMSDataInput(n) : n < 12 ? device.getSMSDataAnalog(n)
				: n == 12 ? device.getSMSDataNet(n) : n == 13 ? device.getSMSDataWartung(n) : device.getSMSDataState(n);
	}
}
