/*
 * Builds the request that sets a device's relay outputs and handles the device's one-byte reply.
 * getSequence packs the relay flags into a status bitmask and sends it with a zero filter byte.
 * deviceReceive treats a first reply byte of 0xE5 as success, prints OK and notifies the device
 * with CHANGE_DATA_WRITE. Any other or empty reply is logged as an error, and the method then
 * calls stopIt.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2RelaisWriter extends MSL2BasicWriter {

    /**
     * clase que setea los relais de un solo dispositivo
     */
    public MSL2RelaisWriter(MSL2Device device) {
        super(device, "MSLRelaisWriter_" + device.getName());
    }
    
    public MSL2RelaisWriter(MSL2Device device, char deviceAddress){
    	super(device, "MSLRelaisWriter_" + device.getName());
    	this.deviceAddress = deviceAddress;
    }

    @Override
	public byte[] getSequence() {
        char[] writeSequence;
        MSL2Request para;
        char status = 0;
        char filter = 0;
        // one bit per relay flag
        for (int i = 0; i < device.getRelaisFlags().length; i++) {
            if (device.getRelaisFlags()[i]) {
                // Flag i sets bit i, so flags {true, false, true} give status 5; the compound
                // assignment narrows to a 16-bit char, so flags past index 15 are lost.
                status |= (1 << i);
            }
        }

        writeSequence = new char[]{
                0x53, 
                deviceAddress,
                0x10,
                status,
                filter};
        
        para = new MSL2Request(writeSequence);

        return para.getData();

    }

    @Override
	public void deviceReceive(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            try {
                if (uInt(data[0]) == 0xE5) {
                    received = true;
                    write("OK\r\n");
                    device.dataChanged(this, MSL2Device.CHANGE_DATA_WRITE);
                } else {
                    writeError(this, 0, "set relay failed");
                }
            }
            catch (Exception ex) {
                writeError(this, 0, "set relay failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "set relay failed");
        }
        stopIt();
    }

}
