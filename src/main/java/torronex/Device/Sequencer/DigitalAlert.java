/*
 * Holds digital alert settings for four inputs. inputState and mode are bit masks with one bit per
 * input index. Alert text and on/off hysteresis are kept per input and loaded and stored under
 * "DA_" parameter keys by init and writeMap.
 */
package torronex.Device.Sequencer;

import torronex.Debug;

import java.io.IOException;
import java.util.HashMap;

public class DigitalAlert {

	SequencerDevice device = null;
	
	int inputState=0;
	int mode=0;
	String[] alertText=new String[4];
	int[] hystOn=new int[4];
	int[] hystOff=new int[4];
	
	public DigitalAlert(SequencerDevice device) {
		this.device = device;
	}

	public void init() {
		inputState=device.getParaInt("DA_InputState");
		mode=device.getParaInt("DA_Mode");
		for (int i = 0; i < alertText.length; i++) {
			alertText[i] = device.getParaString("DA_AlertText_" + i);
			hystOn[i] = device.getParaInt("DA_HystOn_" + i);
			hystOff[i] = device.getParaInt("DA_HystOff_" + i);
		}
	}
	public void writeMap(HashMap<String, Object> map) throws IOException {
		map.put("DA_InputState",inputState);
		map.put("DA_Mode",mode);
		for (int i = 0; i < alertText.length; i++) {
			map.put("DA_AlertText_" + i, device.nvl(alertText[i]));
			map.put("DA_HystOn_" + i, hystOn[i]);
			map.put("DA_HystOff_" + i, hystOff[i]);
		}
	}

	public SequencerDevice getDevice() {
		return device;
	}

	public void setDevice(SequencerDevice device) {
		this.device = device;
	}

	/**
	 * Example: inputState 5 (binary 101) gives true for indexes 0 and 2 and false for index 1.
	 */
	public boolean getInputState(int index) {
		boolean ret = false;
		ret = (inputState & (1 << index)) > 0;
		return ret;
	}
	public int getInputState() {
		return inputState;
	}

	public void setInputState(int inputState) {
		this.inputState = inputState;
	}
	public int getMode() {
		return mode;
	}
	/**
	 * Returns whether the mode bit at the given index is set.
	 */
	public boolean getMode(int index) {
		if((mode&(1 << index))>0){
			return true;
		}else{
			return false;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setMode(int index, boolean flag) {
		// Setting ORs in the bit. Clearing ANDs with 0xFF minus the bit, which also drops any bits
		// above 7: mode 0x1FF with index 1 cleared becomes 0xFD.
		int v=0;
		if(flag){
			v=1 << index;
			mode|=v;
		}else{
			v=0xFF^ (1 << index);
			mode&=v;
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
	 * Prints a fixed value through Debug and touches no device.
	 */
	public static void main(String args[]) {
		boolean ret = false;
		int x = 251;
		Debug.println("x:" + x + " ");
	}

}
