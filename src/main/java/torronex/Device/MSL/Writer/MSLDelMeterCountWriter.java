/*
 * Sends an MSL device one request without payload. When the first reply byte equals WRITE_OK, it
 * reports CHANGE_DEL_METERCOUNT. The second constructor replaces the address read from the device,
 * so the request can target a different address. Every reply ends with stopIt.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLDelMeterCountWriter extends MSLBasicWriter {
    
    public MSLDelMeterCountWriter(MSLDevice device) {
        super(device, "MSLDelMeterCountWriter_"+device.getName());
    }
    
    public MSLDelMeterCountWriter(MSLDevice device, char deviceAddress) {
        super(device, "MSLDelMeterCountWriter_"+device.getName());
        // Overrides the address the base constructor copied from the device; getSequence reads
        // this field each time it builds the request.
        this.deviceAddress = deviceAddress;
    }
    
    public byte[] getSequence() {
        char[] writeSequence = {'S', deviceAddress, 0x16};
        MSLRequest para = new MSLRequest(writeSequence);
        return para.getData();
    }
    
    public void deviceReceive(byte[] data) {
        // A null or empty reply only writes an error; received stays false, so startWriting then
        // reports change code 9999.
        if(data != null && data.length > 0) {
            try {
                if(uInt(data[0]) == MSLBasicWriter.WRITE_OK) {
                    received = true;
                    device.dataChanged(this, MSLDevice.CHANGE_DEL_METERCOUNT);
                    write("OK\r\n");
                }
                else {
                    writeError(this, 0, "del metercount failed");
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "del metercount failed");
                ex.printStackTrace();
            }
        }
        else {
            writeError(this, 0, "del metercount failed");
        }
        stopIt();
    }
}
