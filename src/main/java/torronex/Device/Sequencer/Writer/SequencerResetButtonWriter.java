package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;

/**
 * Writes three reset-button options from the device's vario data into the single register 0x5e6
 * and handles the reply. A Modbus error reply records lastError. A good CRC marks the data OK and
 * notifies the device, and any other reply is reported as a checksum failure.
 */
public class SequencerResetButtonWriter extends SequencerBasicWriter {

	public SequencerResetButtonWriter(SequencerDevice device) {
		super(device,"SequencerResetButtonWriter_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusRequest request=null;
		VarioData varioData=device.getVarioData();
		request=new ModbusWriteMultipleRegisters(device,0x5e6,1);
		// The order matters: save function, alert relay 1, then alert relay 2 go into the register
		// through one boolean array.
		boolean b[]=new boolean[3];
		b[0]=varioData.isSaveFunction();
		b[1]=varioData.isSwitchAlertRelais1();
		b[2]=varioData.isSwitchAlertRelais2();
		((ModbusWriteMultipleRegisters)request).setValue(0,b);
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
		// Cleared on every path, including exceptions.
		device.getPort().setTimeOutListener(null);
	}

}
