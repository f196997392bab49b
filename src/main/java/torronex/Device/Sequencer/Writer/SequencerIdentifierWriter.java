/*
 * Writes the device identifier into registers from 0x140 and checks the reply. Unlike most of its
 * sibling writers, it also calls stopIt() when the CRC does not match. A Modbus error reply only
 * records lastError and reports it.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerIdentifierWriter extends SequencerBasicWriter {

	public SequencerIdentifierWriter(SequencerDevice device) {
		super(device,"SequencerIdentifierWriter_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		// The identifier is passed to the request constructor together with 30.
		request=new ModbusWriteMultipleRegisters(device,0x140,device.getIdentifier(),30);
		return request;
	}


	public void deviceReceive(byte[] data) {
		// A null reply, or one of three bytes or fewer, is reported without setting received.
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
				else {
					writeError(this,0,"CheckSum failed");
					// Beyond reporting the checksum failure, this also stops the writer.
					stopIt();
				}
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
		// Cleared after every outcome.
		device.getPort().setTimeOutListener(null);

	}

}
