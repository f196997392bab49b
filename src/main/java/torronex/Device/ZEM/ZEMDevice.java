/*
 * Keeps one ZEM meter's settings and starts its load-profile read. init loads group number,
 * measured-data type, channel and password from the stored parameters over the field defaults,
 * save writes the same four back, and readLP passes them with the device address to a
 * ZEMPeriodDataReader started through BasicReader.startReader. zemData gives a list created on
 * first use, and setHandleUndAnzahlDaten stores a handle with a record count.
 */
package torronex.Device.ZEM;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.ZEM.Reader.ZEMEndFinder;
import torronex.Device.ZEM.Reader.ZEMPeriodDataReader;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ZEM Zaehlerdatenerfassung: load profile of one channel (group, address, password, measured-data
 * type and channel from the device settings).
 */
public class ZEMDevice extends BasicDevice
{
	/** load profile changed (ZEMLPPanel builds its table) */
	public static final int CHANGE_LP = 1;

	/**
	 * Null until zemData first runs, which creates it empty.
	 */
	ArrayList<ZEMData> zemDataList = null;
	/**
	 * Both 0 until setHandleUndAnzahlDaten sets them; save does not write them.
	 */
	int handle = 0;
	int anzahlDaten = 0;
	int gruppennummer = 0x40;
	int messdatentyp = 0x80;
	int kanal = 1;
	String passwort = "";

	protected ZEMDevice(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		// Field initializers have run by now, so init's getPara calls fall back to them for
		// missing keys.
		init();
		deviceType = 43;
	}

	public ZEMDevice(File file, HashMap<String, String> paraMap) throws Exception
	{
		super(file, paraMap);
		init();
		deviceType = 43;
	}

	public static ZEMDevice createDevice(Address address, BasicDevice parentDevice, String name)
	{
		ZEMDevice d = null;
		try
		{
			d = new ZEMDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}

	public String getDeviceTypeName()
	{
		return "ZEM";
	}

	public int getMaxTimeOutErrors()
	{
		return 5;
	}

	public boolean needDeviceAddress()
	{
		return true;
	}

	public boolean isDirectable()
	{
		return true;
	}

	public boolean isModemable()
	{
		return true;
	}

	public boolean isTCPable()
	{
		return true;
	}

	@Override
	public void init()
	{
		super.init();
		gruppennummer = getParaInt("Gruppennummer", gruppennummer);
		messdatentyp = getParaInt("Messdatentyp", messdatentyp);
		kanal = getParaInt("Kanal", kanal);
		passwort = getParaString("Passwort", passwort);
	}

	@Override
	public synchronized void save() throws Exception
	{
		// A deleted device writes nothing.
		if (isDeleted)
			return;
		OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(getFile()),
				Toolbox.getDefaultCharset().newEncoder());
		// The writer is closed in finally, also when super.save throws.
		try
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Gruppennummer", gruppennummer);
			map.put("Messdatentyp", messdatentyp);
			map.put("Kanal", kanal);
			map.put("Passwort", passwort);
			super.save(f, map);
		}
		finally
		{
			f.close();
		}
	}

	public ArrayList<ZEMData> zemData()
	{
		if (zemDataList == null)
		{
			zemDataList = new ArrayList<ZEMData>();
		}
		return zemDataList;
	}

	/**
	 * Reads the load profile from the day of from till today.
	 */
	public void readLP(long from)
	{
		// The reader is fully set up before startReader: one try, a fresh ZEMEndFinder owned by
		// the reader, and the current time as end time.
		ZEMPeriodDataReader reader = new ZEMPeriodDataReader(this, from);
		reader.setGruppennummer(gruppennummer);
		reader.setAdresse(getDeviceAddress());
		reader.setPasswort(passwort);
		reader.setMessdatentyp(messdatentyp);
		reader.setKanal(kanal);
		// from goes both to the constructor and to setStartTime.
		reader.setStartTime(from);
		reader.setEndTime(System.currentTimeMillis());
		reader.setEndFinder(new ZEMEndFinder(reader));
		reader.setTryCount(1);
		torronex.Device.Common.BasicReader.startReader(getWriteListener(), getErrorListener(), reader);
	}

	/**
	 * Sets both values together without checks.
	 */
	public void setHandleUndAnzahlDaten(int handle, int anzahlDaten)
	{
		this.handle = handle;
		this.anzahlDaten = anzahlDaten;
	}

	public int getHandle()
	{
		return handle;
	}

	public int getAnzahlDaten()
	{
		return anzahlDaten;
	}

	public int getGruppennummer()
	{
		return gruppennummer;
	}

	public void setGruppennummer(int gruppennummer)
	{
		this.gruppennummer = gruppennummer;
	}

	public int getMessdatentyp()
	{
		return messdatentyp;
	}

	public void setMessdatentyp(int messdatentyp)
	{
		this.messdatentyp = messdatentyp;
	}

	public int getKanal()
	{
		return kanal;
	}

	public void setKanal(int kanal)
	{
		this.kanal = kanal;
	}

	public String getPasswort()
	{
		return passwort;
	}

	public void setPasswort(String passwort)
	{
		this.passwort = passwort;
	}
}
