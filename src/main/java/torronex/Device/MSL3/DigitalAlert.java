/*
 * Holds the alarm settings of the digital inputs. These are two state bitmasks and two mode
 * bitmasks, one pair for the device's own inputs and one for external inputs, plus per-input alert
 * text and on/off hysteresis arrays sized from the digital count. Bit n of a mask belongs to input
 * n, and a set mode bit inverts that input in the Real getters. init reads every value from "DA_"
 * parameters and writeMap writes them back under the same keys.
 */
package torronex.Device.MSL3;

import torronex.Debug;

import java.io.IOException;
import java.util.HashMap;

public class DigitalAlert {

	MSL3Device device = null;

	int inputState = 0;
	int mode = 0;
	int inputStateExtern = 0;
	int modeExtern = 0;
	String[] alertText = null;
	int[] hystOn = null;
	int[] hystOff = null;



	public DigitalAlert(MSL3Device device) {
		this.device = device;
		this.alertText = new String[device.getDigitalCount()];
		this.hystOn = new int[device.getDigitalCount()];
		this.hystOff = new int[device.getDigitalCount()];

	}

	/**
	 * Reads each mask as a single int, then reads the per-input values for each index below the
	 * digital count.
	 */
	public void init() {
		this.inputState = this.device.getParaInt("DA_InputState");
		this.inputStateExtern = this.device.getParaInt("DA_InputStateExtern");
		this.mode = this.device.getParaInt("DA_Mode");
		this.modeExtern= this.device.getParaInt("DA_ModeExtern");
		for (int i=0; i<this.alertText.length; i++) {
			this.alertText[i] = this.device.getParaString("DA_AlertText_"+i);
			this.hystOn[i] = this.device.getParaInt("DA_HystOn_"+i);
			this.hystOff[i] = this.device.getParaInt("DA_HystOff_"+i);
		}
	}


	/**
	 * The four masks are written as whole ints, followed by the per-input entries for each index
	 * of alertText.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		map.put("DA_InputState", this.inputState);
		map.put("DA_Mode", this.mode);
		map.put("DA_InputStateExtern", this.inputStateExtern);
		map.put("DA_ModeExtern", this.modeExtern);
		for (int i=0; i<this.alertText.length; i++) {
	      map.put("DA_AlertText_"+i, this.device.nvl(this.alertText[i]));
	      map.put("DA_HystOn_"+i, this.hystOn[i]);
	      map.put("DA_HystOff_"+i, this.hystOff[i]);
		}

	}


	public MSL3Device getDevice() {
		return device;
	}

	public void setDevice(MSL3Device device) {
		this.device = device;
	}

	/**
	 * Flips the raw state when the input's mode bit is set; e.g. inputState 0b0101 with mode
	 * 0b0001 gives false for input 0 and true for input 2.
	 */
	public boolean getInputStateReal(int index) {
		if (this.getMode(index)) {
			return !this.getInputState(index);
		}
		else {
			return this.getInputState(index);
		}
	}

	public boolean getInputState(int index) {
		boolean ret = false;
		ret =  (this.inputState & (1 << index)) > 0;
		return ret;
	}

	public int getInputState() {
		return this.inputState;
	}

	public void setInputState(int inputState) {
		this.inputState = inputState;
	}

	public int getMode() {
		return this.mode;
	}

	public boolean getMode(int index) {
		if ((this.mode & (1 << index)) > 0) {
		    return true;
		}
		else {
		   return false;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

    /**
     * Setting ORs in the bit; clearing ANDs with 255 ^ (1<<index). For index 2 that mask is 251,
     * which clears bit 2 and also any bit above 7.
     */
    public void setMode(int index, boolean flag) {
      int v = 0;
      if (flag) {
        v = (1<<index);
        this.mode = this.mode | v;
      } else {
        v = 255 ^ (1<<index);
        this.mode = this.mode & v;
      }
    }



	public boolean getInputStateExtern(int index) {
		boolean ret = false;
		ret =  (this.inputStateExtern & (1 << index)) > 0;
		return ret;
	}

	/**
	 * Same inversion as getInputStateReal, using the external state and mode masks.
	 */
	public boolean getInputStateExternReal(int index) {
		if (this.getModeExtern(index)) {
			return !this.getInputStateExtern(index);
		}
		else {
			return this.getInputStateExtern(index);
		}
	}

	public int getInputStateExtern() {
		return this.inputStateExtern;
	}

	public void setInputStateExtern(int inputStateExtern) {
		this.inputStateExtern = inputStateExtern;
	}

	public int getModeExtern() {
		return this.modeExtern;
	}

	public boolean getModeExtern(int index) {
		if ((this.modeExtern & (1 << index)) > 0) {
		    return true;
		}
		else {
		   return false;
		}
	}


	public void setModeExtern(int modeExtern) {
		this.modeExtern = modeExtern;
	}

    /**
     * Same bit handling as setMode(int, boolean), applied to modeExtern.
     */
    public void setModeExtern(int index, boolean flag) {
      int v = 0;
      if (flag) {
        v = (1<<index);
        this.modeExtern = this.modeExtern | v;
      } else {
        v = 255 ^ (1<<index);
        this.modeExtern = this.modeExtern & v;
      }
    }


    public String[] getAlertText() {
        return alertText;
    }

    public void setAlertText(String[] alertText) {
        this.alertText = alertText;
    }

    public void setAlertText(int index, String alertText) {
        this.alertText[index] = alertText;
    }

	public int[] getHystOn() {
		return hystOn;
	}

	public void setHystOn(int[] hystOn) {
		this.hystOn = hystOn;
	}

	public void setHystOn(int index, int hystOn) {
		this.hystOn[index] = hystOn;
	}

	public int[] getHystOff() {
		return hystOff;
	}

	public void setHystOff(int[] hystOff) {
		this.hystOff = hystOff;
	}

	public void setHystOff(int index, int hystOff) {
		this.hystOff[index] = hystOff;
	}

	/**
	 * Prints a fixed sample value to the debug output and uses no instance.
	 */
	public static void main(String[] args) {
		boolean ret = false;
		int x = 251;
		Debug.println("x:"+x+" ");
	}


}
