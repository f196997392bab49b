/*
 * Turns the device's Tranz setting on with a baud rate, bit count and parity, or turns it off.
 * getSequence takes the baud from the constructor or, when none above zero was given, from the
 * device's TranzConfig. When on, it sends the baud's two chars plus the config's bit and parity
 * chars; when off, it sends four zero bytes. deviceReceive notifies CHANGE_DATA_WRITE on a 0xE5
 * reply, otherwise logs an error, and then calls stopIt.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2TranzWriter extends MSL2BasicWriter {

    boolean on = false;
    int baud = -1;
    
    public MSL2TranzWriter(MSL2Device device, boolean on, int baud) {
        super(device, "MSL2TranzWriter_" + device.getName());
        this.on = on;
        this.baud = baud;
    }
    
    /**
     * This constructor leaves on false and baud at -1, so its request always switches the setting
     * off, and getSequence still loads the baud from TranzConfig.
     */
    public MSL2TranzWriter(MSL2Device device, char deviceAddress){
    	super(device, "MSL2TranzWriter_" + device.getName());
    	this.deviceAddress = deviceAddress;
    }

    @Override
	public byte[] getSequence() {
        char[] writeSequence = null;
        MSL2Request para;
        
        if(baud <= 0){
        	// The configured baud is stored back into the field, so later getSequence calls reuse
        	// it instead of rereading the config.
        	baud = device.getTranzConfig().getBaud();
        }
        
        char[] c = BitTool.getChars(baud);

        // Low byte, High byte, Bits, Parity
        if(on){
        	writeSequence = new char[]{
                    0x53, 
                    deviceAddress,
                    0x54,
                    c[0],
                    c[1],
                    device.getTranzConfig().getBitAsChar(),
                    device.getTranzConfig().getParityAsChar()};
        }else{
        	writeSequence = new char[]{
                    0x53, 
                    deviceAddress,
                    0x54,
                    0x00,
                    0x00,
                    0x00,
                    0x00};
        }
        
        para = new MSL2Request(writeSequence);

        return para.getData();

    }

    @Override
	public void deviceReceive(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            try {
                if (uInt(data[0]) == 0xE5) {
                    received = true;
                    write("OK\r\n");
                    device.dataChanged(this, MSL2Device.CHANGE_DATA_WRITE);
                } else {
                    writeError(this, 0, "set tranzparent failed");
                }
            }
            catch (Exception ex) {
                writeError(this, 0, "set tranzparent failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "set tranzparent failed");
        }
        stopIt();
    }

}
