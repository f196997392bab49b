/*
 * Holds the names, on/off states, present count and configuration of twelve relays for one EABox2
 * device. init loads and trims the names from the device parameters. writeMap exports the present
 * count, configuration and names under RI_ keys. The indexed setters report through
 * DataChanged.isDirty whether the new value differs, then store it.
 */
package torronex.Device.EABox2;

import torronex.Gui.Device.EABox2.DataChanged;

import java.io.IOException;
import java.util.HashMap;

public class RelaisValue
{
	public static final int STATE_MAX_VALUE = 8;
  EABox2Device device = null;

  String[] relaisName = new String[12]; //Symbolischer Name

  boolean[] onOff = new boolean[12]; //Status false = off, true = on

  /**
   * Starts at -1 until setRelaisPresent is called.
   */
  int relaisPresent = -1;

  int relaisKonfig = 0;

  int deviceAddress = 0;
  boolean readed = false;
  DataChanged changed = new DataChanged();  

  public RelaisValue(EABox2Device device)
  {
    this.device = device;
  }

  protected void init()
  {
    for (int i = 0; i < relaisName.length; i++)
    {
      // Keys run from RI_Name_0 to RI_Name_11 with a 1-based default, so relay 0 falls back to
      // "Kanal 1"; a null result is left as null.
      relaisName[i] = device.getParaString("RI_Name_" + i,"Kanal " + (i+1)); 
			if( relaisName[i] != null )
      	relaisName[i] = relaisName[i].trim();
      onOff[i] = false;
    }
  }
  
  public void writeMap(HashMap<String,Object> map) throws IOException 
{
  map.put("RI_Present",relaisPresent);
  map.put("RI_Konfig",relaisKonfig);
  for (int i = 0; i < relaisName.length; i++)
    map.put("RI_Name_" + i, device.nvl(relaisName[i]));
  }
  
  public EABox2Device getDevice()
  {
    return device;
  }

  public void setDevice(EABox2Device device)
  {
    this.device = device;
  }

  public String[] getRelaisName()
  {
    return relaisName;
  }

  public void setRelaisName(String[] relaisName)
  {
    // Replaces the array reference, so later indexed writes change the caller's array.
    this.relaisName = relaisName;
  }

	public boolean setRelaisName(int index ,String relaisName)
	{
		// A null name throws here; the trimmed name is what isDirty compares and what is stored.
		relaisName = relaisName.trim();
		boolean ret = changed.isDirty(this.relaisName[index], relaisName);
		this.relaisName[index] = relaisName;
		return ret;
	}
  public boolean[] getOnOff()
  {
    return onOff;
  }

  public void setOnOff(boolean[] value)
  {
    this.onOff = value;
  }

  public boolean setOnOff(int index, boolean value)
  {
    // Returns the isDirty result for the old and new state; an index outside 0 to 11 throws.
    boolean ret = changed.isDirty( onOff[index], value);
    this.onOff[index] = value;
    return ret;
  }

  public int getDeviceAddress()
  {
    return deviceAddress;
  }

  public void setDeviceAddress(int deviceAddress)
  {
     this.deviceAddress = deviceAddress;
  }

  public boolean isReaded()
  {
    return readed;
  }

  public void setReaded(boolean readed)
  {
    this.readed = readed;
  }
  public int getRelaisPresent()
  {
    return relaisPresent;
  }

  public void setRelaisPresent(int relaisPresent)
  {
    this.relaisPresent = relaisPresent;
  }
	public int getRelaisKonfig()
	{
		return relaisKonfig;
	}

	public boolean setRelaisKonfig(int relaisKonfig)
	{
		boolean ret = changed.isDirty( Integer.valueOf(this.relaisKonfig), Integer.valueOf(relaisKonfig));
		this.relaisKonfig = relaisKonfig;
		return ret;
	}
}
