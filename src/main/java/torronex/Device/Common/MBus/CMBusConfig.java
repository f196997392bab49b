/*
 * Holds one configured meter entry (type, row, period, address) and renders it as a label; static
 * helpers convert a three-letter code to a number and back.
 */
package torronex.Device.Common.MBus;

public class CMBusConfig {

	private int address = 0;
	private CMBusType mBusType = null;
	private MBusRow mBusRow = null;
	private int period = 0;
	
	
	public CMBusConfig(CMBusType mBusType, MBusRow mBusRow, int period, int address) {
		this.mBusType = mBusType;
		this.mBusRow = mBusRow;
		this.period = period;
		this.address = address;
	}

	public CMBusType getMBusType() {
		return mBusType;
	}

	public void setMBusType(CMBusType mbusType) {
		this.mBusType = mbusType;
	}
		
	public MBusRow getMBusRow() {
		return mBusRow;
	}

	public void setMBusRow(MBusRow busRow) {
		this.mBusRow = busRow;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}
	
	public String getText(){
		String ret = "";
		String p = "15 min";
		// Periods other than 96 and 192, 0 included, are labelled 15 min.
		if (period==96){
			p = "1 Tag";
		}
		else if (period==192){
			p = "2 Tage";
		}
		ret = "<"+address+"> "+mBusType.getName()+"/"+mBusRow.getName()+" ["+p+"]";
		
		return ret;
		
	}
	
	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}
	
	/**
	 * Treats each letter as a base-32 digit offset by 64, so "ABC" gives 1*1024 + 2*32 + 3 = 1091.
	 * Text shorter than three characters throws.
	 */
	public static int calcNR(String text){
		int ret = 0;
		char c1 = text.charAt(0);
		char c2 = text.charAt(1);
		char c3 = text.charAt(2);
		ret = (c1-64)*32*32+(c2-64)*32+(c3-64);
		return ret;
	}
	
	/**
	 * Reverses calcNR: 1091 splits into 1, 2 and 3, giving "ABC".
	 */
	public static String calcText(int nr){
		String ret = "";
		int v1 = nr/1024; // ganzeZahl
		int r1 = nr-v1*1024; // rest
		int v2 = r1/32; // ganzeZahl
		int r2 = r1-v2*32; // rest
		
		char c1 = (char)(v1+64);
		char c2 = (char)(v2+64);
		char c3 = (char)(r2+64);
		
		ret = ""+c1+c2+c3;
		
		return ret;
		
	}
	
}
