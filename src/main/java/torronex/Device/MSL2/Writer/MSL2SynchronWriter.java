/*
 * Sends the device's synchron flags as one bitmask and handles the one-byte reply. getSequence
 * sets bit i of status for each true flag i and sends it with a zero filter byte. deviceReceive
 * treats a first byte of 0xE5 as success and notifies the device with CHANGE_DATA_WRITE before
 * printing OK. Any other or empty reply is logged as an error, the timeout listener is cleared
 * when data arrived, and the method then calls stopIt.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2SynchronWriter extends MSL2BasicWriter {

    public MSL2SynchronWriter(MSL2Device device) {
        super(device, "MSLSynchronWriter_" + device.getName());
    }

    @Override
	public byte[] getSequence() {
        char[] writeSequence;
        MSL2Request para;
        char status = 0;
        char filter = 0;
        // one bit per synchron flag
        for (int i = 0; i < device.getSynchronFlags().length; i++) {
            if (device.getSynchronFlags()[i]) {
                // For example, flags {false, true, true} give status 6.
                status |= (1 << i);
            }
        }

        writeSequence = new char[]{
               0x53, 
               deviceAddress,
                0x13,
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
                    device.dataChanged(this, MSL2Device.CHANGE_DATA_WRITE);
                    write("OK\r\n");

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
