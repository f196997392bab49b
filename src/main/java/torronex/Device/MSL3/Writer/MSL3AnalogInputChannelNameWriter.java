/*
 * Writes the names of a range of analog input channels to an MSL3 device, 15 registers per name,
 * packed into one write-multiple-registers request starting at 0x04B0, and reports success with
 * change code 99999.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.AnalogInput;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AnalogInputChannelNameWriter extends MSL3BasicWriter {
	int startIndex = 0;
	int endIndex = 0;
	
	public MSL3AnalogInputChannelNameWriter(MSL3Device d,int startIndex,int endIndex) {
		super(d,"MSL3AnalogInputChannelNameWriter_"+d.getName() );
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public ModbusRequest getSequence() {
		// Die Namen übertragen
		int max = endIndex - startIndex + 1;
		if ( max > device.getAnalogCount() ) max = device.getAnalogCount();
		
		
		int l = max * 15; // Mal 30 Bytes werden uebertragen
		
		// Names are 15 registers apart. For example, startIndex 1 and endIndex 3 give max 3, start
		// address 0x04B0 + 15 = 1215 and 45 registers, with names 1 to 3 at request offsets 0, 15
		// and 30.
		int offset = startIndex * 15;
		
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x04B0 + offset, l);
		AnalogInput ai = device.getAnalogInput();
		for ( int i = 0 ; i < max;i++ ){
			para.setValue(i * 15, ai.getChannelName()[startIndex + i], 15 );
		}		
		return para;
	}
		
	
	/**
	 * Success needs a reply longer than 3 bytes, no Modbus error and a valid CRC. A stored error
	 * code stops further retries in startWriting, while CRC and parse failures leave lastError at
	 * 0, so the loop sends again.
	 */
	public void deviceReceive(byte[] data) {
		if ( data != null && data.length > 3) {
			received = true;
			try {
				ModbusResponseWriteMultipleRegister para  = new ModbusResponseWriteMultipleRegister(device, data);
				
				if ( para.isError() ){
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}					 
				else
					if ( para.checkCRC()) {										
							dataOK = true;
							device.dataChanged(this, 99999);
							write("OK\r\n");
						
					}else{
						writeError(this, 0,"CheckSum failed\r\n" );
					}							
				
			}catch ( Exception ex ) {
				writeError(this,0,"init failed\r\n");
				ex.printStackTrace();
			}							
		}else{					
			writeError(this, 0,"CheckSum failed\r\n" );
		}
		device.getPort().setTimeOutListener(null);
	}
}
