/*
 * Writes the alert texts of a range of analog input channels to an MSL3 device in one
 * write-multiple-registers request, 15 registers per channel, then reports the outcome through
 * dataChanged and the console output.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.AnalogInput;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AnalogInputAlertTextWriter extends MSL3BasicWriter {
	int startIndex = 0;
	int endIndex = 0;
	
	public MSL3AnalogInputAlertTextWriter(MSL3Device d,int startIndex,int endIndex) {
		super(d,"MSL3AnalogInputAlertTextWriter_"+d.getName() );
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public ModbusRequest getSequence() {
		int max = endIndex - startIndex + 1;
		if ( max > device.getAnalogCount() ) max = device.getAnalogCount();
		
		// Example: startIndex 2 and endIndex 4 give max 3, offset 0x0120 + 30 = 318 and start
		// address 0x04B0 + 318 = 1518, with l = 45 registers.
		int offset = 0x0120 + ( startIndex * 15 );
		// The register count covers only the max texts that are filled.
		int l = max * 15;
		AnalogInput ai = device.getAnalogInput();		
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x04B0 + offset, l);
		for ( int i = 0 ; i < max;i++ ){
			para.setValue(i * 15, ai.getAlertText()[startIndex + i], 15 );
		}		
		return para;
	}
		
	
	/**
	 * There is no active check here. received is set only for replies longer than 3 bytes, an
	 * error code stored in lastError ends the retry loop in startWriting, and the timeout listener
	 * is cleared last on every path.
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
