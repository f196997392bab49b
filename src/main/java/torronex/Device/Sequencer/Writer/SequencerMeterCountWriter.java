/*
 * Writes the device's meter counts as consecutive pairs of registers from 0x12e and handles the
 * reply. The request size follows the length of the count array, so it grows or shrinks with the
 * number of meters. A Modbus error reply is recorded in lastError, and a good CRC marks the data
 * OK and notifies the device.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerMeterCountWriter extends SequencerBasicWriter {

   public SequencerMeterCountWriter(SequencerDevice device) {
      super(device,"SequencerMeterCountWriter_"+device.getName());
   }

	public ModbusRequest getSequence() {
		int[] meterCount;
		ModbusRequest request=null;
		meterCount=device.getMeterCount();

	   // two registers per meter count
	   request=new ModbusWriteMultipleRegisters(device,0x12e,meterCount.length*2);

	   for(int i=0;i<meterCount.length;i++) {
	   	((ModbusWriteMultipleRegisters)request).setValueInt4(i*2,device.getMeterCount()[i]);
	   }
		
		return request;
	}


	public void deviceReceive(byte[] data) {
		// A null or too-short reply (three bytes or fewer) is reported as a checksum failure.
		if(data!=null && data.length>3) {
			received=true;
			try {
				ModbusResponseWriteMultipleRegister response=new ModbusResponseWriteMultipleRegister(device,data);
				if(response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this,response.getErrorCode());
				}
				else if(response.checkCRC()) {
					dataOK=true;
					device.dataChanged(this,99999);
					write("OK");
				}
				else writeError(this,0,"CheckSum failed");
			}
			catch(Exception ex) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}
		}
		else {
			writeError(this,0,"CheckSum failed");
		}
		// Cleared on every path.
		device.getPort().setTimeOutListener(null);
	}
}
