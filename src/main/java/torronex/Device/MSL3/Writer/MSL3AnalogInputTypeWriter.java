/*
 * Writes the whole analog input configuration of an MSL3 device as one block of 108 registers from
 * 0x0564: for each channel its type, a 4-register unit, factor, lower and upper limit and alert
 * delay. deviceReceive reports success with change code 99999, and a stored Modbus error ends the
 * retries in startWriting.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.AnalogInput;
import torronex.Device.MSL3.MSL3Device;

public class MSL3AnalogInputTypeWriter extends MSL3BasicWriter {
	
	
	public MSL3AnalogInputTypeWriter(MSL3Device d) {
		super(d,"MSL3AnalogInputTypeWriter_"+d.getName() );
	}

	public ModbusRequest getSequence() {
		
		AnalogInput ai = device.getAnalogInput();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 0x0564, 108);
		// The blocks leave room for twelve channels: types 0-11, units 12-59, factors 60-71, limit
		// pairs 72-95 and delays 96-107. Channel 3, for example, uses registers 3, 24-27, 63, 78,
		// 79 and 99.
		for ( int i = 0 ; i < device.getAnalogCount();i++ ) {
			para.setValue(i, ai.getType()[i]);
			para.setValue( 12 + (i * 4) , ai.getUnit()[i], 4);
			
			// Faktor
			para.setValue(60 + i, ai.getFactor()[i]);
			
			para.setValue(72 + (i*2)  , ai.getLimesMin()[i]  );
			para.setValue(73 + (i*2)  , ai.getLimesMax()[i]  );
			
			para.setValue( 96 + i, ai.getAlertDelay()[i]);
					
			
		}
		return para;
	}
		
	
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
			writeError(this, 0,"CheckSum failed" );
		}
		device.getPort().setTimeOutListener(null);
	}

}
