/*
 * Writes the identifier held by the device to an MSL device. When the first reply byte equals
 * WRITE_OK, it reports CHANGE_IDENTIFIER. Every reply, accepted or not, ends with stopIt.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLIdentifierWriter extends MSLBasicWriter {
    
    public MSLIdentifierWriter(MSLDevice device) {
        super(device, "MSLIdentifierWriter_"+device.getName());
    }
    
    public byte[] getSequence() {
        char[] writeSequence = {'S', deviceAddress, 0x20};
        // The request gets a payload area of 32 bytes, and the identifier text is written from
        // offset 7, where the payload begins.
        MSLRequest para = new MSLRequest(writeSequence, 32);
        
        para.setStringAbs(7, device.getIdentifier());
        
        return para.getData();
    }
    
    public void deviceReceive(byte[] data) {
        // A null or empty reply leaves received false, so startWriting reports change code 9999
        // afterwards.
        if(data != null && data.length > 0) {
            try {
                if(uInt(data[0]) == MSLBasicWriter.WRITE_OK) {
                    received = true;
                    device.dataChanged(this, MSLDevice.CHANGE_IDENTIFIER);
                    write("OK\r\n");
                }
                else {
                    writeError(this, 0, "set text failed");
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "set text failed");
                ex.printStackTrace();
            }
        }
        else {
            writeError(this, 0, "set text failed");
        }
        stopIt();
    }
}
