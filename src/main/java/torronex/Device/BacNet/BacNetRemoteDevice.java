/*
 * Represents one remote BACnet device and its channels, stored as text of the form
 * index#instance#address. That is followed by ';' and one name#index#unit#logged entry per
 * channel. init parses this text and creates a BacNetChannel for each non-empty entry, and
 * getChannelPara writes the same form back, so the two round-trip through BacNetDevice's Remote_
 * parameters. Channels are kept in insertion order, and name lookups ignore case.
 */
package torronex.Device.BacNet;

import torronex.Tools.MyTokenizer;

import java.util.ArrayList;

public class BacNetRemoteDevice {
	BacNetDevice bacNetDevice=null;
	int index=0;
	int instanceNumber=0;
	String address=null;
    ArrayList<BacNetChannel> bacNetChannel = new ArrayList<BacNetChannel>();
	
	String paraText=null;
	public BacNetRemoteDevice(BacNetDevice bacNetDevice, int instanceNumber, String address) {
		this.bacNetDevice=bacNetDevice;
		this.instanceNumber=instanceNumber;
		this.address=address;
	}
	public BacNetRemoteDevice(BacNetDevice device, String paraText) {
		this.bacNetDevice=device;
		this.paraText=paraText;
		init();
	}
	/**
	 * analyse paraText
	 */
	public void init() {
		BacNetChannel bacNetChannel=null;
		MyTokenizer t1 = new MyTokenizer(paraText,";");
		String devicePara = t1.get(0);
		MyTokenizer t = new MyTokenizer(devicePara,"#");
		index=t.getInt(0);
		instanceNumber=t.getInt(1);
		address=t.get(2);
		
		String channelPara=null;
		// Entry 0 is the device part, so channels start at 1; empty entries such as those from
		// ";;" are skipped.
		for (int i = 1; i < t1.values().size(); ++i) {
			channelPara=t1.get(i);
			if (channelPara!=null&&channelPara.length()>0) {
				bacNetChannel=new BacNetChannel(this,channelPara);
				this.bacNetChannels().add(bacNetChannel);
			}
		}
	}
	
	/**
	 * @return Returns the bacNetDevice.
	 */
	public BacNetDevice getBacNetDevice() {
		return bacNetDevice;
	}
	/**
	 * @param bacNetDevice The bacNetDevice to set.
	 */
	public void setBacNetDevice(BacNetDevice bacNetDevice) {
		this.bacNetDevice = bacNetDevice;
	}
	/**
	 * @return Returns the instanceNumber.
	 */
	public int getInstanceNumber() {
		return instanceNumber;
	}
	/**
	 * @param instanceNumber The instanceNumber to set.
	 */
	public void setInstanceNumber(int instanceNumber) {
		this.instanceNumber = instanceNumber;
	}
	/**
	 * @return Returns the address.
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address The address to set.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * daten  holen
	 * @return bacNetChannels
	 */
	public ArrayList<BacNetChannel> bacNetChannels() {
		return bacNetChannel;
	}	
	/**
	 * daten hinzufügen
	 * @param time
	 * @param value
	 */
	public void addBacNetChannel(String name, long time, double value,int index, String unit) {
		// Every channel with the same name (ignoring case) and index is updated; a new channel is
		// appended only when none matches.
		boolean ok=true;
		for (BacNetChannel c : bacNetChannels()) {
			if (c.getName().equalsIgnoreCase(name)&&c.getIndex()==index) {
				c.setValue(value);
				c.setTime(time);
				c.setUnit(unit);
				ok=false;
			}
		}
		if (ok) {
			BacNetChannel bacNetChannel=new BacNetChannel(this,index,name,time,value,unit);
			this.bacNetChannels().add(bacNetChannel);
		}
	}	
	/**
	 * daten logged zurückgeben
	 * @return bacNetChannels
	 */
	public ArrayList<BacNetChannel> bacNetLoggedChannel() {
		// A new list is returned on each call, so changing it does not alter the stored channels.
		ArrayList<BacNetChannel> l = new ArrayList<BacNetChannel> ();
		for (BacNetChannel c : bacNetChannels()) {
			if (c.isLogged())
				l.add(c);
		}
		return l;
	}	
	/**
	 * Matches by name only, ignoring case and index, and returns the first match or null.
	 */
	public BacNetChannel findBacNetChannel(String name) {
		BacNetChannel ret=null;
		for (BacNetChannel channel: bacNetChannel) {
			if (channel.getName().equalsIgnoreCase(name)) {
				ret=channel;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * @return device parameters followed by the parameters of each channel, separated by ';'
	 */
	public String getChannelPara() {
		String ret=index + "#"+instanceNumber+ "#"+address;
		for (BacNetChannel c : bacNetChannels()) {
			ret=ret+";"+c.getChannelPara();
		}
		return ret;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

}
