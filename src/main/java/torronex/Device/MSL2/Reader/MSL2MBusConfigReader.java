/*
 * Reads the M-Bus logging configuration with command 83, always sent to address 0, and fills the
 * device's MBusConfig slots from it. deviceReceive checks the checksum and then decodes one
 * five-byte record for each slot in device.mBusConfig(). A record with an accepted baud rate and a
 * non-negative type becomes an MBusConfig; any other record clears its slot to null. After the
 * last slot the device is signalled with code 42. Bad replies only set checkSumError, and a port
 * time-out retries once after eight seconds.
 */
package torronex.Device.MSL2.Reader;

import torronex.Debug;
import torronex.Device.Common.MBusLog.MBusConfig;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2MBusConfigReader extends MSL2BasicReader {

    boolean checkSumError = false;
    int currentPos = 0;
    /**
     * This field hides the base class's device; the constructor sets both to the same object.
     */
    MSL2Device device = null;

    public MSL2MBusConfigReader(MSL2Device device) {
        super(device,"MSL2MBusConfigReader_" + device.getName());
        this.device = device;
    }

    public void onPortTimeOut() {

        device.getPort().setTimeOutListener(null);
        writeError(this,0,"timeout");
        tryCount++;
        if (tryCount < 2) {
            try {
                sleep(8000);
            } catch (InterruptedException e) {
            }
            run();

        } else {
            stopIt();
        }
    }

    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', 0, (char) 83};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        if (data != null && data.length > 5) {
            try {


                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    received = true;
                    setMSL2Config(para);
                }
                else {
                    writeError(this,0,"CheckSum failed");
                    checkSumError = true;
                }
            } catch (Exception ex) {
                writeError(this,0,"init failed");
                ex.printStackTrace();
                checkSumError = true;
            }
        }
        else {
            writeError(this,0,"no data received");
            checkSumError = true;
        }
    }

    private void setMSL2Config(MSL2Para para) {

       
        int baud = 0;
        int address = 0;
        int type = 0;
        int valueType = 0; 
        MBusConfig mBusConfig = null;

        // The number of slots comes from the device's existing array, so the reply must cover 5
        // bytes per slot after offset 7.
        for (int i = 0; i < device.mBusConfig().length; i++) {

            // Record i starts at offset 7 + 5i: the baud rate is read with getChar there, and the
            // address, type and value type bytes are read at 9, 10 and 11 + 5i. For slot 1 that is
            // offsets 12, 14, 15 and 16.
            baud = para.getChar(7 + (i * 5));
            address = para.getByte(9 + (i * 5));
            // getByte yields a signed byte, so a type byte of 0x90 reads as -112; the type >= 0
            // test then clears that slot.
            type = para.getByte(10 + (i * 5));
            valueType = para.getByte(11 + (i * 5));

            Debug.println("type:"+type +" "+baud+" valueType:"+valueType +" address:"+address);
          
            if( isValidBaud(baud) && type >= 0){          
              
                    mBusConfig = new MBusConfig( type , valueType, baud,address);
                    device.setMBusConfig(i,mBusConfig);

            }
            else{

                    device.setMBusConfig(i,null);



            }

        }
     device.dataChanged(this, 42);
    
    }



      /**
       * Only these seven rates pass. Any other value, such as 0 or 38400, returns false and leaves
       * the slot null.
       */
      public boolean isValidBaud(int baud){
         if(baud == 300 || baud == 600 || baud == 1200 || baud == 2400 ||
                 baud == 4800 ||baud == 9600 || baud == 19200 ){
             return true;
         }
         return false;
     }
}
