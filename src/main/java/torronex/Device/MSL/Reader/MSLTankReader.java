/*
 * Reads one tank's data from an MSL device. getSequence builds a request with the device address
 * and a zero-based tank index. deviceReceive accepts a reply only when it is longer than five
 * bytes, passes checkCRC_FW and carries no error flag. It then passes the parsed MSLPara to
 * device.initTank and sets received; any other outcome writes an error and calls stopIt.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLTankReader extends MSLBasicReader {
    int tankNr = 0;

    public MSLTankReader(MSLDevice device, int tankNr) {
        super(device, "MSLTankReader_"+device.getName());
        
        this.tankNr=tankNr;
    }
    
    public byte[] getSequence() {
        // The request carries tankNr - 1, so tank 1 is sent as index 0 and tank 3 as index 2.
        char[] readSequence = { 'S', deviceAddress, 0x2D, (char)(tankNr - 1)};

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
                        device.initTank(para);
                        received = true;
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
