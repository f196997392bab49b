/*
 * Reads first-period data: the request is 'S', the device address and 0x03. A reply that passes
 * the length, CRC and error checks goes to device.initFirstPeriod before received is set.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;

public class EDLFirstPeriodReader extends EDLBasicReader {

     /**
      * Konstruktor
      * @param device EDLDevice
      */
     public EDLFirstPeriodReader(EDLDevice device) {
          super(device,"EDLFirstPeriodReader_"+device.getName());
     }

     public byte[] getSequence() {
          char[] readSequence = {'S', deviceAddress, 0x03};
          EDLRequest request = new EDLRequest(readSequence);
          return request.getData();
     }

     /**
      * Unlike the other readers here, this one leaves the port's timeout listener as it is.
      */
     public void deviceReceive(byte[] data) {
          if (data!=null && data.length>5) {
               try {
                    EDLPara para=new EDLPara(data,device);

                    if (para.checkCRC_FW() == false) {
                         writeError(this, 0, "CheckSum failed");
                         stopIt();
                    }
                    else if (para.isError()) {
                         writeError(this, 0, para.getErrorText());
                         stopIt();
                    }
                    else {
                         // initFirstPeriod runs before received is set, so if it throws, the catch
                         // reports 'init failed', calls stopIt and received stays false.
                         device.initFirstPeriod(para);
                         received = true;
                    }
               }catch (Exception ex) {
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
