/*
 * Writes the network alert settings, 16 registers from 0x320, and handles the reply. It uses the
 * same error, CRC and notify pattern as the other register writers.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.NetData;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerNetDataWriter extends SequencerBasicWriter {

   public SequencerNetDataWriter(SequencerDevice device) {
      super(device,"SequencerNetDataWriter_"+device.getName());
   }

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		NetData net=device.getNetData();
	   // 16 registers: the alert text fills offsets 0–14 and the alert delay sits at offset 15.
	   request=new ModbusWriteMultipleRegisters(device,0x320,16);
	   ((ModbusWriteMultipleRegisters)request).setValue(0,net.getAlertText(),15);
	   ((ModbusWriteMultipleRegisters)request).setValue(15,net.getAlertDelay());
		return request;
	}
		
	public void deviceReceive(byte[] data) {
		// A null reply, or one of three bytes or fewer, is reported as a checksum failure.
		if(data!=null && data.length>3){
			received=true;
			try {
				ModbusResponseWriteMultipleRegister response=new ModbusResponseWriteMultipleRegister(device,data);
				if(response.isError()) {
					// The error code is stored before it is reported.
					lastError = response.getErrorCode();
					writeErrorModbus(this,response.getErrorCode());
				}
				else if(response.checkCRC()){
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
		else
		{
			writeError(this,0,"CheckSum failed");
		}
		// Cleared on every path, including exceptions.
		device.getPort().setTimeOutListener(null);
	}
}
