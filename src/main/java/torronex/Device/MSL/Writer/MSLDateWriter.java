/*
 * Sets the clock of an MSL device to device.getTime(), split into fields of the calendar from
 * Toolbox.getGMTCalendar. getSequence sends day, month, century, two-digit year, hour, minute and
 * second, followed by a byte that carries the weekday. deviceReceive reports CHANGE_TIME only when
 * the first reply byte equals WRITE_OK. Every reply path ends with stopIt.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class MSLDateWriter extends MSLBasicWriter {
    
    public MSLDateWriter(MSLDevice device) {
        super(device, "MSLDateWriter_"+device.getName());
    }
    
    public byte[] getSequence() {
        /* DATUM-VORBEREITEN */
        char DAY = 0;     //Tag vom Monat
        char MONTH = 0;   //Monat
        char YEARC = 0; // 19, 20 Jahrhundert
        char YEAR = 0;
        char HOUR = 0;
        char MINUTE = 0;
        char SECOND = 0;
        char DST = 0; //Wochentag in den oberen Bits
        char[] writeSequence =null;
        Calendar c = null;
         
        c = Toolbox.getGMTCalendar();
        
        c.setTimeInMillis(device.getTime());
        // The weekday, from 0 to 6, is shifted into the top three bits of the byte; for example, 6
        // << 5 gives 0xC0.
        DST = (char)(getWeekDay(c) <<5);
        
        DAY = (char)c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        MONTH = (char)(c.get(Calendar.MONTH) + 1);
        // Integer division splits the four-digit year: YEARC holds its first two digits, and YEAR,
        // computed next, holds the last two.
        YEARC = (char)(c.get(Calendar.YEAR)/100);
        YEAR = (char)(c.get(Calendar.YEAR)-100*YEARC);
        HOUR = (char)c.get(Calendar.HOUR_OF_DAY);
        MINUTE = (char)c.get(Calendar.MINUTE);
        SECOND = (char)c.get(Calendar.SECOND);
        
        char[] writeSeq = { 'S', deviceAddress, 0x02, DAY, MONTH, YEARC, YEAR, HOUR, MINUTE, SECOND, DST};
        writeSequence = writeSeq;
        
        MSLRequest para = new MSLRequest(writeSequence);
        return para.getData();
       
    }
    
    //Wochentag
    public int getWeekDay(Calendar c){
        // Calendar numbers Sunday as 1 through Saturday as 7; mapping 7 to 0 gives the range 0 to
        // 6, with Saturday as 0 and Sunday as 1.
        int day = c.get(Calendar.DAY_OF_WEEK);
        if(day == 7) day=0;
        return  day;
   }
    
    public void deviceReceive(byte[] data) {
        if(data != null && data.length > 0) {
            try {
                // Only the first reply byte is checked against WRITE_OK.
                if(uInt(data[0]) == MSLBasicWriter.WRITE_OK) {
                    received = true;
                    device.dataChanged(this, MSLDevice.CHANGE_TIME);
                    write("OK\r\n");
                }
                else {
                    writeError(this, 0, "set time failed");
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "set time failed");
                ex.printStackTrace();
            }
        }
        else {
            writeError(this, 0, "set time failed");
        }
        stopIt();
    }
}
