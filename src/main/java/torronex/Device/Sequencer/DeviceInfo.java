/*
 * Describes a device's modem type, state and three extension modules (relay, input, analog). The
 * constructor keeps each raw extension word and also splits it into a type and a count using
 * BitTool.getChars. The getters expose these parts, and getModem, getExtern and getExternHEX turn
 * them into display text.
 */
package torronex.Device.Sequencer;

import torronex.Device.Common.BitTool;

public class DeviceInfo {

	public static final int TYPE_ANALOG = 1;
	public static final int TYPE_ISDN = 2;
	public static final int TYPE_GSM = 3;
	public static final int TYPE_ETHERNET = 4;
	public static final int TYPE_NONE = 0;

	public static final int EXT_TYPE_NONE = 0;
	public static final int EXT_TYPE_RELAIS_MODUL = 1;
	public static final int EXT_TYPE_INPUT_MODUL = 2;
	public static final int EXT_TYPE_ANALOG_MODUL = 3;
	public static final int STATE_OK=0;
	public static final int STATE_ERROR_PIN=1;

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

	public DeviceInfo(int modemType, int stateInfo, int extentions1,
			int extentions2, int extentions3) {
		this.modemType = modemType;
		this.stateInfo = stateInfo;
		this.extentionsRelais = extentions1;
		this.extentionsInput = extentions2;
		this.extentionsAnalog = extentions3;

		// Element 0 of getChars becomes the type and element 1 the count. The same split is used
		// for all three words.
		char[] e1 = BitTool.getChars(extentions1);
		extentionsRelaisType = e1[0];
		extentionsRelaisCount = e1[1];

		char[] e2 = BitTool.getChars(extentions2);
		extentionsInputType = e2[0];
		extentionsInputCount = e2[1];

		char[] e3 = BitTool.getChars(extentions3);
		extentionsAnalogType = e3[0];
		extentionsAnalogCount = e3[1];

	}

	public int getModemType() {
		return modemType;
	}

	public void setModemType(int modemType) {
		this.modemType = modemType;
	}

	public String getModem() {
		String ret = "";
		// Any value outside 0..4 leaves the text empty.
		switch (modemType) {
		case 0:
			ret = "-";
			break;
		case 1:
			ret = "Analog";
			break;
		case 2:
			ret = "ISDN";
			break;
		case 3:
			ret = "GSM";
			break;
		case 4:
			ret = "Ethernet";
			break;
		}
		return ret;
	}

	public String getExternHEX(int index) {
		// Index 0 is relay, 1 is input and 2 is analog, the same order used by getExtern. Any
		// other index gives "".
		String ret = "";
		if (index == 0) {
			ret = BitTool.getHex(extentionsRelais);
		} else if (index == 1) {
			ret = BitTool.getHex(extentionsInput);
		} else if (index == 2) {
			ret = BitTool.getHex(extentionsAnalog);
		}
		return ret;
	}

	public String getExtern(int index) {
		String ret = "";
		if (index == 0) {
			// Shows the count part of the word, not its type.
			ret = "Relais " + extentionsRelaisCount;
		} else if (index == 1) {
			ret = "Eing\u00e4nge " + extentionsInputCount;
		} else if (index == 2) {
			ret = "Analog " + extentionsAnalogCount;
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
