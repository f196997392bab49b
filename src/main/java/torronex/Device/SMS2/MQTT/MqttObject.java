/*
 * Holds the MQTT connection settings of an SMS2 device and converts them between three forms. The
 * first is a JSON string, through getFromJSON and getJSON, which pass the password through
 * Toolbox.decrypt and Toolbox.crypt. The second is the fixed 462-byte frame that getData builds
 * for writing. The third is the device reply read by init, which uses the same field layout and
 * then appends modem info and an IP address. In both binary forms, numbers take one byte each,
 * texts take fixed 64-byte slots, and the port is five characters of decimal text. main
 * round-trips sample values through getData and init.
 */
package torronex.Device.SMS2.MQTT;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.Common.DevicePara;
import torronex.Tools.Toolbox;

import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;

public class MqttObject {
	int rat=0;
	int ipVersion=0;
	String apn="";
	String broker="";
	int port=0;
	String clientID="";
	String user="";
	String password="";
	String publishTopic="";
	String subsribeTopic="";
	int qos=0;
	int retain=0;
	//response	
	String modemInfo="";
	String ipAddress="";
	
	public static MqttObject getFromJSON(String json)
	{
		MqttObject ret=new MqttObject();
		try
		{
			if(json!=null && json.length()>0)
			{
				JSONTokener t=new JSONTokener(json);
				// An exception at any step, such as a missing key or a non-object value, is
				// caught. Fields set before it keep their values and the rest keep their defaults,
				// so the caller always gets an object back.
				JSONObject o=(JSONObject)t.nextValue();
			    int rat=o.getInt("rat");
			    ret.setRat(rat);
			    int ipVersion=o.getInt("ipversion");
			    ret.setIpVersion(ipVersion);
			    String apn=o.getString("apn");
			    ret.setApn(apn);
			    String broker=o.getString("broker");
			    ret.setBroker(broker);
			    int port=o.getInt("port");
			    ret.setPort(port);
			    String clientID=o.getString("clientid");
			    ret.setClientID(clientID);
			    String user=o.getString("user");
			    ret.setUser(user);
			    String password=o.getString("password");
			    // The password is held decrypted in memory; getJSON encrypts it again, so JSON
			    // round trips stay symmetric.
			    password=Toolbox.decrypt(password);
			    ret.setPassword(password);
			    String publishTopic=o.getString("publishtopic");
			    ret.setPublishTopic(publishTopic);
			    String subsribeTopic=o.getString("subsribetopic");
			    ret.setSubsribeTopic(subsribeTopic);
			    int qos=o.getInt("qos");
			    ret.setQos(qos);
			    int retain=o.getInt("retain");
			    ret.setRetain(retain);
			    String modemInfo=o.getString("modeminfo");
			    ret.setModemInfo(modemInfo);
			    String ipAddress=o.getString("ipaddress");
			    ret.setIpAddress(ipAddress);
			}
		}catch(Exception e){e.printStackTrace();}
		return ret;
	}
	
	/**
	 * The keys must stay identical to those read in getFromJSON, or values are lost on the way
	 * back.
	 */
	public String getJSON()
	{
		JSONObject o=new JSONObject();
		try
		{
		   o.put("rat",rat);
		   o.put("ipversion",ipVersion);
		   o.put("apn",apn);
		   o.put("broker",broker);
		   o.put("port",port);
		   o.put("clientid",clientID);
		   o.put("user",user);
		   o.put("password",Toolbox.crypt(password));
		   o.put("publishtopic",publishTopic);
		   o.put("subsribetopic",subsribeTopic);
		   o.put("qos",qos);
		   o.put("retain",retain);
		   o.put("modeminfo",modemInfo);
		   o.put("ipaddress",ipAddress);
		}catch(Exception e){e.printStackTrace();}
		return o.toString();
	}
	public int getRat() {
		return rat;
	}
	public void setRat(int rat) {
		this.rat = rat;
	}
	public int getIpVersion() {
		return ipVersion;
	}
	public void setIpVersion(int ipVersion) {
		this.ipVersion = ipVersion;
	}
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public String getBroker() {
		return broker;
	}
	public void setBroker(String broker) {
		this.broker = broker;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getClientID() {
		return clientID;
	}
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPublishTopic() {
		return publishTopic;
	}
	public void setPublishTopic(String publishTopic) {
		this.publishTopic = publishTopic;
	}
	public String getSubsribeTopic() {
		return subsribeTopic;
	}
	public void setSubsribeTopic(String subsribeTopic) {
		this.subsribeTopic = subsribeTopic;
	}
	public int getQos() {
		return qos;
	}
	public void setQos(int qos) {
		this.qos = qos;
	}
	public int getRetain() {
		return retain;
	}
	public void setRetain(int retain) {
		this.retain = retain;
	}
	public byte[] getData()
	{
	 	// Size trace: header bytes 0-1, rat 2, ipVersion 3, apn 4-67, broker 68-131, port 132-136,
	 	// clientID 137-200, user 201-264, password 265-328, publishTopic 329-392, subscribe topic
	 	// 393-456, qos 457, retain 458, CRC 459-460, closing byte 461; total 462.
	 	byte[] ret=new byte[462];
	 	DevicePara para=new DevicePara(ret);
	 	para.setByte(1,(char)4);
	 	int i=2;
	 	para.setByte(i,(char)rat);
	 	i++;
	 	para.setByte(i,(char)ipVersion);
	 	i++;
	 	para.setStringAbs(i,apn);
	 	i+=64;
	 	para.setStringAbs(i, broker);
	 	i+=64;
	 	// Written as decimal text, e.g. 1883 becomes "1883"; init reads it back with getInt, which
	 	// trims the text.
	 	para.setStringAbs(i, "" + port);
	 	i+=5;
	 	para.setStringAbs(i, clientID);
	 	i+=64;
	 	para.setStringAbs(i, user);
	 	i+=64;
	 	para.setStringAbs(i, password);
	 	i+=64;
	 	para.setStringAbs(i, publishTopic);
	 	i+=64;
	 	para.setStringAbs(i, subsribeTopic);
	 	i+=64;
	 	para.setByte(i, (char)qos);
	 	i++;
	 	para.setByte(i, (char)retain);
	 	// Framed like every frame of the device link: 0x02 first, the firmware CRC in the two
	 	// bytes before the closing 0x03.
	 	para.setByte(0, (char)0x02);
	 	para.setByte(ret.length-1, (char)0x03);
	 	// The CRC is computed over the finished frame while bytes 459-460 are still zero, then
	 	// copied into them.
	 	System.arraycopy(CRCCalculator.getCRC_FW(ret), 0, ret, ret.length-3, 2);
	 	return para.getData();
	}
	/**
	 * Returns 0 for null, blank or non-numeric text; e.g. " 1883 " gives 1883 and "abc" gives 0.
	 */
	public int getInt(String t)
	{
		int ret=0;
		try
		{
			if(t!=null)
			{
				t=t.trim();
				if(t.length()>0)
					ret=Integer.parseInt(t);
			}
		}catch(Exception e){e.printStackTrace();}
		return ret;
	}
	public boolean init(byte[] data) 
	{
		DevicePara para=new DevicePara(data);
		BitTool.show(data);
		// When the CRC fails, no field is changed and false is returned.
		if(para.checkCRC_FW())
		{
	 		int i=2;
	 		this.rat=para.getByteAsChar(i);
		 	i++;
	 		this.ipVersion=para.getByteAsChar(i);
		 	i++;
	 		this.apn=para.getStringAbs(i, 64);
		 	i+=64;
	 		this.broker=para.getStringAbs(i, 64);
		 	i+=64;
	 		this.port=getInt(para.getStringAbs(i, 5)); 
		 	i+=5;
	 		this.clientID=para.getStringAbs(i, 64);
		 	i+=64;
	 		this.user=para.getStringAbs(i, 64);
		 	i+=64;
	 		this.password=para.getStringAbs(i, 64);
		 	i+=64;
	 		this.publishTopic=para.getStringAbs(i, 64);
	 		i+=64;
	 		this.subsribeTopic=para.getStringAbs(i, 64);
	 		i+=64;
	 		this.qos=para.getByteAsChar(i);
	 		i++;
	 		this.retain=para.getByteAsChar(i);
	 		i++; 
	 		// The reply-only fields follow retain: modemInfo at 459-522 and ipAddress at 523-554.
	 		this.modemInfo=para.getStringAbs(i, 64); 
	   		i+=64;
	  		this.ipAddress=para.getStringAbs(i, 32); 
	   		i+=32;
	   		return true;
		}
		return false;
	}
	
	
	public String getModemInfo() {
		return modemInfo;
	}

	public void setModemInfo(String modemInfo) {
		this.modemInfo = modemInfo;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Manual check: encodes sample settings, decodes them into a second object and prints each
	 * field to compare.
	 */
	public static void main(String[] args)
	{
		Debug.init();
		try
		{
			MqttObject m=new MqttObject();
			m.setRat(1);
			m.setIpVersion(2);
			m.setApn("apn");
			m.setBroker("broker");
			m.setPort(3);
			m.setClientID("clientid");
			m.setUser("user");
			m.setPassword("password");
			m.setPublishTopic("publishTopic");
			m.setSubsribeTopic("subsribeTopic");
			m.setQos(4);
			m.setRetain(5);
			byte[] data=m.getData();
			BitTool.show(data);
			MqttObject r=new MqttObject();
			r.init(data);
			Debug.p("rat:"+r.getRat());
			Debug.p("ipversion:"+r.getIpVersion());
			Debug.p("APN:"+r.getApn());
			Debug.p("Broker:"+r.getBroker());
			Debug.p("Port:"+r.getPort());
			Debug.p("ClientID:"+r.getClientID());
			Debug.p("User:"+r.getUser());
			Debug.p("Password:"+r.getPassword());
			Debug.p("PublishTopic:"+r.getPublishTopic());
			Debug.p("SubsribeTopic:"+r.getSubsribeTopic());
			Debug.p("Qou:"+r.getQos());
			Debug.p("Retain:"+r.getRetain());
		}catch(Exception e){e.printStackTrace();}
	}
}
