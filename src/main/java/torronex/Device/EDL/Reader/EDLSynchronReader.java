/*
 * Reads the synchron flags: the 'S' request with command 0x14 is sent. readFlags unpacks the byte
 * at position 7 of a valid reply into eight booleans, which are stored with
 * device.setSynchronFlags. Then received is set and the device is notified of the change.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;

public class EDLSynchronReader extends EDLBasicReader {

     /**
      * Konstruktor
      * @param device EDLDevice
      */
     public EDLSynchronReader(EDLDevice device) {
          super(device,"EDLSynchronReader_"+device.getName());
     }

     public byte[] getSequence() {
          char[] readSequence={'S',deviceAddress,0x14};
          EDLRequest request=new EDLRequest(readSequence);
          return request.getData();
     }


     public void deviceReceive(byte[] data) {
          this.device.getPort().setTimeOutListener(null);
          // Null replies or replies of five bytes or fewer get the checksum message and stopIt.
          if (data!=null && data.length> 5) {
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
                         // The flags are stored before received is set, so a failure there lands
                         // in the catch with received still false.
                         device.setSynchronFlags(readFlags(para));

                         received = true;
                         device.dataChanged(this, 19);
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

     /**
      * Same bit layout as the input reader: flags[i] is bit i of the byte, so 0x81 sets flags[0]
      * and flags[7].
      */
     public boolean[] readFlags(EDLPara para) {
          boolean[] flags = new boolean[8];
          byte b = para.getByte(7);
          for (int i = 0; i < 8; i++) {
               if ( (b & (1 << i)) > 0) {
                    flags[i] = true;
               }
               else {
                    flags[i] = false;
               }
          }
          return flags;
     }
}
