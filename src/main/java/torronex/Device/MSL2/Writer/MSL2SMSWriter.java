/*
 * Stores one SMS record on the device. getSequence turns the caller's SMSData into bytes and
 * places them in a request, and run sends that request once through the end finder. deviceReceive
 * marks success for a reply whose first byte is 0xE5. After send returns, run reports CHANGE_SMS
 * and OK when received is set; otherwise its finally block reports change code 9999. In both cases
 * the finally block clears the port's timeout listener.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.SMSData;

public class MSL2SMSWriter extends MSL2BasicWriter {
    SMSData smsData = null;
    int position = 0;

    public MSL2SMSWriter(MSL2Device device, SMSData smsData) {
        super(device, "MSL2SMSWriter_" + device.getName());
        this.smsData = smsData;
    }

    @Override
	public void run() {
        try {
            received = false;
            write("Send sequence. Wait...(max " +
                  (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
            device.send(this.getSequence(), this.getEndFinder());
            // received is cleared at the start of run, so only a reply accepted by deviceReceive
            // during this send makes this branch true.
            if (received) {
                device.dataChanged(this, MSL2Device.CHANGE_SMS);
                write("OK\r\n");
            }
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
            0x50};
        
        byte[] b = smsData.getData();
        
        MSL2Request para = new MSL2Request(writeSequence, b.length);

        // The SMS bytes are copied in from offset 7, into a request sized by their length.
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
                    writeError(this, 0, "save sms failed");
                }
            }
            catch (Exception ex) {
                writeError(this, 0, "save sms failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "save sms failed");
        }
    }

}
