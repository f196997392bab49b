/*
 * Reads the device's identifier and serial number with command 0x21, stores both on the device and
 * signals CHANGE_IDENTIFIER. A short, corrupt or unparsable reply writes an error and stops the
 * reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2IdentifierReader extends MSL2BasicReader
   {


	

    public MSL2IdentifierReader(MSL2Device device) {
        super(device, "MSLIdentifierReader_" + device.getName());
    }

   



    public byte[] getSequence() {
      char[] readSequence = new char[]{'S', deviceAddress, (char) 0x21};
      MSL2Request para = new MSL2Request(readSequence);
      return para.getData();
    }

    public void deviceReceive(byte[] data)
    {

        device.getPort().setTimeOutListener(null);
     
        if (data != null &&  data.length > 5) {
            try {
                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    // Both strings come from fixed positions in the reply. trim removes leading
                    // and trailing whitespace, so padding around each field does not reach the
                    // device.
                    String id = para.getStringAbs(7, 31).trim();
                    String serialNr = para.getStringAbs(39, 8).trim();
                    device.setIdentifier(id);
                    device.setSerialNr( serialNr);
                    device.dataChanged(this, MSL2Device.CHANGE_IDENTIFIER);
                    // received is set only after both values have been stored and listeners
                    // notified. An exception in those calls therefore leaves it false, and the
                    // base reader reports 9999.
                    received = true;
                    device.getPort().setTimeOutListener(null);
                    
                } 
                else {
                    writeError(this,0,"CheckSum failed");
                    stopIt();
                }
            } catch (Exception ex) {
                writeError(this,0,"init failed");
                ex.printStackTrace();
                stopIt();
            }
        }
        else {
            writeError(this,0,"CheckSum failed");
            stopIt();
           
        }

    }

}
