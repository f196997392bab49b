/*
 * Reads measurement data over a time range in three-hour windows. startReading aligns from to a
 * three-hour boundary in GMT and clears the device's measurement list. For each window up to six
 * minutes past till, it sends a request built by getSequence(long). deviceReceive hands each valid
 * reply to device.initPeriodData and sets received. A failed window is retried with six-second
 * waits in isOK and then skipped.
 */
package torronex.Device.EDL.Reader;

import torronex.DataRow;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class EDLPeriodReader extends EDLBasicReader {

    long from = 0;
    long till = 0;
    /**
     * Set only for short replies or parse exceptions; isOK treats it like a missing reply.
     */
    boolean checkSumError = false;

    public EDLPeriodReader(EDLDevice device, long from, long till) {
        super(device, "EDLPeriodReader_" + device.getName());
        this.from = from;
        this.till = till;
    }

    public void startReading() {

        Calendar c = null;
        try {
            c = Toolbox.getGMTCalendar();
            c.setTimeInMillis(from);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            hour = hour % 3;
            // Example: from at 14:37 becomes 14:00, then hour % 3 = 2 moves it back to 12:00.
            c.add(Calendar.HOUR_OF_DAY, -hour);

            // Cleared once per run; the finally block reads its size and last row to report how
            // far the data reaches.
            device.mslData().clear();

            byte[] readSeq = null;
            int count = 0;
            long myTill=till+360000L; //Zeit um 6 Minuten verlaengern
            while (c.getTimeInMillis()<=myTill &&	//till packen dazu, damit der letzte Datensatz noch gelesen wird
                    active) {

                   // Reset per attempt, so after the loop received reflects only the last request
                   // sent.
                   received = false;
                   write("Send readsequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec ) " + Toolbox.getTimeString("dd.MM.yyyy HH:mm", c.getTime()) + "\r\n");
                   checkSumError = false;
                   readSeq = getSequence(c.getTimeInMillis());
                   try {
                       this.device.send(readSeq, this.getEndFinder());
                   }catch(TimeOutException e){
                       System.err.println("Device:"+device.getName()+" Port:"+device.getPort().getName());
                       e.printStackTrace();
                   }

                   /**
                    * Bei Fehler wird die Aktion 3 mal wiederholt
                    */
                   if (isOK()==false && count<3) {
                       // A failing window is resent while count is below 3, so it gets four sends
                       // in all before count resets and the window is passed over.
                       count++;
                       sleep(200);
                   }
                   else {
                       count=0;
                       // From a three-hour boundary the next is three hours on, e.g. 12:00 to
                       // 15:00; otherwise it rounds up, e.g. 13:00 adds 2. This stride matches the
                       // twelve quarter hours getSequence(long) requests at most.
                       if ((c.get(Calendar.HOUR_OF_DAY) % 3) == 0) {
                           c.add(Calendar.HOUR_OF_DAY, 3);
                       }
                       else {
                           hour = c.get(Calendar.HOUR_OF_DAY);
                           c.add(Calendar.HOUR_OF_DAY, 3-(hour % 3));
                       }
                       sleep(200);

                   }

            }

        }catch(Exception e) {
            write("Error:" + e.getMessage());
        }finally{
            // 10: Messdatenliste fertig, 9999: Kommunikationsfehler
            if (received == false && device.mslData().size() > 0) {
                // The last window failed but earlier ones filled the list: the device is still
                // told the list changed, and the last row's time shows how far reading got.
                device.dataChanged(this, EDLDevice.CHANGE_LP);
                DataRow r = device.mslData().get(device.mslData().size() - 1);
                write("OK TILL " + Toolbox.getTimeString(r.getTime()) + "\r\n");
            }
            else if (received == true) {
                device.dataChanged(this, EDLDevice.CHANGE_LP);
                write("READY\r\n");
            }
            else {
                device.dataChanged(this, 9999);
            }
        }
    }

    /**
     * Returns false when the last reply was missing or unparsable, after blocking six seconds in
     * two sleeps; an interrupt ends the wait early and is swallowed.
     */
    public boolean isOK(){
        boolean ret=true;
        if (this.checkSumError||this.received==false){
            try{Thread.sleep(3000);Thread.sleep(3000);}catch(InterruptedException e)	{}
            ret=false;
        }
        return ret;
    }

    /**
     * Not used by this class's startReading, which builds each request with getSequence(long).
     */
    public byte[] getSequence() {
        return null;
    }

    public byte[] getSequence(long from) {
        char yearC = 0x00;
        char year = 0x00;
        char month = 0x00;
        char day = 0x00;
        char hour = 0x00;
        char minute = 0x00;
        char dst = 0x00;


        Calendar c = null;
        c = Toolbox.getGMTCalendar();


        // Rounds down to a quarter hour since the epoch, e.g. 12:07:30 becomes 12:00:00.
        from=from-(from%900000L);
        c.setTimeInMillis(from);

        day = (char) c.get(Calendar.DAY_OF_MONTH);
        month = (char) (c.get(Calendar.MONTH) + 1);
        // The year goes out as the century and the year within it: Y/100 and Y - 100*(Y/100).
        yearC=(char)(c.get(Calendar.YEAR)/100);
        year = (char) (c.get(Calendar.YEAR)-(100*yearC));
        hour = (char) c.get(Calendar.HOUR_OF_DAY);
        minute = (char) c.get(Calendar.MINUTE);


        //Berechnen der Anzahl der Viertelstunden bis Mitternacht, maximal 12
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE,0);
        double delta=(double)((c.getTimeInMillis()-from)/1000);
        // Quarter hours to the next midnight, capped at 12: 22:00 gives 7200 s / 900 = 8, while
        // 12:00 gives 48, cut to 12.
        char parts=(char)(int)(delta/900.0);
        if (parts>12)
            parts=(char)12;


        char[] readSequence = {'S', this.device.getDeviceAddressAsChar(), 0x05, day, month, yearC, year, hour, minute, parts, dst};
        EDLRequest request = new EDLRequest(readSequence);
        return request.getData();
    }

    /**
     * Abfangen der empfangenen Daten
     * @param data
     */
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null && data.length > 5) {
            try {
                EDLPara para = new EDLPara(data, device);

                // No stopIt here, so the window loop keeps running. A CRC or device error leaves
                // checkSumError false, but received is also false, so isOK still rejects it.
                if (para.checkCRC_FW() == false) {
                    writeError(this, 0, "CheckSum failed");
                }
                else if (para.isError()) {
                    writeError(this, 0, para.getErrorText());
                }
                else {
                    received = true;
                    // Receives the constructor's from and till, not the window just requested.
                    device.initPeriodData(from,till, para);
                    write("OK\r\n");
                }

            }catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                checkSumError = true;
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
            checkSumError = true;

        }
    }

    public int findEnd(byte[] data) {
        int length = -1;
        // Unsigned value of the third byte plus 6, e.g. 0x10 gives 22.
        length = getByteAsChar(data, 2) + 6;

        return length;
    }

    public short getByteAsChar(byte[] data, int start) {
        byte[] b = new byte[1];
        System.arraycopy(data, start, b, 0, 1);
        return readShort(b);
    }

    protected short readShort(byte[] buf) {
        short i = 0;
        // Two bytes are read big-endian, so {0x01, 0x02} gives 258; results above 32767 wrap
        // negative in the short, while a single byte yields 0 to 255.
        if (buf.length > 1) {
            i += (buf[0] & 0xFF) << 8;
            i += (buf[1] & 0xFF) << 0;
        }
        else {
            i = (short) (buf[0] & 0xFF);
        }
        return i;
    }

}
