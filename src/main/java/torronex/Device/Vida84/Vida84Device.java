/*
 * Represents one Vida84 logger that can be reached over a serial line, TCP or a modem, and holds
 * the logger's readings, login state, clock and gateway value. For a modem, open dials a RAS
 * connection and then swaps the device's port for a TCP port to the RAS address, and close swaps
 * the modem port back and hangs up. Frames parsed elsewhere are passed to initTime, initGateWay
 * and initLogin. Each of these, like initData, stores its value and calls dataChanged with one of
 * the CHANGE_ codes. Connection parameters are read in init and written back by save under the
 * same four keys.
 */
package torronex.Device.Vida84;

import torronex.Address;
import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Vida84.Reader.Vida84DataReader;
import torronex.Log.LogCenter;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.RasDialer;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class Vida84Device extends BasicDevice implements DataChangeListener
{

	/**
	 * Event codes passed to dataChanged: CHANGE_LP after initData, CHANGE_TIME after initTime,
	 * CHANGE_LOGIN after initLogin, CHANGE_GATEWAY after initGateWay.
	 */
	public static final int CHANGE_LP = 10;

	public static final int CHANGE_TIME = 11;

	public static final int CHANGE_LOGIN = 12;

	public static final int CHANGE_GATEWAY = 13;

	/**
	 * Created lazily by vida84Data, emptied by readLP, and replaced by a copy in initData.
	 */
	ArrayList<DataRow> vidaDataList = null;

	boolean readData = true;

	String user = null;

	String passWord = null;

	/**
	 * These defaults are replaced in init, which the constructors call after field initialisation,
	 * by the "RasName"/"RasIP" parameters; createDevice sets them again afterwards.
	 */
	String rasName = "ComServer";

	String rasIP = "192.168.127.1";

	/**
	 * Device clock in milliseconds; initTime converts the frame's seconds.
	 */
	long time = 0;

	/**
	 * Last address given to open(owner, address); used only in the RAS close log line.
	 */
	String address = null;
	
	boolean login = false;
	Vida84DataReader vidaDataReader = null;
	
	String gateWay = null;

	/**
	 * The modem port kept while the RAS-backed TCP port is in use, so close can restore it.
	 */
	Port oldPort = null;
	
	protected Vida84Device(Address address, BasicDevice parent)
	{
		super(address, parent);
		init();
		deviceType = 10;
	}

	public Vida84Device(File f, HashMap<String, String> hash) throws Exception
	{
		super(f, hash);
		init();
		// The map is cleared after the superclass has used it, and the caller's map is emptied
		// too, because it is the same object.
		hash.clear();
		hash = null;
		deviceType = 10;
	}

	public int getMaxTimeOutErrors()
	{
		return 5;
	}

	public boolean needDeviceAddress()
	{
		return true;
	}

	public String getDeviceTypeName()
	{
		String ret = null;
		ret = "Vida84";
		return ret;
	}

	/**
	 * Returns null if the constructor throws. The device is added to list() only after its name
	 * and RAS settings are set.
	 */
	public static Vida84Device createDevice(Address address, BasicDevice parent, String name)
	{
		Vida84Device d = null;
		try
		{
			d = new Vida84Device(address, parent);
			d.setName(name);
			d.setRasName("ComServer");
			d.setRasIP("192.168.127.1");
			list().add(d);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return d;
	}
	
	public ArrayList<DataRow> vida84Data()
	{
		if (vidaDataList == null)
			vidaDataList = new ArrayList<DataRow>();
		return vidaDataList;
	}
	
	/**
	 * When both bounds are 0, the backing list itself is returned; otherwise a new list holds rows
	 * with from < time <= till. For example, with from=1000 and till=2000, a row at 1000 is
	 * excluded and a row at 2000 is included.
	 */
	public ArrayList<DataRow> vidaData(long from, long till)
	{
		if (from == 0 && till == 0)
			return vida84Data();
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (DataRow r : vida84Data())
		{
			if (r.getTime() > from && r.getTime() <= till)
				list.add(r);
		}
		return list;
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

	public void setPassword(String p)
	{
		passWord = p;
	}

	public String getPassword()
	{
		return passWord;
	}

	public void setUser(String p)
	{
		user = p;
	}

	public String getUser()
	{
		return user;
	}

	public void setRasName(String rasName)
	{
		this.rasName = rasName;
	}

	public String getRasName()
	{
		return rasName;
	}

	public void setRasIP(String rasIP)
	{
		this.rasIP = rasIP;
	}

	public String getRasIP()
	{
		return rasIP;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public void setGateWay(String gateWay)
	{
		this.gateWay = gateWay;
	}

	public String getGateWay()
	{
		return gateWay;
	}

	public void initData(ArrayList<DataRow> list)
	{
		// A copy is made, so later changes to the caller's list do not reach this device.
		this.vidaDataList = new ArrayList<DataRow>(list);
		dataChanged(this, Vida84Device.CHANGE_LP);
	}

	/**
	 * The list is cleared before the reader thread starts, so readings from an earlier read are
	 * gone once the new read begins.
	 */
	public void readLP(long from)
	{
		vida84Data().clear();
		vidaDataReader = new Vida84DataReader(this, from);
		setReader(vidaDataReader);
		vidaDataReader.start();
	}

	public void write(String fileName, byte[] data)
	{
		try
		{
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(data);
			file.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the same four keys that save writes, so saving and reloading keeps them.
	 */
	public void init()
	{
		super.init();
		passWord = getParaString("Password");
		user = getParaString("User");
		rasName = getParaString("RasName");
		rasIP = getParaString("RasIP");
	}

	/**
	 * Does nothing for a deleted device. Errors are printed and rethrown, and the writer is closed
	 * in finally even on failure.
	 */
	public synchronized void save() throws Exception
	{
		if (!isDeleted)
		{
			OutputStreamWriter f = null;
			try
			{
				Charset charSet = Toolbox.getDefaultCharset();
				CharsetEncoder encoder = charSet.newEncoder();
				FileOutputStream fo = new FileOutputStream(getFile());
				f = new OutputStreamWriter(fo, encoder);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Password", passWord);
				map.put("User", user);
				map.put("RasName", rasName);
				map.put("RasIP", rasIP);
				super.save(f, map);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if (f != null)
					f.close();
			}
		}
	}

	public void ringReceived()
	{
	}
	
	/**
	 * Only the data directory is created; the returned yearly zip file is not. Its name is the
	 * year prefix followed by the device name.
	 */
	public File getRawDataFile()
	{
		File file = null;
		file = new File(Toolbox.getWorkPath() + File.separator + "data");
		if (!file.exists())
			file.mkdir();
		file = new File(Toolbox.getWorkPath() + File.separator + "data" + File.separator
				+ Toolbox.getCurrentTimeString("yyyy_") + getName() + ".zip");
		return file;
	}
	
	public void initTime(Vida84Para para)
	{
		// Four bytes from offset 3 are seconds; for example, 1000 becomes 1,000,000 ms.
		long t = para.getLong(3, 4);
		time = t * 1000;
		dataChanged(this,CHANGE_TIME);
	}
	
	public void initGateWay(Vida84Para para)
	{		
		// Six bytes from offset 4 are stored as a decimal string.
		long t = para.getLong(4, 6);
		setGateWay(t+"");
		dataChanged(this,CHANGE_GATEWAY);
	}

	/**
	 * Picks the address form by port type: the phone number, the TCP address, or
	 * "baud:bit:1:parity" for a serial line, with one stop bit always used.
	 */
	public int open(PortOwner owner)
	{
		int ret = -1;
		if (getPort() != null)
			getPort().setPortOwner(owner);
		if (getPort() instanceof Modem)
		{
			Debug.pe("open VIDA84 Modem : " + getPort().getName() + " Tel.: " + getTelephone());
			ret = open(owner, getTelephone());
		}
		else if (getPort() instanceof TCPPort)
		{
			Debug.pe("open VIDA84 TCP : " + getPort().getName() + " Address: " + getTCPAddress());
			ret = open(owner, getTCPAddress());
		}
		else
		{
			Debug.pe("open VIDA84 " + getBaud() + ":" + getBit() + ":1:" + getParity());
			ret = open(owner, getBaud() + ":" + getBit() + ":1:" + getParity());
		}
		return ret;
	}

	/**
	 * For a modem, a rasDial result of 10 means connected. The modem port is then saved in oldPort
	 * before setPort swaps in the TCP port to rasIP, so that close can swap it back. This device
	 * is registered as that port's listener, and the port is opened over HTTP on port 80. Other
	 * dial results are only logged and returned.
	 */
	public int open(PortOwner owner, String address)
	{
		int ret = 0;
		if (getPort() instanceof Modem)
		{
			ret = rasDial(address);
			if (ret == 10)
			{
				oldPort = getPort();
				TCPPort p = (TCPPort) Port.getPort(rasIP, 3);
				p.setErrorListener(this);
				p.setWriteListener(this);
				p.setReceiveListener(this);
				setPort(p);
				ret = p.openRasDialHTTP(rasIP + ":80");
			}
			else
			{
				LogCenter.getDefault().add(
						1,
						getPort(),
						"RAS-DIAL ERROR:" + getName() + " Tel.:" + address + " " + "  "
								+ Toolbox.getTimeString(System.currentTimeMillis()) + " " + ret);
			}
		}
		else
		{
			ret = super.open(owner, address);
		}
		// Stored in every case, including failed dials.
		this.address = address;
		return ret;
	}

	/**
	 * Spaces are removed from the number before dialling, so "0 123 45" becomes "012345". If an
	 * exception occurs, it is logged and reported through writeError, and 0 is returned.
	 */
	public int rasDial(String address)
	{
		RasDialer r = RasDialer.getDefault();
		int ret = 0;
		try
		{
			LogCenter.getDefault().add(
					1,
					getPort(),
					"RAS-DIAL:" + getName() + " Tel.:" + address + " " + "  "
							+ Toolbox.getTimeString(System.currentTimeMillis()));
			r.setDevice(this);
			ret = r.connect(getRasName(), getUser(), getPassword(), address.replaceAll(" ", ""));
		}
		catch (Exception ex)
		{
			LogCenter.getDefault().add(
					1,
					getPort(),
					"RAS-DIAL ERROR:" + getName() + " Tel.:" + address + " " + "  "
							+ Toolbox.getTimeString(System.currentTimeMillis()) + " " + ex.getMessage());
			this.writeError(this, 0, ex.getMessage());
		}
		return ret;
	}

	/**
	 * super.close closes the current port, which is the TCP port after a RAS dial. Only then is
	 * the modem restored, and hang-up happens only if the restored port is a modem.
	 */
	public void close(PortOwner portOwner)
	{
		super.close(portOwner);
		if (oldPort != null)
			setPort(oldPort);
		if (getPort() instanceof Modem)
		{
			try
			{
				RasDialer r = RasDialer.getDefault();
				r.setDevice(this);
				r.close();
				LogCenter.getDefault().add(
						1,
						getPort(),
						"RAS-DIAL CLOSE:" + getName() + " Tel.:" + address + " " + "  "
								+ Toolbox.getTimeString(System.currentTimeMillis()));
			}
			catch (Exception ex)
			{
				this.writeError(this, 0, ex.getMessage());
			}
		}
	}
	
	public boolean isLoggedIn()
	{
		return login;
	}
	
	/**
	 * Frames that fail isOK leave login unchanged and fire no event. Otherwise byte 1 equal to 0
	 * means logged in.
	 */
	public void initLogin(Vida84Para para)
	{
		if (para.isOK())
		{
			if (para.getData()[1] == 0)
				login = true;
			else
				login = false;
			dataChanged(this,CHANGE_LOGIN);
		}		
	}
}
