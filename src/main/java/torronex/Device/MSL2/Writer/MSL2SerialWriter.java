/*
 * Sends the device a serial number and a type text, then handles its reply and keeps any
 * identification it returns. getSequence puts either the device's serial number or, when the
 * writer was built with reset, eight 0xFF bytes at offset 0, and puts "MSL FW" plus the modem type
 * at offset 8. deviceReceive accepts either a bare 0xE5 reply or a frame that passes checkCRC_FW.
 * From such a frame it stores the text fields and gives the serial number to the device. Both
 * accepted paths notify CHANGE_SERIAL.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2SerialWriter extends MSL2BasicWriter {

    /**
     * These three stay null until a CRC-checked frame is parsed in deviceReceive; a bare 0xE5
     * reply leaves them unchanged.
     */
    protected String kennungstext = null;
    protected String serialNr = null;
    protected String deviceInfo = null;
    boolean reset = false;
    
    public MSL2SerialWriter(MSL2Device device) {
        super(device, "MSLSerialWriter_" + device.getName());
    }
    
    public MSL2SerialWriter(MSL2Device device, boolean reset){
    	super(device, "MSLSerialWriter_" + device.getName());
    	this.reset = reset; 
    }
    

    @Override
	public byte[] getSequence() {
        char[] writeSequence;
        MSL2Request para;
        writeSequence = new char[]{
                0x53, 
                deviceAddress,
                0xFD};
        para = new MSL2Request(writeSequence, 15);
        
        String typeText = "MSL FW" + device.getModemType();
        
        if(reset){
        	// serial number of eight 0xFF bytes
        	char c = (char)0xFF;
        	String s = ""+c+c+c+c+c+c+c+c;
        	para.setString(0, s);
        }else{
        	para.setString(0, device.getSerialNr());
        }

        para.setString(8, typeText);

        return para.getData();

    }
    
    @Override
	public void deviceReceive(byte[] data) {
        MSL2Para para;
        if ((data != null) && (data.length > 0)) {
            try {
                try {
                	// Any reply not starting with 0xE5 must be a full frame that passes the
                	// firmware CRC check.
                	if(uInt(data[0]) == 0xE5){
                		device.dataChanged(this, MSL2Device.CHANGE_SERIAL); 
                		received = true;                		
                		device.getPort().setTimeOutListener(null);
                		write("OK");
                		
                    	
            		}else{
            			para = new MSL2Para(data, device);
            			if(para.checkCRC_FW()){
                		
	                		// The frame is split at the fixed positions 0-31, 32-39 and 40-46, and
	                		// each part is trimmed; only the serial number is written back into
	                		// the device.
	                		kennungstext = para.getString(0, 31).trim();
	                		serialNr = para.getString(32, 39).trim();
	                		deviceInfo = para.getString(40, 46).trim();
	                		// interpretieren
	                		
	                		device.setSerialNr(serialNr);
	                    
	                		device.dataChanged(this, MSL2Device.CHANGE_SERIAL);                
	                    
	                		received = true;
	                		device.getPort().setTimeOutListener(null);
	                    
	                		write("OK");
	                    
            			}else{
            				writeError(this, 0, "CheckSum failed");
            				stopIt();
                    } 
            			
            		} 
                } catch (Exception ex) {
                	// Exceptions from parsing or notifying land here rather than in the outer
                	// catch, which only sees exceptions thrown by this handling itself.
                	writeError(this, 0, "init failed");
                	ex.printStackTrace();
                	stopIt();
                }
            } catch (Exception ex) {
                writeError(this, 0, "set address failed");
                ex.printStackTrace();
            }
            device.getPort().setTimeOutListener(null);
        } else {
            writeError(this, 0, "set address failed");
        }
        stopIt();
    }
    
    public String getKennungstext() {
		return kennungstext;
	}

	public String getSerialNr() {
		return serialNr;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}
    
    public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
