/*
 * Decodes a counter's reply into dated monthly values using the same 14-byte record layout and
 * date packing as EngelMannData, but scanning forward from offset 19. The constructor rejects
 * buffers under 20 bytes and otherwise runs the scan, keeping records dated within the last two
 * years as MonthValue entries. monthValues returns them newest first through EngelMannData's
 * shared sort.
 */
package torronex.Device.MSL.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * <P>Beschreibung: Hilfsklasse f?r Daten-Zugriff EinspeiseZaehler</P>
 */
public class EngelMannData2 {
	byte[] data = null;
	long monthEndDate =	-1;
	boolean valid = true;
	ArrayList<MonthValue>monthValues = new ArrayList<MonthValue>();
	public EngelMannData2(byte[] data) {
		this.data = data;
		// Unlike EngelMannData, a buffer of 20 bytes or more is accepted; offsets that are too
		// short are handled by the loop bound instead.
		if( this.data == null||this.data.length<20){
			valid=false;
		}else{
		initMonatsEndDatum();
	}
	}
	int posMonthEnd=-1;
	//Fin de mes respecto a contadores
	public long initMonatsEndDatum(){
		monthEndDate=0;
			Calendar c = Calendar.getInstance();
			long max = c.getTimeInMillis();
			c.add(Calendar.YEAR, -2);
			long min = c.getTimeInMillis(); // Daten nicht aeltet als 2 Jahre
			long t=0;
			// 14-byte records: date at p, counter value at p+6
			for(int p=19;p<data.length-9;p+=14){
				// Each decoded date is also printed through Debug, including those outside the
				// window.
				t=getDate(p);
				Debug.println("t:"+Toolbox.getTimeString(t));
				if( t>min&&t<max){
					monthValues.add(new MonthValue(t,getValue(p+6)));
					if( t>monthEndDate){
						monthEndDate=t;
						posMonthEnd=p;
					}
				}
			}
		return monthEndDate;
	}
	
	public String getDataHex(){
		String text = "";
		String c="";
		for(int i=0;i<data.length;i++){
			c = Integer.toHexString(BitTool.uInt(data[i])).toUpperCase();
			if( c.length()<2)
				c="0"+c;
			text+= c+" ";
			if(i>0&& i%4000==0){
				text = text.trim()+"\r\n";
			}
		}
		return text.trim();
	}


	public long getValue(int startPos){
		byte[] b = new byte[4];
		System.arraycopy(data,startPos, b, 0, 4);
		long v= BitTool.readLong4Rec( b);
	return v;
	}
	/**
	 * Same bit layout as EngelMannData.getDate: day and low year bits in the first byte, month and
	 * high year bits in the second, with the year placed in the current century at midnight local
	 * time.
	 */
	private long getDate(int  startPos){
	    int min = 0;
		int hour = 0;
		int day = 0;
		int month = 0;
		int year2 = 0;	    
	    // Date
	    day = ((short) (data[startPos]) & 0x1f);
	    year2  = (short) ((data[startPos]& 0xE0) >> 5);
	    startPos++;
	    month = ((short) (data[startPos]) & 0xF);
	    year2 |= ((short) (data[startPos]) & 0xf0)>>1;
	    Calendar calendar = null;
		calendar = Calendar.getInstance();
		int yearBase = calendar.get(Calendar.YEAR);
		yearBase -= (yearBase % 100);
		year2 += yearBase;
		calendar.set(Calendar.YEAR, year2);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis();

	}


	/**
	 * Sorts in place under EngelMannData's class lock and returns the stored list itself.
	 */
	public ArrayList<MonthValue> monthValues() {
		EngelMannData.sortByTime(monthValues);
		return monthValues;
	}

	public static void main(String[] args) {
	    try {
	      Debug.init();
	      byte[] b = null;
	      String[] t = new String[2];
	      
	      t[0] = "68 9B 9B 68 08 01 72 01 34 28 31 C5 14 01 04 FC 00 00 00 BE 1B 00 00 00 00 00 00 00 00 00 00 00 00 BF 1C 00 00 00 00 00 00 00 00 00 00 00 00 DF 11 00 00 00 00 00 00 00 00 00 00 00 00 DC 12 00 00 00 00 00 00 00 00 00 00 00 00 DF 13 00 00 00 00 00 00 00 00 00 00 00 00 DE 14 00 00 00 00 00 00 00 00 00 00 00 00 DF 15 00 00 00 00 00 00 00 00 00 00 00 00 DE 16 00 00 00 00 00 00 00 00 00 00 00 00 DF 17 00 00 00 00 00 00 00 00 00 00 00 00 DF 18 00 00 00 00 00 00 00 00 00 00 00 00 2E 16";
	      
	      t[1] = "68 64 64 68 08 01 72 01 34 28 31 C5 14 01 04 FD 00 00 00 DE 19 00 00 00 00 00 00 00 00 00 00 00 00 DF 1A 00 00 00 00 00 00 00 00 00 00 00 00 DE 1B 01 00 00 00 0E 00 00 00 00 00 00 00 DF 1C 01 00 00 00 0E 00 00 00 00 00 00 00 FF 11 01 00 00 00 0E 00 00 00 00 00 00 00 FC 12 01 00 00 00 0E 00 00 00 00 00 00 00 00 22 16";
	      
	      for(int k=0;k<t.length;k++){
	      Debug.println("t.length:"+t[k].length()/3);
	      b = BitTool.getBytesFromHex(t[k]);
	      EngelMannData2 d = new EngelMannData2(b);
	      if( d.isValid()){
	      for(MonthValue m :d.monthValues()){
	    	  Debug.println("M:"+m);
	      }
	  }
	      }
	      System.exit(0);
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    System.exit(0);
	  }
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
