/*
 * Turns a comma-separated logger export into DataRow objects, one for each data line, collected in
 * valueList. parse skips lines until the first blank line, then passes on lines that are long
 * enough, contain a colon and lack "not logged", with their quotes removed. parseLine splits the
 * leading date, which itself contains a comma, from the values and keeps the row only if its time
 * is later than refDate. initTest and main load a fixed local file for a manual run.
 */
package torronex.Device.ILon;

import torronex.DataRow;
import torronex.Debug;
import torronex.Tools.LineReader;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
* Example file
* Netbutton;Netbutton;Netbutton1FT;
*,,,,
*,,,,
*,,,,
*,,,,
*,,,,
*,,,,
*,,,,
*,,,,
*,,,,
*,,,,
*,,Daily;,
*"Minute, Date",ON/OFF,ON/OFF,ON/OFF Hours Counter,NVO Read,NVO Write,Presence Detector,Value 1,
*Tue, 8 Apr 2003 11:00:00 GMT,0,1,000d:22h:26m,F7: Two Bytes rising/falling,8,0,0,0,
*Tue, 8 Apr 2003 11:30:00 GMT,0,1,000d:22h:56m,2C: Combination of states,ALL counters ON,0,0,0, - this means that all counters were ON since 11:00:00 ) And this one was OFF since 11:00 )
*Tue, 8 Apr 2003 11:40:00 GMT,0,0,000d:23h:06m,6C: Combination of states,SOME counters off,0,0,0,
*Tue, 8 Apr 2003 11:50:00 GMT,1,1,000d:00h:10m,2C: Combination of states,ALL counters ON,0,0,0,
*/


public class ILonParser {
    /**
     * Only set by initTest.
     */
    File file = null ;

    byte[] data = null ;

    ArrayList<DataRow> valueList = new ArrayList<DataRow>() ;

    /**
     * Rows whose parsed time is not later than this epoch-millisecond value are dropped in
     * parseLine.
     */
    static long refDate = 1045639127083L ;


    public ILonParser(byte[] data) {
        this.data = data ;
    }

    public ILonParser() {

    }

    public static void main(String args[]) {
        ILonParser vidaparser = new ILonParser() ;

        Debug.init() ;

        // The calendar value is only printed; parse does not use it.
        Calendar cal = Calendar.getInstance() ;
        cal.set(Calendar.YEAR, 2003) ;
        cal.set(Calendar.MONTH, 1) ;

        Debug.p("t:"+cal.getTimeInMillis()) ;

        vidaparser.initTest() ;
        vidaparser.parse() ;

    }

    /**
    * reads the test file c:\temp\logger.csv into the data
    */
    public void initTest() {
        file = new File("c:"+File.separator+"temp"+File.separator+"logger.csv") ;

        byte buffer[] = new byte[400] ;
        int read = 0 ;
        int pos = 0 ;

        try{
            FileInputStream input = new FileInputStream(file) ;

            // Reads in chunks of 400 bytes and grows data to the exact size each time, e.g. 1000
            // bytes give arrays of 400, 800 and then 1000.
            while ((read = input.read(buffer)) > 0) {
                if (data == null) data = new byte[read] ;
                else if (data.length < pos + read){
                    byte[] grown = new byte[pos + read] ;
                    System.arraycopy(data,0,grown,0, data.length);
                    data = grown ;
                }

                System.arraycopy(buffer, 0, data, pos, read);
                pos += read ;
            }
            input.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void parse() {
        LineReader reader = new LineReader(data) ;

        String s = reader.next().trim() ;
        boolean start = false ;

        while (s != null) {
            // start is checked before it is set, so a blank line is never parsed itself; only the
            // lines after it are. The colon check skips the header line "Minute, Date", since it
            // has no colon.
            if (start && s.trim().length() > 10 && s.indexOf("not logged") < 0 && s.indexOf(":") > 0) {
                s = s.replaceAll("\\\"","") ;
                parseLine(s.trim()) ;
            }

            if (s.trim().length() == 0)
                start = true ;
            s = reader.next() ;
        }
    }

    public void parseLine(String line) {
        String date = "" ;
        long time = 0 ;

        ArrayList<String> values = new ArrayList<String>() ;
        DataRow row = null ;
        String v = null ;

        // The date runs up to the second comma, because the day name is followed by a comma. For
        // example, "Tue, 8 Apr 2003 11:00:00 GMT,0,1" gives the date "Tue, 8 Apr 2003 11:00:00
        // GMT" and the values ",0,1".
        int pos = line.indexOf(",") ;

        if (pos > 0) {
            int pos2 = line.indexOf(",",pos+1) ;

            date = line.substring(0,pos2) ;
            v = line.substring(pos2) ;
            time = readDate(date) ;
        }

        // readDate returns 0 when parsing fails, so a line with a bad date also fails this test.
        if (v != null && time > refDate) {
            // StringTokenizer skips empty fields, so the leading comma does no harm. It also means
            // that ",," yields no column, which shifts the later values to lower indexes.
            StringTokenizer tokenizer = new StringTokenizer(v, ",");
            while (tokenizer.hasMoreTokens())
                   values.add(tokenizer.nextToken().trim()) ;

            if (values.size() > 0) {
                row = new DataRow(time, values.size()) ;

                int i = 0 ;
                double value = 0.0 ;

                for (String s:values) {
                    try{
                        // Any non-numeric value becomes 0. A value containing '-' does so
                        // silently, while others such as "000d:22h:26m" also print a stack trace.
                        value = Double.parseDouble(s) ;
                    } catch(NumberFormatException ex) {
                        if (s != null && s.indexOf("-") >= 0) value = 0 ;
                        else { value = 0 ; ex.printStackTrace(); }
                    }
                    row.setRow(i, 0, value);
                    i ++ ;
                }
                valueList.add(row) ;
            }
        }
    }

    /**
    * returns an arraylist with the parsed DataRows in it
    * @return ArrayList
    */
   public ArrayList<DataRow> list() {
       return valueList ;
   }

    public long readDate(String date) {
      long ret = 0 ;
      // Matches dates such as "Tue, 8 Apr 2003 11:00:00 GMT"; when parsing, Z also accepts a zone
      // name like GMT.
      ret = getUTC(date.trim(),"EEE, d MMM yyyy HH:mm:ss Z") ;
      return ret ;
  }

    public static synchronized long getUTC(String time, String format) {
      long ret = 0 ;
      ParsePosition parsePosition = new ParsePosition(0) ;
      try {
      SimpleDateFormat simpleDateFormat = null ;
        // Locale.US makes the English day and month names parse on any system; a new formatter is
        // built on each call.
        simpleDateFormat=new SimpleDateFormat(format,Locale.US);
        simpleDateFormat.setCalendar(Calendar.getInstance()) ;
        if (time != null) {
            // With a ParsePosition, parse returns null instead of throwing on bad text, and the
            // method then returns 0.
            Date date = simpleDateFormat.parse(time, parsePosition) ;
            if (date != null)
                ret = date.getTime() ;
        }
      }
        catch(Exception e) {
          e.printStackTrace();
      }
      return ret ;
    }
}
