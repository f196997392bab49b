/*
 * Describes a device's hardware: a modem type code, a state code, and one packed int each for the
 * relay, input and analog extensions. The constructor splits each packed int with BitTool.getChars
 * into a type (element 0) and a count (element 1); after construction only the modem type and the
 * state can be changed. The string getters turn these codes into display text, taking the relay
 * and input labels from the input panel's resource bundle.
 */
package torronex.Device.MSL3;

import torronex.Device.Common.BitTool;
import torronex.Gui.Device.MSL3.MSL3InputPanel;

import java.util.ResourceBundle;

public class DeviceInfo {

	/**
	 * Shared with MSL3InputPanel, so the first use of this class also initialises that panel
	 * class.
	 */
	static ResourceBundle res = MSL3InputPanel.res;

  public static final int TYPE_ANALOG = 1;
  public static final int TYPE_ISDN = 2;
  public static final int TYPE_GSM = 3;
  public static final int TYPE_ETHERNET = 4;
  public static final int TYPE_NONE = 0;

  public static final int EXT_TYPE_NONE = 0;
  public static final int EXT_TYPE_RELAIS_MODUL = 1;
  public static final int EXT_TYPE_INPUT_MODUL = 2;
  public static final int EXT_TYPE_ANALOG_MODUL = 3;

  public static final int STATE_OK = 0;
  public static final int STATE_ERROR_PIN = 1;


  private int modemType = 0;
  private int stateInfo = 0;

  private int extentionsRelais = 0;
  private int extentionsInput = 0;
  private int extentionsAnalog = 0;

  private int extentionsRelaisType = 0;
  private int extentionsInputType = 0;
  private int extentionsAnalogType = 0;

  private int extentionsRelaisCount = 0;
  private int extentionsInputCount = 0;
  private int extentionsAnalogCount = 0;

  boolean hwUhrFehler = false;
  boolean extRelaisFehler = false;
  boolean spiFehler = false;



  public DeviceInfo(int modemType, int stateInfo, int extentions1, int extentions2, int extentions3) {
    this.modemType = modemType;
    this.stateInfo = stateInfo;
    this.extentionsRelais = extentions1;
    this.extentionsInput = extentions2;
    this.extentionsAnalog = extentions3;

    // The raw ints stay available through getExternHEX, while type and count are kept separately.
    char[] e = BitTool.getChars(extentions1);
    this.extentionsRelaisType = e[0];
    this.extentionsRelaisCount = e[1];

    e = BitTool.getChars(extentions2);
    this.extentionsInputType = e[0];
    this.extentionsInputCount = e[1];

    e = BitTool.getChars(extentions3);
    this.extentionsAnalogType = e[0];
    this.extentionsAnalogCount = e[1];

  }


  public int getModemType() {
	return modemType;
}


public void setModemType(int modemType) {
	this.modemType = modemType;
}


/**
 * Returns the empty string for any code outside the five TYPE constants.
 */
public String getModem() {
    String ret = "";
    switch (this.modemType) {
    	case TYPE_NONE: ret = "-"; break;
    	case TYPE_ANALOG: ret = "Analog"; break;
    	case TYPE_ISDN: ret = "ISDN"; break;
    	case TYPE_GSM: ret = "GSM"; break;
    	case TYPE_ETHERNET: ret = "Ethernet"; break;
    }
    return ret;
  }

  /**
   * Index 0 is relay, 1 is input and 2 is analog; any other index returns "".
   */
  public String getExternHEX(int index) {
    String ret = "";
    if (index == 0) {
    	ret = BitTool.getHex(this.extentionsRelais);
    }
    else if (index == 1) {
    	ret = BitTool.getHex(this.extentionsInput);
    }
    else if (index == 2) {
    	ret = BitTool.getHex(this.extentionsAnalog);
    }
    return ret;
  }


  /**
   * Uses the same index order as getExternHEX. The analog label is fixed text rather than a bundle
   * lookup; e.g. a relay count of 4 gives the bundle's "relais" text followed by " 4".
   */
  public String getExtern(int index) {
    String ret = "";
    if (index == 0) {
    	ret = res.getString("relais")+" "+this.extentionsRelaisCount;
    }
    else if (index == 1) {
    	ret = res.getString("eingaenge")+" "+this.extentionsInputCount;
    }
    else if (index == 2) {
    	ret = "Analog "+this.extentionsAnalogCount;
    }
    return ret;
  }



  public int getStateInfo() {
	return stateInfo;
}


public void setStateInfo(int stateInfo) {
	this.stateInfo = stateInfo;
}


public int getExtentionsRelaisType() {
	return extentionsRelaisType;
}


public int getExtentionsInputType() {
	return extentionsInputType;
}


public int getExtentionsAnalogType() {
	return extentionsAnalogType;
}


public int getExtentionsRelaisCount() {
	return extentionsRelaisCount;
}


public int getExtentionsInputCount() {
	return extentionsInputCount;
}


public int getExtentionsAnalogCount() {
	return extentionsAnalogCount;
}


}
