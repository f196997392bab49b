/*
 * Writes the modem type from the device info into the single register 0x156 and handles the reply.
 * It records lastError on a Modbus error and notifies the device when the CRC checks out. Most of
 * its status texts end with CR LF.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerModemTypeWriter extends SequencerBasicWriter {

   public SequencerModemTypeWriter(SequencerDevice device) {
      super(device,"SequencerModemTypeWriter_"+device.getName());
   }

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
	   // One register only; the value comes from device.getDeviceInfo().getModemType().
	   request=new ModbusWriteMultipleRegisters(device,0x156,1);
	   ((ModbusWriteMultipleRegisters)request).setValue(0,device.getDeviceInfo().getModemType());
		return request;
	}
		
	public void deviceReceive(byte[] data) {
		if(data!=null && data.length>3){
			received=true;
			try {
				ModbusResponseWriteMultipleRegister response=new ModbusResponseWriteMultipleRegister(device,data);
				if(response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this,response.getErrorCode());
				}
				else if(response.checkCRC()){
					dataOK=true;
					device.dataChanged(this,99999);
					// The success text and most error texts here carry CR LF, unlike most sibling
					// writers.
					write("OK\r\n");
				}
				else writeError(this,0,"CheckSum failed\r\n");
			}
			catch(Exception ex) {
				writeError(this,0,"init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			// This short-reply message is the only one in this class without CR LF.
			writeError(this,0,"CheckSum failed");
		}
		// Cleared whatever the outcome.
		device.getPort().setTimeOutListener(null);
	}
}
