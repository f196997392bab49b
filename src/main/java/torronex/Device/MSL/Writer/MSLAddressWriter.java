/*
 * Changes the bus address of an MSL device. getSequence sends the current address and newAddress
 * in one request. deviceReceive accepts the change only when the first reply byte equals WRITE_OK.
 * It then stores newAddress on the device and reports CHANGE_ADDRESS. Every reply, accepted or
 * not, ends with stopIt.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLAddressWriter extends MSLBasicWriter {
    char newAddress = 0x0;
    
    public MSLAddressWriter(MSLDevice device, char address) {
        super(device, "MSLAddressWriter_"+device.getName());
        newAddress = address;
    }
    
    public byte[] getSequence() {
        char[] writeSequence = {'S', deviceAddress, 0x23, newAddress};
        MSLRequest para = new MSLRequest(writeSequence);
        return para.getData();
    }
    
    public void deviceReceive(byte[] data) {
        if(data != null && data.length > 0) {
            try {
                if(uInt(data[0]) == MSLBasicWriter.WRITE_OK) {
                    received = true;
                    // The stored address changes only after confirmation, so later requests use
                    // newAddress only when the device accepted it.
                    device.setDeviceAddress(newAddress);
                    write("OK\r\n");
                    device.dataChanged(this, MSLDevice.CHANGE_ADDRESS);
                }
                else {
                    writeError(this, 0, "set address failed");
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "set address failed");
                ex.printStackTrace();
                 
            }
            
            device.getPort().setTimeOutListener(null);
        }
        else {
            writeError(this, 0, "set address failed");
        }
        
        stopIt();
    }
}
