/*
 * Reads device lists, time-ranged profiles and current readings from a JSON request service over
 * TCP, and turns the replies into result objects. Each read method opens its own JSonClient and
 * sends one request string. It then looks up the top-level reply nodes, checks "errorcode", and
 * only on zero walks the "values" children into data records. Any other code is raised as an
 * Exception. The instance only keeps the host and port, so calls share no connection state and can
 * come in any order; main runs all three reads against the local service as a demonstration.
 */
package torronex.JSon.TCPConnector;

import torronex.Debug;
import torronex.JSon.ChannelDescription;
import torronex.JSon.JSonClient;
import torronex.JSon.JSonJobResult;
import torronex.JSon.JSonNode;
import torronex.JSon.JSonParser;
import torronex.JSon.MainJSon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Only the target host and port are kept; no connection outlives a single read call.
 */
public class MSL3Connector {
	
	String server = null;
	int port = 0;

	public MSL3Connector(String server, int port)
	{
		this.server = server;
		this.port = port;
	}

	public MSL3ResultDeviceList readDeviceList() throws Exception
	{
		MSL3ResultDeviceList ret = null;
		JSonClient client = null;
		JSonParser parser = null;
		JSonNode nodeErrorCode = null;
		JSonNode nodeValues = null;
		JSonNode nodeValue = null;
		JSonNode nodeID = null;
		int errorCode = 0;
		
		// A new client per call, so nothing from an earlier request carries over.
		client = new JSonClient(server, port);
		
		parser = client.sendRequest("listdevices");
		
		nodeErrorCode = parser.getNode("errorcode");
		parser.getNode("header");
		nodeValues = parser.getNode("values");
		
		// The error code is checked before "values" is touched; a nonzero code ends the call with
		// an exception carrying just the number, without the error text the other read methods
		// add.
		errorCode = nodeErrorCode.getContentInt(0);
		if (errorCode == 0)
		{
			ArrayList<DeviceData> dataList = new ArrayList<DeviceData>();
			long deviceID = 0;
			String deviceName=null;
			DeviceData deviceData = null;

			// Each child of "values" carries an "id" (read as long) and a "value" (read as the
			// device name); an empty "values" node yields a result with an empty list.
			for (JSonNode n : nodeValues.childs())
			{
				nodeValue = n.getNode("value");
				deviceName = nodeValue.getContentString(0);
				nodeID = n.getNode("id");
				deviceID = nodeID.getContentLong(0);
				deviceData = new DeviceData(deviceID, deviceName);
				dataList.add(deviceData);
			}
			ret = new MSL3ResultDeviceList(dataList);
		} else {
			throw new Exception("ErrorCode: "+errorCode);
		}
		return ret;
	}	
	public MSL3ResultProfile readProfile(long deviceID, Date from, Date till) throws Exception
	{
		MSL3ResultProfile ret = null;
		JSonClient client = null;
		JSonParser parser = null;
		JSonNode nodeErrorCode = null;
		JSonNode nodeValues = null;
		JSonNode nodeValue = null;
		JSonNode nodeTime = null;
		JSonNode nodeHeader = null;
		JSonNode nodeDeviceID = null;
		JSonNode nodeAddresses = null;
		JSonNode nodeDeviceName = null;
		int errorCode = 0;

		client = new JSonClient(server, port);
		// Dates travel as epoch milliseconds, e.g. deviceID 7, from 1000, till 2000 gives
		// "getprofile?deviceid=7&from=1000&till=2000".
		parser = client.sendRequest("getprofile?deviceid="+deviceID+"&from="+from.getTime()+"&till="+till.getTime());
		
		nodeErrorCode = parser.getNode("errorcode");
		nodeDeviceName = parser.getNode("devicename");
		nodeDeviceID = parser.getNode("deviceid");
		nodeHeader = parser.getNode("header");
		nodeAddresses = parser.getNode("addresses");
		nodeValues = parser.getNode("values");
		
		errorCode = nodeErrorCode.getContentInt(0);
		if (errorCode == 0)
		{
			// Channel names come from "header" and channel addresses from "addresses"; both go to
			// the result unchanged beside the sample rows.
			ArrayList<String> channelList = nodeHeader.getContentList();  
			ArrayList<Integer> addressList = nodeAddresses.getContentListInteger();
			ArrayList<TimeData> dataList = new ArrayList<TimeData>();
			long time = 0;
			double[] value=null;
			TimeData timeData = null;
			int size = 0;

			for (JSonNode n : nodeValues.childs())
			{
				nodeTime = n.getNode("time");
				// Each sample's time is read through getContentDate into a long.
				time = nodeTime.getContentDate(0);
				nodeValue = n.getNode("value");
				// The array length follows the element count of this row's "value" node, so rows
				// of different widths are kept as they arrive.
				size = nodeValue.getContentSize();
				value = new double[size];
				for (int i=0;i<size;i++)
				{
					value[i] = n.getNode("value").getContentDouble(i);
				}
				timeData = new TimeData(time, value);
				dataList.add(timeData);
			}
			// Device name and id are read only here, after the error check, so a failed request
			// never touches them.
			ret = new MSL3ResultProfile(nodeDeviceName.getContentString(0), nodeDeviceID.getContentLong(0),channelList, addressList, dataList);
		} else {
			throw new Exception("ErrorCode: "+errorCode+" Message: "+JSonJobResult.getErrorText(errorCode));
		}
		return ret;
	}	
	public MSL3ResultCurrent readCurrent(long deviceID) throws Exception
	{
		MSL3ResultCurrent ret = null;
		JSonClient client = null;
		JSonParser parser = null;
		JSonNode nodeErrorCode = null;
		JSonNode nodeValues = null;
		JSonNode nodeValue = null;
		JSonNode nodeTime = null;
		JSonNode nodeHeader = null;
		JSonNode nodeDeviceID = null;
		JSonNode nodeAddresses = null;
		JSonNode nodeDeviceName = null;
		int errorCode = 0;

		client = new JSonClient(server, port);
		// Same reply layout as readProfile, but the request names only the device and carries no
		// time range.
		parser = client.sendRequest("getcurrent?deviceid="+deviceID);
		
		nodeErrorCode = parser.getNode("errorcode");
		nodeDeviceName = parser.getNode("devicename");
		nodeDeviceID = parser.getNode("deviceid");
		nodeHeader = parser.getNode("header");
		nodeAddresses = parser.getNode("addresses");
		nodeValues = parser.getNode("values");
		
		errorCode = nodeErrorCode.getContentInt(0);
		if (errorCode == 0)
		{
			ArrayList<String> channelList = nodeHeader.getContentList(); 
			ArrayList<Integer> addressList = nodeAddresses.getContentListInteger();
			ArrayList<TimeData> dataList = new ArrayList<TimeData>();
			long time = 0;
			double[] value=null;
			TimeData timeData = null;
			int size = 0;

			for (JSonNode n : nodeValues.childs())
			{
				nodeTime = n.getNode("time");
				time = nodeTime.getContentDate(0);
				nodeValue = n.getNode("value");
				size = nodeValue.getContentSize();
				value = new double[size];
				for (int i=0;i<size;i++)
				{
					value[i] = n.getNode("value").getContentDouble(i);
				}
				timeData = new TimeData(time, value);
				dataList.add(timeData);
			}
			// Built from the same parsed parts as a profile result, only wrapped in
			// MSL3ResultCurrent.
			ret = new MSL3ResultCurrent(nodeDeviceName.getContentString(0), nodeDeviceID.getContentLong(0), channelList, addressList, dataList);
		} else {
			throw new Exception("ErrorCode: "+errorCode+" Message: "+JSonJobResult.getErrorText(errorCode));
		}
		return ret;
	}	
	public static void main(String[] args)
	{
		try
		{
			Debug.init();

			// Connects to the local service on the port MainJSon publishes.
			int port = MainJSon.PORT;
			MSL3Connector connector =  new MSL3Connector("localhost", port);
			
			
			MSL3ResultDeviceList resultDevice = connector.readDeviceList();
			for (DeviceData d : resultDevice.deviceDataList())
			{
				System.out.println(d.deviceID+" : "+d.getDeviceName());
			}
			
			// The profile window is the last 24 hours: till is now, and from is the same calendar
			// instant one day earlier.
			Calendar c = Calendar.getInstance();
			Date tillDate = c.getTime();
			c.add(Calendar.DAY_OF_YEAR,-1);
			Date fromDate = c.getTime();
			
			MSL3ResultProfile resultProfile = connector.readProfile(1288249914848l, fromDate, tillDate);
			for (ChannelDescription channelName : resultProfile.channelDescriptions())
			{
				// Output is semicolon-separated with CRLF line ends: a header row of channels,
				// then one row per sample starting with its time.
				System.out.print(channelName+";");
			}
			System.out.print("\r\n");
			for (TimeData d : resultProfile.timeDatas())
			{
				System.out.print(d.getTime());
				for (int i=0;i<d.getValueArray().length;i++)
				{
					System.out.print(";"+d.getValueArray()[i]);
				}
				System.out.print("\r\n");
			}
			
			MSL3ResultCurrent resultCurrent = connector.readCurrent(1436872078546l);
			for (ChannelDescription channelName : resultCurrent.channelDescriptions())
			{
				System.out.print(channelName+";");
			}
			System.out.print("\r\n");
			for (TimeData d : resultCurrent.timeDatas())
			{
				System.out.print(d.getTime());
				for (int i=0;i<d.getValueArray().length;i++)
				{
					System.out.print(";"+d.getValueArray()[i]);
				}
				System.out.print("\r\n");
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The process exits with status 0 whether the reads succeeded or a stack trace was
		// printed.
		System.exit(0);
	}
}
