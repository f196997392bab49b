/*
 * Writes the first block of GSM modem settings, 79 registers from 0x44c, and handles the reply.
 * getSequence reads the device's GSMModem and lays its fields out register by register.
 * deviceReceive checks the response for a Modbus error or a bad CRC, records lastError, and on
 * success marks the data OK and notifies the device. The block ends at 0x49b, which is where the
 * second modem writer starts.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerGSMModem1Writer extends SequencerBasicWriter {

	public SequencerGSMModem1Writer(SequencerDevice device) {
		super(device,"SequencerGSMModem1Writer_"+device.getName());
	}

	/**
	 * Fields fill the 79-register block from 0x44c in order, up to the acknowledgement text at 0x49b. Each offset depends on the advances
	 * before it, so reordering or resizing one shifts every later field.
	 */
	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		GSMModem mdm=device.getGSMModem();

		int offset=0;
		// 79 registers = 1 for the receive level, 3 for the balance and five text fields of 15
		// each; the last field ends at offset 79, filling the block exactly.
		request=new ModbusWriteMultipleRegisters(device,0x44c,79);

		((ModbusWriteMultipleRegisters)request).setValue(offset++,mdm.getReceiveLevel());

		((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getKontoStand(),4);
		// Offset moves by 3, so the account text starts at register offset 4.
		offset+=3;

		((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getKonto(),15);
		offset+=15;

		((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getChargeKonto(),15);
		offset+=15;

		((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getParaRelaisOn(),15);
		offset+=15;

		((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getParaRelaisOff(),15);
		offset+=15;

		((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getParaReadState(),15);
		offset+=15;

		// The final offset of 79 is not used further; it only matches the block size.
		return request;
	}

	public void deviceReceive(byte[] data) {
		// A null reply, or one of three bytes or fewer, is reported as a checksum failure and
		// received stays unset.
		if(data!=null && data.length>3) {
			received = true;
			try {
				ModbusResponseWriteMultipleRegister response = new ModbusResponseWriteMultipleRegister(device,data);
				if(response.isError()) {
					// The error code is kept in lastError before it is reported.
					lastError = response.getErrorCode();
					writeErrorModbus(this,response.getErrorCode());
				}
				else if(response.checkCRC()) {
					dataOK=true;
					device.dataChanged(this,99999);
					write("OK");
				}
				else writeError(this,0,"CheckSum failed");
			} catch(Exception ex) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}
		}
		else {
			writeError(this,0,"CheckSum failed");
		}
		// Cleared on every path, including exceptions.
		device.getPort().setTimeOutListener(null);

	}

}
