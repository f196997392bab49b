/*
 * Holds a BACnet device's settings and its list of remote devices, persisted as parameters. init
 * reads the serial number, three timeouts and the Remote_1, Remote_2, … entries, each parsed by
 * BacNetRemoteDevice. save writes the same keys back through the base class into a temporary file
 * that then replaces the device file. open builds a bacnet4j LocalDevice on an IP network from
 * getTCPAddress and retries its initialization; isClosed reports whether that succeeded, and close
 * terminates it.
 */
package torronex.Device.BacNet;

import com.serotonin.bacnet4j.LocalDevice;
import com.serotonin.bacnet4j.npdu.ip.IpNetwork;
import com.serotonin.bacnet4j.transport.Transport;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class BacNetDevice extends BasicDevice implements DataChangeListener {
	public static final int CHANGE_REMOTE_DEVICE=1;
	public static final int CHANGE_CHANNEL=2;
	public static final int CHANGE_ERROR=99;

	private String serialNr=null;
	private long deviceTime=0;
	int id=0;
    /**
     * List order matters, because save numbers the Remote_ keys by position and
     * addBacNetRemoteDevice derives new indexes from the largest stored index.
     */
    ArrayList<BacNetRemoteDevice> bacNetRemoteDeviceList = new ArrayList<BacNetRemoteDevice>();

	/**
	 * init replaces these initial values with its parameter defaults; for example, dataTimeOut
	 * becomes 1500 and startTimeOut 5000 when no parameter is set.
	 */
	long maxTimeOut=12000l;
	long dataTimeOut=800l;
	long startTimeOut=7000l;

	protected  BacNetDevice(Address address, BasicDevice parentDevice) {
		super(address,parentDevice);
		init();
		deviceType=37;
	}	
	
	public BacNetDevice(File file,HashMap<String, String> paraMap) throws Exception {
		super(file,paraMap);
		init();
		// The parameter map is emptied once init has read it. The caller's map is the same object,
		// so it is emptied as well.
		paraMap.clear();
		paraMap=null;
		deviceType=37;
	}
	//*******************************
	@Override
	public int getMaxTimeOutErrors() {
		return 5;
	}	
	@Override
	public String getDeviceTypeName() {
		String ret=null;
		ret="BACnet";
		return ret;
	}
	@Override
	public boolean needDeviceAddress() {
		return false;
	}
	/**
	 * Returns null if construction fails; on success the device is added to list() before it is
	 * returned.
	 */
	public static BacNetDevice createDevice(Address address, BasicDevice parentDevice,String name) {
		BacNetDevice d=null;
		try {
			d=new BacNetDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}	
	@Override
	public boolean isDirectable() {
		return false;
	}
	@Override
	public boolean isModemable() {
		return false;
	}
	@Override
	public boolean isTCPable() {
		return true;
	}
	//*******************************
	
	public long getDeviceTime() {
		return deviceTime;
	}
	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}
	
	/**
	 * daten in neue Datei schreiben
	 * @param fileName
	 * @param data
	 */
	public void write(String fileName,byte[] data) {
		try {
			// Any existing file is overwritten, and errors are printed rather than passed on.
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(data);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * suche die Struktur in der Protokolldatei
	 */
	@Override
	public void init() {
		super.init();
		serialNr= getParaString("SerialNr");
		maxTimeOut=getParaLong("maxTimeOut",12000l);
		dataTimeOut=getParaLong("dataTimeOut",1500l);
		startTimeOut=getParaLong("startTimeOut",5000l);
		{
			int i=1;
			String channelPara=null;
			BacNetRemoteDevice bacNetRemoteDevice=null;
			// Existing remotes are dropped first, so calling init again does not duplicate them.
			bacNetRemoteDevices().clear();
			// Keys are read from Remote_1 upwards, and reading stops at the first missing or empty
			// one, so with Remote_1 and Remote_3 only Remote_1 is loaded.
			do {
				channelPara=getParaString("Remote_"+i);
				if (channelPara!=null&&channelPara.length()>0){
					bacNetRemoteDevice=new BacNetRemoteDevice(this,channelPara);
					bacNetRemoteDevices().add(bacNetRemoteDevice);
				}
				else
					channelPara=null;
				i++;
			} while (channelPara!=null);
		}
	}
	
	/**
	 * speichere Protokolldaten
	 */
	@Override
	public synchronized void save() throws Exception {
		// A blank name throws even for a deleted device, because it is checked before isDeleted.
		if (getName()==null||getName().trim().length()==0)
			throw (new Exception("Name is null"));
		if (isDeleted)
			return;
		OutputStreamWriter f=null;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			FileOutputStream fo = new FileOutputStream(getTempFile());
			f=new OutputStreamWriter(fo,encoder);
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("SerialNr",nvl(serialNr));
			map.put("maxTimeOut",maxTimeOut);
			map.put("dataTimeOut",dataTimeOut);
			map.put("startTimeOut",startTimeOut);
			{
				int i=0;
				// Keys are renumbered from 1 in list order; each remote's own index travels inside
				// its parameter text.
				for (BacNetRemoteDevice r : bacNetRemoteDevices()) {
					i++;
					map.put("Remote_"+i,r.getChannelPara());
				}
			}
			super.save(f,map);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (f!=null)
				f.close();
		}
		try {
			// The device file is replaced only if the temporary file has content, so an empty
			// write leaves the previous file in place.
			if (getTempFile().exists() &&getTempFile().length()>0) {
				if (getFile().exists())
					getFile().delete();
				getTempFile().renameTo(getFile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	/**
	 * Anruf empfangen, wird ignoriert
	 */
	@Override
	public void ringReceived() {
	}	
	/**
	 * @return Returns the serialNr.
	 */
	public String getSerialNr() {
		return serialNr;
	}
	/**
	 * @param serialNr The serialNr to set.
	 */
	public void setSerialNr(String serialNr) {
		this.serialNr = serialNr;
	}
	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public long getMaxTimeOut() {
		return maxTimeOut;
	}
	public void setMaxTimeOut(long maxTimeOut) {
		// This setter and the two below ignore zero or negative values and keep the current
		// timeout.
		if (maxTimeOut>0)
			this.maxTimeOut = maxTimeOut;
	}
	public long getDataTimeOut() {
		return dataTimeOut;
	}
	public void setDataTimeOut(long dataTimeOut) {
		if (dataTimeOut>0)
			this.dataTimeOut = dataTimeOut;
	}
	public long getStartTimeOut() {
		return startTimeOut;
	}
	public void setStartTimeOut(long startTimeOut) {
		if (startTimeOut>0)
			this.startTimeOut = startTimeOut;
	}
	/**
	 * daten  holen
	 * @return bacNetRemoteDevice
	 */
	public ArrayList<BacNetRemoteDevice> bacNetRemoteDevices() {
		// Recreates the list if it was set to null, so callers always receive a list.
		if (bacNetRemoteDeviceList==null)
			bacNetRemoteDeviceList = new ArrayList<BacNetRemoteDevice>();
		return bacNetRemoteDeviceList;
	}	
	public void addBacNetRemoteDevice(BacNetRemoteDevice bacNetRemoteDevice) {
		boolean ok=true;
		// A remote whose instance number is already present is ignored, not merged.
		for (BacNetRemoteDevice r : bacNetRemoteDevices()) {
			if (r.getInstanceNumber()==bacNetRemoteDevice.getInstanceNumber()) {
				ok=false;
				break;
			}
		}
		if (ok) {
			// The new index is one above the largest in use: an empty list gives 0, and indexes 0
			// and 4 give 5.
			int maxIndex=-1;
			for (BacNetRemoteDevice r : bacNetRemoteDevices()) {
				if (r.getIndex()>maxIndex)
					maxIndex=r.getIndex();
			}
			bacNetRemoteDevice.setIndex(maxIndex+1);
			bacNetRemoteDevices().add(bacNetRemoteDevice);
		}
	}
	//********************************************************************************************
	LocalDevice localDevice=null;
	public LocalDevice getLocalDevice() {
		return localDevice;
	}
	public void setLocalDevice(LocalDevice localDevice) {
		this.localDevice = localDevice;
	}
	// ***********************************************************************	
	/**
	 * TCP-Adresse, Standard ist alle Schnittstellen auf dem BACnet-Port
	 * @return String ip:port
	 */
	@Override
	public String getTCPAddress() {
		// Without a stored value containing a dot, all interfaces on port 47808 are used.
		if (tcpAddress==null||tcpAddress.indexOf(".")<0)
			tcpAddress= "0.0.0.0:47808";
		return tcpAddress;
	}
	/**
	 * ist der eingang nicht geöffnet? 
	 * @return boolean
	 */
	@Override
	public boolean isClosed() {
		// Counts as open only while a local device exists and reports itself initialized.
		if (localDevice!=null&&localDevice.isInitialized())
			return false;
		else
			return true;
	}
	/**
	 * start the local BACnet device, retrying the initialization
	 * @return int;
	 */
	@Override
	public int open(PortOwner opener) {
		// The result is 10 in every case; whether initialization succeeded shows through isClosed.
		int ret=10;
		String ip=getTCPAddress();
		int port=47808;
		// The port follows the first colon; if it does not parse, the default 47808 is used.
		int pos=ip.indexOf(":");
		if (pos>0)
			try {
				port=Integer.parseInt(ip.substring(pos+1).trim());
				ip=ip.substring(0,pos);
			} catch (Exception e) {
				port=47808;
				e.printStackTrace();
			}
		IpNetwork network = new IpNetwork("255.255.255.255", port,ip,1);
		// A new LocalDevice is created on each call and replaces any earlier one.
		localDevice = new LocalDevice(123, new Transport(network));
		boolean ok=false;
		int count=0;
		// Initialization is tried up to six times, one second apart: the first attempt, then five
		// retries while count runs from 0 to 4.
		do {
			try {
				localDevice.initialize();
				ok=true;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		while (!ok&&count++<5);
		return ret;
	}
	/**
	 * stop the local BACnet device
	 */
	@Override
	public void close(PortOwner portOwner) {
		// Does nothing if open was never called.
		if (this.localDevice!=null)
		this.localDevice.terminate();
	}
}
