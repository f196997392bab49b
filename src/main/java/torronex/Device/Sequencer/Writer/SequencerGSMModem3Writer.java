/*
 * Writes the third and last block of GSM modem settings, 31 registers from 0x4e6: the e-mail text,
 * the SMS status text and one register packing the SMS day and hour. Reply handling matches the
 * other modem block writers.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerGSMModem3Writer extends SequencerBasicWriter {

	public SequencerGSMModem3Writer(SequencerDevice device) {
		super(device,"SequencerGSMModem3Writer_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		GSMModem mdm=device.getGSMModem();

			int offset=0;
			// 31 registers = e-mail (15) + SMS status (15) + 1 packed day/hour register.
			request=new ModbusWriteMultipleRegisters(device,0x4e6,31);

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getEMail(),15);
			offset+=15;

			((ModbusWriteMultipleRegisters)request).setValue(offset,mdm.getSmsStatus(),15);
			offset+=15;

			// hour in the high byte, day in the low byte
			int day_hour=(mdm.getSmsHour()<<8)|mdm.getSmsDay();
			((ModbusWriteMultipleRegisters)request).setValue(offset,day_hour);
			offset+=1;

		return request;
	}


	public void deviceReceive(byte[] data) {
		// A null reply, or one of three bytes or fewer, is treated as a checksum failure.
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
