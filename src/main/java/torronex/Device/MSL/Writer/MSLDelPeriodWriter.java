/*
 * Sends an MSL device one request without payload and reports CHANGE_DEL_PERIOD when the first
 * reply byte equals WRITE_OK. A negative or empty reply reports change code 9999 here directly.
 * The timeout listener is cleared whenever a non-empty reply arrived. Every reply ends with
 * stopIt.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLDelPeriodWriter extends MSLBasicWriter {
    
    public MSLDelPeriodWriter(MSLDevice device) {
        super(device, "MSLDelPeriodWriter_"+device.getName());
    }
    
    public byte[] getSequence() {
        char[] writeSequence = {'S', deviceAddress, 0x07};
        MSLRequest para = new MSLRequest(writeSequence);
        return para.getData();
    }
    
    public void deviceReceive(byte[] data) {
        if(data != null && data.length > 0) {
            try {
                if(uInt(data[0]) == MSLBasicWriter.WRITE_OK) {
                    received = true;
                    device.dataChanged(this, MSLDevice.CHANGE_DEL_PERIOD);
                    write("OK\r\n");
                }
                else {
                    writeError(this, 0, "del period failed");
                    device.dataChanged(this, 9999);
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "del period failed");
                ex.printStackTrace();
            }
            
            // Reached for any non-empty reply, including the negative and the failing ones; the
            // empty-reply branch does not detach the listener.
            device.getPort().setTimeOutListener(null);
        }
        else {
            writeError(this, 0, "del period failed");
            device.dataChanged(this, 9999);
        }
        stopIt();
    }
    
}
