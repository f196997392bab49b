/*
 * Reads M-Bus data that the MSL2 unit itself holds for one meter, without transparent mode.
 * getSequence sends the 'S' command with the meter's address and 'U'. deviceReceive checks the
 * reply's checksum, parses it and stores it in device.mBusData(), either replacing the entry for
 * the same unit or appending one. Success reports CHANGE_MBUS; a short reply, a failed checksum or
 * an exception stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2MBusReader extends MSL2BasicReader{
    
    static int PARA_COUNT = 32;
    
    int currentPos = 0;
    
    MSL2Device device = null;
    
    /**
     * Taken from the device's primary address once, in the constructor, so later changes to that
     * address are not seen by this reader.
     */
    char addressIndex = 0x00;
        
    public MSL2MBusReader(MSL2Device device){
        super(device,"MSL2MBusReader_" + device.getName());
        this.device = device;
        addressIndex = (char)device.getPrimaryAddress();        
    }

    @Override
    public byte[] getSequence() {
        char[] readSequence = {'S', addressIndex,'U'};
        MSL2Request para = new MSL2Request(readSequence);
        return para.getData();
    }

    @Override
    public void deviceReceive(byte[] data){
        
        device.getPort().setTimeOutListener(null);
        
        // Replies of five bytes or fewer are treated as a checksum failure without parsing.
        if (data != null && data.length > 5) {
            try {
                
                MSL2Para para = new MSL2Para(data,device);
                
                if(para.checkCRC_FW()){
                    
                    byte[] d = new byte[data.length - 8];
                    System.arraycopy(data, 6, d, 0, data.length-8);
                    
                    
                    MBusParser parser = new MBusParser(addressIndex, data);
                    
                    MBusData mbusData  = new MBusData(parser.getMBusHeader(),parser.values(),parser.getData());
                    
                    // index counts the position of the entry being compared and becomes -1 after a
                    // replacement, so the append below is skipped. Example: with entries [A, B]
                    // and a match on B, set(1) is used; with an empty list index stays 0 and the
                    // frame is appended.
                    int index = 0;
                    
                    // replace an existing entry of the same unit, otherwise append
                    for(MBusData md: device.mBusData()){
                        if(md.getRechenwerksNr() == mbusData.getRechenwerksNr()){
                            device.mBusData().set(index, mbusData);
                            index = -1;
                            break;
                        }else{
                            index++;
                        }
                    }
                    
                    if(index >= 0){
                        device.mBusData().add(mbusData);                        
                    }
                                                              
                    // Reported for every valid reply, whether the entry was replaced or appended.
                    device.dataChanged(this, MSL2Device.CHANGE_MBUS);
                    received = true;
                    write("OK\r\n");
                    
                    return;
                }else{
                    this.writeError(this, 0, "CheckSum failed");
                    stopIt();
                }
                
            } catch (Exception ex) {
                writeError(this, 0,"init failed");
                ex.printStackTrace();
                stopIt();
            }

        }else{
                this.writeError(this, 0,"CheckSum failed");
                stopIt();
        }
        
    }
    
}
