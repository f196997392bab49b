/*
 * Sends the device's list of telephone numbers as one text. The list is read from the device when
 * the writer is built, and getSequence joins it into a string that it writes into a request sized
 * by that string's length. run sends the request once and, if deviceReceive accepted a 0xE5 reply,
 * reports change code 27 and OK. Otherwise run's finally block reports change code 9999. In both
 * cases the finally block clears the port's timeout listener.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2TelephoneWriter extends MSL2BasicWriter {
    String[] telephoneList = null;
    int position = 0;

    public MSL2TelephoneWriter(MSL2Device device) {
        super(device, "MSLTelephoneWriter_" + device.getName());
        // The array is taken once here and reused by every getSequence call.
        telephoneList = device.telephone();
    }

    @Override
	public void run() {
        try {
            received = false;
            write("Send sequence. Wait...(max " +
                  (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
            device.send(this.getSequence(), this.getEndFinder());
            if (received) {
                device.dataChanged(this, 27);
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
            0x31};
        
        String text = "";
        
        // numbers separated by ';'
        for(String s: telephoneList){
        	// Every entry gets a trailing separator, so {"123", "456"} gives "123;456;", and an
        	// empty list gives an empty text.
        	text = text + s + ";";
        }
        
        
        MSL2Request para = new MSL2Request(writeSequence, text.length());

        para.setStringAbs(7, text);
        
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
