/*
 * Saves the device's SMS telephone data on the device. The data object is read from the device
 * when the writer is built, run sends it once, and deviceReceive sets received only for a first
 * reply byte of 0xE5. run clears received before sending. Its finally block clears the port's
 * timeout listener and, when no reply was accepted, reports change code 9999 to the device.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.MSL2SMSTelephone;

public class MSL2SMSTelephoneWriter extends MSL2BasicWriter {
    MSL2SMSTelephone msl2SMSTelephone = null;
    int position = 0;

    public MSL2SMSTelephoneWriter(MSL2Device device) {
        super(device, "MSL2SMSTelephoneWriter_" + device.getName());
        // Captured once at construction, so a telephone object the device returns later is not
        // picked up by this writer.
        msl2SMSTelephone = device.getMSL2SMSTelephone();
    }

    @Override
	public void run() {
        try {
            received = false;
            write("Send sequence. Wait...(max " +
                  (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
            device.send(this.getSequence(), this.getEndFinder());
        }
        catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        }
        finally {
            device.getPort().setTimeOutListener(null);
            if (!received) {
                device.dataChanged(this, 9999);
            }
        }
    }

    @Override
	public byte[] getSequence() {
        char[] writeSequence = new char[] {
            0x53,
            0x00,
            0x31};
        
        byte[] b = msl2SMSTelephone.getData();
        
        MSL2Request para = new MSL2Request(writeSequence, b.length);

        // The request was sized by b.length, so the payload copied in from offset 7 matches its
        // length.
        para.setBytes(7, b);
        
        return para.getData();
    }

    @Override
	public void deviceReceive(byte[] data) {

        if ((data != null) && (data.length > 0)) {
            try {
                if (uInt(data[0]) == 0xE5) {
                    received = true;
                    write(position + ". OK\r\n");
                } else {
                    writeError(this, 0, "save telephone failed");
                }
            }
            catch (Exception ex) {
                writeError(this, 0, "save telephone failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "save telephone failed");
        }
    }

    public boolean isReceived(){
    	return received;
    }    
    
}
