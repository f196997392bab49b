/*
 * Requests a version number from an MSL device and stores it on the device. deviceReceive accepts
 * a reply only when it is longer than five bytes, passes checkCRC_FW and carries no error flag. It
 * then reads the value at offset 7 with getShort, calls device.setVersionNr, sets received and
 * reports CHANGE_VERSIONNR. Every rejected reply and every parsing exception writes an error and
 * calls stopIt.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLVersionNrReader extends MSLBasicReader {
    
    public MSLVersionNrReader(MSLDevice device) {
        super(device, "MSLVersionNrReader_"+device.getName());
        
    }
    
    public byte[] getSequence() {
        char[] readSequence = {'S', deviceAddress, 0x06};
        
        MSLRequest para = new MSLRequest(readSequence);
        return para.getData();
    }
    
   public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        
        if(data != null && data.length > 5) {
            try {
                MSLPara para = new MSLPara(data, device);
                if(!para.checkCRC_FW()) {
                    writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
                else {
                    if(para.isError()) {
                        writeError(this, 0, para.getErrorText());
                        stopIt();
                    }
                    else {
                        // Offset 7 is where payload parsing starts in the sibling readers too.
                        int versionNr = para.getShort(7);
                       
                        device.setVersionNr(versionNr);
                        
                        received = true;
                        device.dataChanged(this, MSLDevice.CHANGE_VERSIONNR);
                    }
                }
            }
            catch(Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
                stopIt();
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
            stopIt();
        }
    }
}
