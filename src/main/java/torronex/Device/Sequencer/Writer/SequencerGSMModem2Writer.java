/*
 * Writes the second block of GSM modem settings: the acknowledgement text and four telephone
 * entries, 75 registers from 0x49b. It follows the same request and reply pattern as the first
 * modem block writer, recording lastError on a Modbus error and notifying the device only when the
 * CRC checks out.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerGSMModem2Writer extends SequencerBasicWriter {

	public SequencerGSMModem2Writer(SequencerDevice device)		{
		super(device,"SequencerGSMModem2Writer_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		GSMModem mdm=device.getGSMModem();

			int offset=0;
			// 75 registers = five 15-register text fields; 0x49b + 75 = 0x4e6, which is where the
			// third modem block starts.
			request=new ModbusWriteMultipleRegisters(device,0x49b,75);

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getParaQuittung(),15);
			offset+=15;

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getTelephone()[0],15);
			offset+=15;

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getTelephone()[1],15);
			offset+=15;

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getTelephone()[2],15);
			offset+=15;

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getTelephone()[3],15);
			offset+=15;

		return request;
	}


	public void deviceReceive(byte[] data) {
		// A null or too-short reply (three bytes or fewer) counts as a checksum failure.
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
		// Cleared whether the write succeeded or not.
		device.getPort().setTimeOutListener(null);

	}

}
