/*
 * Reads the identifier text and serial number. An 'S' request with command 0x21 is sent. A reply
 * passing the length, CRC and error checks is cut into two strings, which are stored on the device
 * before the change notice is sent and received is set.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.Device.EDL.EDLRequest;

/**
 * Liest vom EDL Device die Identifikation und die Seriennummer
 */

public class EDLIdentifierReader extends EDLBasicReader {

     /**
      * Konstruktor
      * @param device EDL Device
      */
     public EDLIdentifierReader(EDLDevice device) {
          super(device,"EDLIdentifierReader_"+device.getName());
     }

     public byte[] getSequence() {
          char[] readSequence={'S',deviceAddress,0x21};
          EDLRequest request=new EDLRequest(readSequence);
          return request.getData();
     }

     public void deviceReceive(byte[] data) {
          this.device.getPort().setTimeOutListener(null);
          // Null input or anything of five bytes or fewer is reported as a checksum failure,
          // followed by stopIt.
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
                         // Fixed offsets from the start of the reply: (7, 31) for the identifier
                         // and (39, 8) for the serial number; trim drops surrounding whitespace.
                         String id=para.getStringAbs(7,31).trim();
                         String nr=para.getStringAbs(39,8).trim();
                         device.setIdentifier(id);
                         device.setSerialNr(nr);
                         device.dataChanged(this, 22);
                         received = true;
                         this.device.getPort().setTimeOutListener(null);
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
