/*
 * Writes a list of SMS entries to an MSL device, sending one request per entry. CHANGE_SMS is
 * reported only when every sent entry was confirmed. run walks a copy of the list while active and
 * resets received before each send. deviceReceive sets received when the first reply byte equals
 * WRITE_OK. An unconfirmed entry clears allReceived, and the finally block then reports change
 * code 9999.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSDataEBox;

import java.util.ArrayList;

public class EBoxSMSWriter extends MSLBasicWriter{
          
    ArrayList<SMSDataEBox> smsDataList = new ArrayList<SMSDataEBox>();
    int position = 0;
    
    public EBoxSMSWriter(MSLDevice device, ArrayList<SMSDataEBox> smsDataList) {
        super(device, "EBoxSMSWriter_"+device.getName());
        // The copy keeps later changes to the caller's list from affecting the entries being sent.
        this.smsDataList =  new ArrayList<SMSDataEBox>(smsDataList);
        
    }
    
    @Override
    public void run() {
       
        try {
            boolean allReceived = true;
            for(SMSDataEBox s: smsDataList){
                if(active) {
                    // received is reset for each entry; allReceived keeps whether every entry
                    // sent so far was confirmed.
                    received = false;
                    // position is only the one-based number shown in progress messages, so ID 0 is
                    // reported as 1.
                    position = s.getID()+1;
                    write("Send sequence Pos: "+position+". Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)\r\n");
                    device.send(getSequence(s), getEndFinder());
                    if(!received) {
                        allReceived = false;
                    }
                }
            }
            // received holds only the last entry's result; combining it with allReceived makes
            // success require every sent entry.
            received = received && allReceived;
            
            if(received) {
                device.dataChanged(this, MSLDevice.CHANGE_SMS);
                write("OK\r\n");
            }
        }
        catch(Exception e) {
            write("Error:" + e.getMessage()+"\r\n");
            e.printStackTrace();
        }
        finally {
            // Runs on every exit path, including exceptions, so no timeout listener stays attached
            // after the loop.
            device.getPort().setTimeOutListener(null);
            if(!received) {
                device.dataChanged(this, 9999);
            }
        }
    }
    
    @Override
    public byte[] getSequence() {
        return null;
    }
    
    public byte[] getSequence(SMSDataEBox s) {
        
        // The entry ID is split into address = ID / 4 and slot = ID % 4; for example, ID 9 gives
        // address 2 and slot 1. The address goes where other requests carry the device address.
        char address = (char)(s.getID()/4);
        char pos = (char)(s.getID()%4);
        char[] writeSequence = {'S', address, 0x0A};
        // Payload size is the text length plus two: one byte for the slot at offset 7 and one for
        // the ';' appended after the text, which starts at offset 8. Text "ABC" gives 5.
        MSLRequest para = new MSLRequest(writeSequence, s.toString().length()+2);
        para.setByte(7, pos);
        para.setStringAbs(8, s.toString() + ";");
        return para.getData();
    }
    
    
    public void deviceReceive(byte[] data) {
        // Only the first reply byte is checked; any other value leaves received false, which marks
        // this entry as unconfirmed in run.
        if(data != null && data.length > 0) {
            try {
                if(uInt(data[0]) == MSLBasicWriter.WRITE_OK) {
                    received = true;
                    write(position+". OK\r\n");
                }
                else {
                    writeError(this, 0, "save sms failed");
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "save sms failed");
                ex.printStackTrace();
                
            }
            
            device.getPort().setTimeOutListener(null);
        }
        else {
            writeError(this, 0, "save sms failed");
        }
    }
    
    
}
