/*
 * Reads last-period data: the request is 'S', the device address and 0x04. A reply that passes the
 * length, CRC and error checks is handed to device.initLastPeriod, after which received is set.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;

public class EDLLastPeriodReader extends EDLBasicReader{

     /**
      * Konstruktor
      * @param device EDLDevice
      */
     public EDLLastPeriodReader(EDLDevice device) {
          super(device,"EDLLastPeriodReader_"+device.getName());
     }


     public byte[] getSequence() {
          char[] readSequence={'S',deviceAddress,0x04};
          EDLRequest request=new EDLRequest(readSequence);
          return request.getData();
     }


     public void deviceReceive(byte[] data) {
          this.device.getPort().setTimeOutListener(null);
          // Null replies or replies of five bytes or fewer fail with the checksum message and
          // stopIt.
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
                         // received is set only after initLastPeriod returns; if it throws, the
                         // catch reports 'init failed' and received stays false.
                         this.device.initLastPeriod(para);
                         this.received = true;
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
