package torronex.Device.U1600;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * U1600 Datenlogger (ASCII protocol): load profile by index, channel names, command job.
 */
public class U1600Device extends BasicDevice
{
	/** load profile received (U1600Job waits for it) */
	public static final int CHANGE_LP = 10;
	/** answer of the command job received */
	public static final int CHANGE_COMMAND = 20;

	String netAddress = "A";
	int fromChannel = 1;
	int tillChannel = 8;
	boolean dst = true;
	boolean check15Min = true;
	String command = null;
	String commandFolder = null;
	String commandAnswer = null;
	HashMap<Integer, String> names = new HashMap<Integer, String>();
	ArrayList<DataRow> lpList = null;

	protected U1600Device(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		init();
		deviceType = 12;
	}

	public U1600Device(File file, HashMap<String, String> paraMap) throws Exception
	{
		super(file, paraMap);
		init();
		deviceType = 12;
	}

	public static U1600Device createDevice(Address address, BasicDevice parentDevice, String name)
	{
		U1600Device d = null;
		try
		{
			d = new U1600Device(address, parentDevice);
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
		return "U1600";
	}

	public int getMaxTimeOutErrors()
	{
		return 5;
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
		netAddress = getParaString("NetAddress", netAddress);
		fromChannel = getParaInt("FromChannel", fromChannel);
		tillChannel = getParaInt("TillChannel", tillChannel);
		dst = getParaBoolean("DST", dst);
		check15Min = getParaBoolean("Check15Min", check15Min);
		command = getParaString("Command", command);
		commandFolder = getParaString("CommandFolder", commandFolder);
		for (int i = fromChannel; i <= tillChannel; i++)
		{
			String n = getParaString("Channel" + i, null);
			if (n != null && n.length() > 0)
			{
				names.put(i, n);
			}
		}
	}

	@Override
	public synchronized void save() throws Exception
	{
		if (isDeleted)
			return;
		OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(getFile()),
				Toolbox.getDefaultCharset().newEncoder());
		try
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("NetAddress", netAddress);
			map.put("FromChannel", fromChannel);
			map.put("TillChannel", tillChannel);
			map.put("DST", dst);
			map.put("Check15Min", check15Min);
			map.put("Command", command);
			map.put("CommandFolder", commandFolder);
			for (ChannelName n : channelNames())
			{
				map.put("Channel" + n.getNr(), n.getName());
			}
			super.save(f, map);
		}
		finally
		{
			f.close();
		}
	}

	// ---------------------------------------------------------------- settings

	public String getNetAddress()
	{
		return netAddress == null ? "" : netAddress;
	}

	public void setNetAddress(String netAddress)
	{
		this.netAddress = netAddress;
	}

	public int getFromChannel()
	{
		return fromChannel;
	}

	public void setFromChannel(int fromChannel)
	{
		this.fromChannel = fromChannel;
	}

	public int getTillChannel()
	{
		return tillChannel;
	}

	public void setTillChannel(int tillChannel)
	{
		this.tillChannel = tillChannel;
	}

	/** the channels fromChannel..tillChannel, both included (as the reader requests them) */
	public int getChannelCount()
	{
		return tillChannel - fromChannel + 1;
	}

	public boolean isDST()
	{
		return dst;
	}

	public void setDST(boolean dst)
	{
		this.dst = dst;
	}

	public boolean isCheck15Min()
	{
		return check15Min;
	}

	public void setCheck15Min(boolean check15Min)
	{
		this.check15Min = check15Min;
	}

	public String getChannelName(int nr)
	{
		String n = names.get(nr);
		return n == null ? "Kanal " + nr : n;
	}

	public void setChannelName(int nr, String name)
	{
		names.put(nr, name);
	}

	public ArrayList<ChannelName> channelNames()
	{
		ArrayList<ChannelName> list = new ArrayList<ChannelName>();
		for (int i = fromChannel; i <= tillChannel; i++)
		{
			list.add(new ChannelName(i, getChannelName(i)));
		}
		return list;
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	public String getCommandFolder()
	{
		return commandFolder;
	}

	public void setCommandFolder(String commandFolder)
	{
		this.commandFolder = commandFolder;
	}

	public String getCommandAnswer()
	{
		return commandAnswer == null ? "" : commandAnswer;
	}

	public void initCommandAnswer(String answer)
	{
		commandAnswer = answer;
		dataChanged(this, CHANGE_COMMAND);
	}

	// ---------------------------------------------------------------- load profile

	/**
	 * The index query: the logger answers with the record index of from and of till (records
	 * counted back from the newest), one a line. The times are written as the logger keeps them
	 * (local time with DST, otherwise GMT), as U1600LineParser reads them.
	 */
	public String getCMT_Index(long from, long till)
	{
		String pattern = "dd.MM.yy;HH:mm:ss";
		String f = dst ? Toolbox.getTimeString(pattern, from) : Toolbox.getGMTTimeString(pattern, from);
		String t = dst ? Toolbox.getTimeString(pattern, till) : Toolbox.getGMTTimeString(pattern, till);
		return "\u0002eidx~/## " + f + " " + t + '\n';
	}

	public ArrayList<DataRow> lpData()
	{
		return lpList;
	}

	public void initLP(ArrayList<DataRow> list)
	{
		lpList = list;
		dataChanged(this, CHANGE_LP);
	}

	public void readLP(WriteListener writeListener, ErrorListener errorListener, long from, long till)
	{
		lpList = null;
		BasicReader.startReader(writeListener, errorListener, new U1600LPReader(this, from, till));
	}
}
