package torronex.Device.BacNet;

import torronex.Tools.MyTokenizer;

/**
 * One value of a remote BACnet device. It is stored as "name#index#unit#isLogged".
 */
public class BacNetChannel {

	String name=null;
	long time=0;
	double value;
	int index=0;
	String channelPara=null;
	BacNetRemoteDevice device=null;
	String unit=null;
	int bacNetType=0;
	boolean isLogged=false;

	public BacNetChannel(BacNetRemoteDevice device) {
		this.device=device;
	}		
	public BacNetChannel(BacNetRemoteDevice device, String channelPara) {
		this.device=device;
		this.channelPara=channelPara;
		init();
	}		
	public BacNetChannel(BacNetRemoteDevice device,int index, String name,  long time, double value, String unit) {
		this.device=device;
		this.name=name;
		this.index=index;
		this.value=value;
		this.time=time;
		this.unit=unit;
	}		
	public BacNetRemoteDevice getBacNetRemoteDevice() {
		return device;
	}

	public void init()  {
		MyTokenizer t = new MyTokenizer(this.channelPara,"#");
		this.name=t.get(0);
		this.index=t.getInt(1);
		this.unit=t.get(2);
		// If the logged flag cannot be read, isLogged keeps its earlier value (false for a new
		// channel).
		try {
			isLogged=t.getBoolean(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getChannelPara()  {
		// Must keep the token order that init reads: name 0, index 1, unit 2, logged 3.
		String ret=getName() + "#"+ index + "#"+unit+"#"+isLogged;
		return ret;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index The index to set.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return Returns the time.
	 */
	public long getTime() {
		return time;
	}
	/**
	 * @param time The time to set.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return Returns the value.
	 */
	public double getValue() {
		return value;
	}
	/**
	 * @param value The value to set.
	 */
	public void setValue(double value) {
		this.value = value;
	}
	/**
	 * @return Returns the unit.
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * @param unit The unit to set.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public boolean compareIndex(int index) {
		boolean ret=false;
		if (index==getIndex())
			ret=true;
		return ret;
	}
	public int getChannelNr() {
		// For example, device index 2 and channel index 4 give 2005. Numbers stay apart between
		// devices only while the channel index is below 999.
		return device.getIndex()*1000+index+1;
	}
	/**
	 * @return the isLogged
	 */
	public boolean isLogged() {
		return isLogged;
	}
	/**
	 * @param isLogged the isLogged to set
	 */
	public void setLogged(boolean isLogged) {
		this.isLogged = isLogged;
	}
}
