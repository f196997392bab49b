/*
 * Holds, for one relay index, a flag for which isIn is the accessor name and eight per-channel on
 * flags. toString writes ten semicolon-separated fields (index, isIn, then on[0]…on[7]), and the
 * text constructor reads them back in that order, so that pair round-trips.
 */
package torronex.Device.AD08;

import torronex.Device.Common.BitTool;
import torronex.Tools.MyTokenizer;

public class RelaisProgram {
	int relaisIndex = 0;
	boolean isIn = false;
	boolean[] on = new boolean[8];
	
	/**
	 * Copies the first eight entries of isOn, so the caller's array must have at least eight
	 * elements and later changes to it do not affect this object.
	 */
	public RelaisProgram(int relaisIndex, boolean isIn, boolean[] isOn){
		this.relaisIndex = relaisIndex;
		this.isIn = isIn;
		for (int i = 0; i < on.length; i++)
			on[i] = isOn[i];
	}
	public RelaisProgram(int relaisIndex, String text){
		this.relaisIndex = relaisIndex;
		this.isIn = isIn;
		// Token 0 overrides the relaisIndex argument. Any parse exception is printed and
		// swallowed, so fields read before the failure keep their parsed values and the rest keep
		// their defaults.
		try {
			MyTokenizer t = new MyTokenizer(text);
			this.relaisIndex = t.getInt(0);
			isIn = t.getBoolean(1);
			for (int i = 0; i < on.length; i++)
				on[i] = t.getBoolean(i + 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String toString(){
		return relaisIndex + ";" + isIn + ";" + on[0] + ";" +on[1] + ";" + on[2] + ";" + on[3] + ";" + on[4] + ";" + on[5] + ";" + on[6] + ";" + on[7];
	}
	public int getRelaisIndex() {
		return relaisIndex;
	}
	public void setRelaisIndex(int relaisIndex) {
		this.relaisIndex = relaisIndex;
	}
	public boolean isIn() {
		return isIn;
	}
	
	public void setIn(boolean isIn) {
		this.isIn = isIn;
	}
	public boolean[] getOn() {
		return on;
	}
	public void setOn(boolean[] on) {
		this.on = on;
	}
	/**
	 * Sets on[i] from bit position i of v, using BitTool.isSet.
	 */
	public void setOn(Integer v) {
		for (int i = 0; i < on.length; i++)
			on[i] = BitTool.isSet(v, i);
	}
	public void setOn(int index, boolean v) {
		on[index] = v;
	}
	
}
