/*
 * Reads up to four semicolon-terminated telephone entries from an MSL device and hands them to
 * device.initTelephone. The request is fixed and sends address byte 0x0 instead of the device
 * address. deviceReceive checks the length, checkCRC_FW and the error flag. A failed CRC or error
 * flag calls stopIt. A short reply or an exception sets checkSumError instead.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;
import torronex.Tools.Toolbox;

public class MSLTelephoneReader extends MSLBasicReader {
    /**
     * Set when the reply is five bytes or shorter, or when handling it throws.
     */
    boolean checkSumError = false;
    int currentPos = 0;
    MSLDevice device = null;
    
    
    
    public MSLTelephoneReader (MSLDevice device) {
        super(device, "MSLTelephoneReader_"+device.getName());
        this.device = device;
    }
    
    public byte[] getSequence() {
        char[] readSequence = {'S', 0x0, 0x31};
        
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }
    
   public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        
        if(data != null && data.length > 5) {
            try {
                MSLPara para = new MSLPara(data, device);
                if(!para.checkCRC_FW()) {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
                else {
                    if(para.isError()) {
                        writeError(this, 0, para.getErrorText());
                        stopIt();
                    }
                    else {
                        // received is set before readData runs, so an exception while splitting
                        // the entries still leaves it true.
                        received = true;
                        
                        device.initTelephone(readData(para));
                    }
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                checkSumError = true;
            }
        }
        else {
            writeError(this, 0, "no data received");
            checkSumError = true;
        }
    }
    
    /**
     * Cuts the payload from offset 7 into strings, one per ';' found by find, and stores them in
     * order; slots without an entry stay null. Example: bytes 'A', ';', 'B', ';' at offsets 7 to
     * 10 give list[0] = "A" and list[1] = "B". Text after the last ';' is not kept.
     */
    private String[] readData(MSLPara para) {
        String[] list = new String[4];
        String telep = null;
        int x = 0;
        int index = 0;
        int length = 0;
        int l = 0;
        int start = 7;
        
        // The four subtracted bytes only decide whether parsing runs at all; the scan itself is
        // bounded by data.length inside find.
        length = para.getDataLength()-4;
        
        if(length > 0) {
            byte[] data = para.getData();
            
            byte[] d = new byte[16];
            
            // find returns -1 once no ';' remains, which ends the loop; start is always at least
            // 7, so a found index is always positive.
            while((x = find(start, data)) > 0) {
                
                l = x - start;
                d = new byte[l];
               
                
                System.arraycopy(data, start, d, 0, l);
                telep = new String(d, 0, l, Toolbox.getDefaultCharset());
                list[index] = telep;
                // Scanning resumes just past the separator, so two adjacent ';' produce an empty
                // string.
                start = x+1;
                index ++;
            }
            
            return list;
        }
        else return list;
    }
    
    /**
     * Returns the index of the first ';' at or after start, or -1 if there is none; a start at or
     * past data.length returns -1 without scanning.
     */
    public int find(int start, byte[] data)
    {
        int ret = -1;

        for(int i=start; i < data.length;i++)
        {
            if (data[i] == ';')
            {
                ret = i;
                break;
            }
        }

        return ret;
    }
   
}
