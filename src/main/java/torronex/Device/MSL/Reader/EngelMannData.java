/*
 * Decodes a counter's reply buffer made of fixed 14-byte records, each with a packed date and a
 * 4-byte counter value six bytes after it. The constructor rejects buffers under 120 bytes and
 * otherwise scans the records once, keeping those dated within the last two years as MonthValue
 * entries and remembering the newest one. The getters read that newest record, or the record at
 * offset 19, and monthValues returns the kept entries sorted newest first.
 */
package torronex.Device.MSL.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * <P>Beschreibung: Hilfsklasse f?r Daten-Zugriff EinspeiseZaehler</P>
 */
public class EngelMannData {
	byte[] data = null;
	/**
	 * -1 marks the scan as not yet run; after the scan it is 0 when no record fell in range.
	 */
	long monthEndDate =	-1;
	boolean valid = true;
	ArrayList<MonthValue>monthValues = new ArrayList<MonthValue>();
	public EngelMannData(byte[] data) {
		monthEndDate =-1;
		this.data = data;
		if( this.data == null||this.data.length<120){
			valid=false;
		}else{
		initMonatsEndDatum();
	}
	}
	int posMonthEnd=-1;
	/**
	 * Runs its scan at most once per object, because the first call sets monthEndDate to 0 or
	 * higher; later calls only return the stored date.
	 */
	public long initMonatsEndDatum(){
		if( monthEndDate <0){
			monthEndDate=0;
			Calendar c = Calendar.getInstance();
			long max = c.getTimeInMillis();
			c.add(Calendar.YEAR, -2);
			long min = c.getTimeInMillis(); // Daten nicht aeltet als 2 Jahre
			long t=0;
			// 14-byte records: date at p, counter value at p+6
			for(int p=145;p>20;p-=14){
				// Skips offsets whose value bytes would run past the end: with 120 bytes, offsets
				// 145, 131 and 117 are skipped and 103 down to 33 are read, and the loop stops
				// before 19.
				if( p+10>data.length)
					continue;
				t=getDate(p);
				// Both bounds are exclusive, so a record dated exactly now or exactly two years
				// ago is dropped.
				if( t>min&&t<max){
					monthValues.add(new MonthValue(t,getValue(p+6)));
					if( t>monthEndDate){
						monthEndDate=t;
						posMonthEnd=p;
					}
				}
			}
			
		}
		return monthEndDate;
	}
	public long getMonatsEndDatum(){
		return monthEndDate;
	}
	public long getMonatsEndWert(){
		getMonatsEndDatum();
		 // Reads 4 bytes starting six bytes after the newest record's date; with no record in
		 // range posMonthEnd is -1, giving offset 5.
		 return getValue(posMonthEnd+6);
	}
	//fecha principal
	public long getStichtTag(){
		// Uses the same record layout as the scan, so its value is at 19 + 6 = 25, which
		// getStichtagsWert reads.
		return getDate(19);
	}
	//datos principales
	public long getStichtagsWert(){
		return getValue(25);
	}
	/**
	 * Decodes four BCD bytes stored low byte first: bytes 34 12 00 00 are read from the highest
	 * address down as 0, 0, 12 and then 12 * 100 + 34, giving 1234.
	 */
	public long getValueBCD(int startPos){
		byte[] b = new byte[4];
		System.out.println("N:"+startPos);
		System.arraycopy(data,startPos, b, 0, 4);
		long ReturnValue = 0;
		int Len =  4;
		int Pos = startPos + Len - 1;
		   while (Len-- > 0) {
		      ReturnValue *= 100;
		      int ThisByte = data[Pos--];
		      int ThisNumber = 10 * ((ThisByte >> 4) & 0x0F) + (ThisByte & 0x0F);
		      ReturnValue += ThisNumber;
		}
		   return ReturnValue;
	}

	/**
	 * System.arraycopy throws IndexOutOfBoundsException when fewer than four bytes remain from
	 * startPos.
	 */
	public long getValue(int startPos){
		byte[] b = new byte[4];
		System.arraycopy(data,startPos, b, 0, 4);
		long v= BitTool.readLong4Rec( b);
	return v;
	}
	/**
	 * Packs the day into the low five bits of the first byte and a 7-bit year into the top three
	 * bits of the first byte plus the high nibble of the second, whose low nibble is the month.
	 * Example: bytes 0x35 0x23 give day 21, month 3 and year 1 | 16 = 17, which becomes 2017 when
	 * the current year is in the 2000s. An all-zero record gives day 0 of month 0, which the
	 * lenient Calendar rolls back into 1999, outside the two-year window.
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
		int o = calendar.get(Calendar.YEAR);
		o -= (o % 100);
		year2 += o;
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
	 * Writes each byte as two uppercase hex digits separated by spaces, and starts a new line
	 * after byte indexes 4000, 8000 and so on.
	 */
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
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	/**
	 * Sorts the stored list in place on every call, so callers receive the same list object that
	 * is reordered newest first.
	 */
	public ArrayList<MonthValue> monthValues() {
		sortByTime(monthValues);
		return monthValues;
	}
	/**
	 * Sortieren unter Thread Ausfuehrung
	 * @param list ArrayList
	 */
	public synchronized static void sortByTime(ArrayList<MonthValue>list) {
		Comparator<MonthValue> myComparator =
	      new Comparator<MonthValue>(){
	        public int compare(MonthValue o1, MonthValue o2){
	          int result = 0;
	        
	              result = o2.getTimeInt() - o1.getTimeInt();
	          return result;
	        }
	      };
	    Collections.sort(list, myComparator);
	}

	/**
	 * Test harness that converts each sample hex string with BitTool.getBytesFromHex and prints
	 * the decoded dates, values and month entries of the valid ones.
	 */
	public static void main(String[] args) {
	    try {
	      Debug.init();
	      byte[] b = null;
	      String[] t = new String[4];
	      t[0] = "68 9B 9B 68 08 00 72 14 43 18 34 C5 14 01 04 D2 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 BF 1A 00 00 00 00 00 00 00 00 00 00 00 00 BE 1B C9 79 00 00 70 01 00 00 00 00 00 00 BF 1C D5 84 03 00 B4 0A 00 00 00 00 00 00 DF 11 39 80 06 00 C2 13 00 00 00 00 00 00 DC 12 E1 3E 09 00 73 1B 00 00 00 00 00 00 DF 13 9B C9 0B 00 59 22 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 2B 16";

	      t[1] = "68 9B 9B 68 08 00 72 63 12 18 34 C5 14 01 04 C5 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 BF 1A 00 00 00 00 00 00 00 00 00 00 00 00 BE 1B 00 00 00 00 00 00 00 00 00 00 00 00 BF 1C 00 00 00 00 00 00 00 00 00 00 00 00 DF 11 2F 75 00 00 EB 01 00 00 00 00 00 00 DC 12 A3 F7 01 00 EA 07 00 00 00 00 00 00 DF 13 F9 37 03 00 B9 0C 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 4F 16";
	      
	      t[2] = "68 9B 9B 68 08 00 72 53 58 18 32 C5 14 01 04 68 00 00 00 DF 11 1B 06 00 00 F5 3F 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 BF 15 00 00 00 00 00 00 00 00 00 00 00 00 BE 16 00 00 00 00 00 00 00 00 00 00 00 00 BF 17 12 00 00 00 6D 00 00 00 00 00 00 00 BF 18 2C 00 00 00 5C 01 00 00 00 00 00 00 BE 19 DC 00 00 00 3A 06 00 00 00 00 00 00 BF 1A 07 02 00 00 F8 0E 00 00 00 00 00 00 BE 1B 5E 03 00 00 3D 1E 00 00 00 00 00 00 BF 1C CA 04 00 00 49 2F 00 00 00 00 00 00 E8 16";
	      
	      t[3] = "68 9B 9B 68 08 01 72 01 34 28 31 C5 14 01 04 FB 00 00 00 DF 1C 01 00 00 00 0E 00 00 00 00 00 00 00 BF 1C 00 00 00 00 00 00 00 00 00 00 00 00 BF 13 00 00 00 00 00 00 00 00 00 00 00 00 BE 14 00 00 00 00 00 00 00 00 00 00 00 00 BF 15 00 00 00 00 00 00 00 00 00 00 00 00 BE 16 00 00 00 00 00 00 00 00 00 00 00 00 BF 17 00 00 00 00 00 00 00 00 00 00 00 00 BF 18 00 00 00 00 00 00 00 00 00 00 00 00 BE 19 00 00 00 00 00 00 00 00 00 00 00 00 BF 1A 00 00 00 00 00 00 00 00 00 00 00 00 70 16";
	      Debug.println("t.length:"+t[0].length()/3);
	      for(int k=0;k<t.length;k++){
		      b = BitTool.getBytesFromHex(t[k]);
		      EngelMannData d = new EngelMannData(b);
		      if( d.isValid()){
		      System.out.println(b.length+" " +k+ " MonatsEndDatum:"+Toolbox.getTimeString(d.getMonatsEndDatum())+
		    		  " MonatsEndWert:"+d.getMonatsEndWert()+
		    		  " Stichtag:"+Toolbox.getTimeString(d.getStichtTag())+
		    		  " " +d.getStichtagsWert());
		      for(MonthValue m :d.monthValues()){
		    	  Debug.println("M:"+m);
		      }
		  }
	      }
	  
	      System.exit(0);
	      EngelMannEndFinder f = new EngelMannEndFinder(null);
	      System.out.println("IsEnd:"+ f.isEnd(b));
	      EngelMannData d = new EngelMannData(b);
	      for(int i=4;i<20;i++){
	    	  System.out.println(i+" v:" +d.getValue(i)+" "+Toolbox.getTimeString(d.getDate(i)));	    	  
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    System.exit(0);
	  }

}
