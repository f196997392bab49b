/*
 * Describes a device reached over TCP, whose channels are stored as numbered "Channel_n" parameter
 * strings. init turns those strings into OPCChannel objects and save writes them back in the same
 * numbering through a temp file. opcPaths browses the server's path tree with a reader thread, and
 * values/addValue keep a list of timed readings sorted by time.
 */
package torronex.Device.OPC;

import torronex.Address;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.OPC.Reader.OPCPathReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class OPCDevice extends BasicDevice implements DataChangeListener{

	static final public int CHANGE_CHANNEL=1;
	static final public int CHANGE_LP=2;
	
	int id=0;
	long maxTimeOut=12000;
	long dataTimeOut=800;
	long startTimeOut=7000;
	long updateTimeOut=500;
	ArrayList<OPCChannel> opcChannels=new ArrayList<OPCChannel>();
	int defaultPeriod=900;
	ArrayList <OPCValue> valueList=null;

	/**
	 * Sets the subtype before init runs; both constructors set device type 35 after init.
	 */
	protected OPCDevice(Address address, BasicDevice parentDevice,int subType) {
		super(address, parentDevice);
		setSubType(subType);
		init();
		deviceType=35;
	}
	
	/**
	 * Clears the caller's parameter map once init has consumed it.
	 */
	public OPCDevice(File file,HashMap <String,String> paraMap) throws Exception{
		super(file,paraMap);
		init();
		paraMap.clear();
		paraMap=null;
		deviceType=35;
	}

	public int getMaxTimeOutErrors() {
		return 5;
	}
	
	public long getMaxTimeOut(){
		return maxTimeOut;
	}
	/**
	 * Each timeout setter ignores zero or negative values and keeps the previous timeout.
	 */
	public void setMaxTimeOut(long maxTimeOut){
		if(maxTimeOut>0)this.maxTimeOut=maxTimeOut;
	}
	public long getDataTimeOut(){
		return dataTimeOut;
	}
	public void setDataTimeOut(long dataTimeOut){
		if(dataTimeOut>0)this.dataTimeOut=dataTimeOut;
	}
	public long getStartTimeOut(){
		return startTimeOut;
	}
	public void setStartTimeOut(long startTimeOut){
		if(startTimeOut>0)this.startTimeOut=startTimeOut;
	}
	public long getUpdateTimeOut(){
		return updateTimeOut;
	}
	public void setUpdateTimeOut(long updateTimeOut){
		if(updateTimeOut>0)this.updateTimeOut=updateTimeOut;
	}

	public String getDeviceTypeName() {
		String ret=null;
		ret="OPC";
		return ret;
	}

	public boolean needDeviceAddress() {
		return false;
	}

	/**
	 * Registers the new device in list(); if construction throws, the stack trace is printed and
	 * null is returned.
	 */
	public static OPCDevice createDevice(Address address, BasicDevice parentDevice,String name,int subType) {
		OPCDevice d=null;
		try{
			d=new OPCDevice(address,parentDevice,subType);
			d.setName(name);
			list().add(d);
		}
		catch(Exception ex){ex.printStackTrace();}
		return d;
	}

	public boolean isDirectable() {
		return false;
	}

	public boolean isModemable() {
		return false;
	}

	public boolean isTCPable() {
		return true;
	}

	public int getPortType() {
		return 3;
	}
	public void write(String fileName,byte [] data){
		try{
			FileOutputStream file=new FileOutputStream(fileName);
			file.write(data);
			file.close();
		}
		catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Reads Channel_1, Channel_2 and so on and stops at the first missing or empty entry. With
	 * entries 1, 2 and 4, only two channels are loaded.
	 */
	public void init() {
		super.init();
		String channelPara=null;
		int i=1;
		OPCChannel channel=null;
		opcChannels.clear();
		do{
			channelPara=getParaString("Channel_"+i);
			if(channelPara!=null && channelPara.length()>0){
				channel=new OPCChannel(this,channelPara);
				opcChannels.add(channel);
			}
			else channelPara=null;
			i++;
		}while(channelPara!=null);
	}

	/**
	 * Channels are numbered from 1 in list order, which is the numbering init reads. Removing a
	 * channel therefore renumbers the ones after it.
	 */
	synchronized public void save() throws Exception {
		if (isDeleted) return;
		OutputStreamWriter f = null;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			FileOutputStream fo = new FileOutputStream(getTempFile());
			f = new OutputStreamWriter(fo, encoder);
			HashMap<String,Object> map=new HashMap<String,Object>();
			int i=0;
			for(OPCChannel channel:opcChannels){
				i++;
				map.put("Channel_"+i,channel.getChannelPara());
			}
			super.save(f,map);
		}
		catch(Exception e){e.printStackTrace();throw e;}
		finally{
			if (f != null) f.close();
		}
		// Da die Temp Datei nun überschrieben wurde, kann diese einfach zur richtigen Datei umbenannt werden
		try
		{
			// The real file is replaced only when the temp file exists and is non-empty, so a
			// failed or empty write leaves the old file in place.
			if (getTempFile().exists() && getTempFile().length() > 0) {
				if (getFile().exists()) getFile().delete();
				getTempFile().renameTo(getFile());
			}
		}
		catch (Exception e) {e.printStackTrace();}
	}
		
	public void ringReceived() {
	}
	public ArrayList <OPCChannel>opcChannel(){
		return opcChannels;
	}
	public OPCChannel findOPCChannel(int channelNr){
		OPCChannel ret=null;
		for(OPCChannel channel:opcChannels){
			if(channel.getChannelNr()==channelNr){
				ret=channel;
				break;
			}
		}
		return ret;
	}
	public OPCChannel findOPCChannel(String path){
		OPCChannel ret=null;
		for(OPCChannel channel:opcChannels){
			if(channel.getPath().equalsIgnoreCase(path)){
				ret=channel;
				break;
			}
		}
		return ret;
	}
	public OPCChannel createOPCChannel(String path,String name,int channelNr,OPCDataType opcDataType){
		// The new channel gets medium type 1 from MyMedium.get, which may be null if no such
		// medium exists.
		OPCChannel channel=new OPCChannel(this);
		channel.setPath(path);
		channel.setName(name);
		channel.setChannelNr(channelNr);
		channel.setOPCDataType(opcDataType);
		channel.setMyMedium(MyMedium.get(1));
		opcChannels.add(channel);
		return channel;
	}
	public OPCChannel createOPCChannel(String path,String name,int channelNr,OPCDataType opcDataType,MyMedium medium){
		OPCChannel channel=new OPCChannel(this);
		channel.setPath(path);
		channel.setName(name);
		channel.setChannelNr(channelNr);
		channel.setOPCDataType(opcDataType);
		channel.setMyMedium(medium);
		opcChannels.add(channel);
		return channel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the defaultPeriod
	 */
	public int getDefaultPeriod() {
		return defaultPeriod;
	}
	/**
	 * @param defaultPeriod the defaultPeriod to set
	 */
	public void setDefaultPeriod(int defaultPeriod) {
		this.defaultPeriod = defaultPeriod;
	}

	public ArrayList<OPCPath> opcPaths() {
		// Starts from an empty root path. The reader thread fills its children, and after at most
		// 10 seconds of waiting the children found so far are returned.
		OPCPath root=new OPCPath(this,"","","");
		OPCPathReader r=new OPCPathReader(this,root);
		BasicReader.startReader(this, this, r);
		try {r.join(10000);} 
		catch (InterruptedException e) 
		{e.printStackTrace();}
		return root.childList();
	}

	/**
	 * Same as above but browses below the given path, so a caller can walk the tree one level at a
	 * time.
	 */
	public ArrayList<OPCPath> opcPaths(OPCPath root) {
		Debug.println("Root:"+root.getPath());
		OPCPathReader r=new OPCPathReader(this,root);
		BasicReader.startReader(this, this, r);
		try {r.join(10000);} 
		catch (InterruptedException e) 
		{e.printStackTrace();}
		return root.childList();
	}
	/**
	 * @return the valueList
	 */
	public ArrayList <OPCValue>values() {
		// Creates the list lazily and sorts it in place on every call.
		if(valueList==null)valueList=new ArrayList<OPCValue>();
		sortByTime(valueList);
		return valueList;
	}
	/**
	 * Static synchronized, so sorting locks on the class rather than on one device.
	 */
	public static synchronized void sortByTime(ArrayList <OPCValue> list) {
		Comparator<OPCValue>myComparator=new Comparator<OPCValue>() {
			public int compare(OPCValue o1, OPCValue o2) {
				int result=0;
				// The difference is divided by 1000 before comparing, so times less than a second
				// apart compare as equal. Because Collections.sort is stable, such entries keep
				// their insertion order.
				result=(int)((o1.getTime()-o2.getTime())/1000);
				return result;
		  }
		};
		Collections.sort(list,myComparator);
	}

	/**
	 * Goes through values(), so the list is sorted before the new value is appended at its end.
	 */
	public void addValue(long time, ArrayList<Double> values) {
		OPCValue v=new OPCValue(time,values);
		values().add(v);
	}
}
