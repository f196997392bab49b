/*
 * Polls M-Bus slots 1 to 11 in turn and collects the parsed responses in device.mBusData().
 * startReading clears that list, then for each slot increments addressIndex and sends command 85,
 * with the slot index where other readers place the device address. deviceReceive checks the
 * checksum, parses the reply with MBusParser and adds an MBusData entry only when the parser
 * reports it valid. A failed checksum or an exception sets ok to false, which ends polling.
 * Afterwards the device gets CHANGE_MBUS if any reply was accepted, or 9999 if none was.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2MBusAllReader extends MSL2BasicReader
   {

   static int PARA_COUNT = 32;
   int currentPos = 0;
   /**
    * This field hides the base class's device; the constructor sets both to the same object.
    */
   MSL2Device device = null;
  
   /**
    * Starts at 0 and is incremented before each send, so the first request goes to slot 1 and the
    * last to slot 11. startReading does not reset it.
    */
   char addressIndex = 0;
   boolean ok =  true;
 
    

    public MSL2MBusAllReader(MSL2Device device) {
        super(device,"MSL2MBusAllReader_" + device.getName());
        this.device = device;
    }

    public void startReading()
    {


   
   
    int count=0;
        try {
            device.mBusData().clear();
            device.setReader(this);
            // received is never cleared inside this loop, so after the first accepted reply it
            // stays true for every later slot.
            while (ok && addressIndex < 11 && active) {

               addressIndex++;
                write("Send sequence["+(int)addressIndex+"]. Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)\r\n");

                // The inner wait runs only while received is true. Once any reply has been
                // accepted, each later send is followed by up to ten 100 ms sleeps.
                count = 0;
                device.send(getSequence(),  getEndFinder());
                while(count++ < 10 && received)sleep(100);
                
            }


        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        } finally {
            if (!received) {
                device.dataChanged(this, 9999);
            } else {
                device.dataChanged(this, MSL2Device.CHANGE_MBUS);
                write("OK\r\n");
            }
        }
    }


    public byte[] getSequence() {
        char[] readSequence = new char[]{'S', addressIndex, (char) 85};
       
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    public void deviceReceive(byte[] data) {

        device.getPort().setTimeOutListener(null);

        
        if (data!=null && data.length > 5) {
        try {
                MSL2Para para = new MSL2Para(data, device);
                if (para.checkCRC_FW()) {
                    MBusParser parser = new MBusParser(addressIndex,data);
                  
                    // An invalid parse adds nothing to the list, but the reply still counts as
                    // received.
                    if (parser.isValid()) {

                     

                         MBusData mbusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
                         device.mBusData().add(mbusData);
                    }
                   
                    received = true;
                    write("OK\r\n");

                }
                else {
                    ok = false;

                    writeError(this,0,"CheckSum failed");
                    stopIt();
                }
            } catch (Exception ex) {

                // An exception while decoding logs only the slot index, with no error entry, and
                // sets ok false so the loop stops after this slot.
                ok = false;
                write("end [" + (int) addressIndex + "]");
                stopIt();
            }
        }
        else {

            // This branch leaves ok unchanged, so whether polling continues depends on active
            // after stopIt.
            writeError(this,0,"CheckSum failed");
            stopIt();

        }


    }

    
}
