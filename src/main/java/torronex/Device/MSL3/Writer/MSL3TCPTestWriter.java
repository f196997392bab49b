/*
 * Sends a one-register write of the value 1 at 2499 and evaluates the reply with the same error,
 * CRC and timeout-listener steps as the other TCP writers. Unlike them, it reads nothing from
 * TCPData.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3TCPTestWriter extends MSL3BasicWriter {
	public MSL3TCPTestWriter(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPTestWriter_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		// 2499 is the register just below the 2500 block written by MSL3TCPWriter, and only one
		// register is written.
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 2499, 1);
		modbusPara.setValue(0, 1);
		return modbusPara;
	}

	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 3)) {
			this.received = true;
			try {
				ModbusResponseWriteMultipleRegister tmpPara = new ModbusResponseWriteMultipleRegister(this.device, data);

				if (tmpPara.isError()) {
					this.lastError = tmpPara.getErrorCode();
					writeErrorModbus(this, tmpPara.getErrorCode());
				} else {
					if (tmpPara.checkCRC()) {
						this.dataOK = true;

						this.device.dataChanged(this, 99999);
						write("OK\r\n");
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			// A missing or too short reply is reported here with the same "CheckSum failed\r\n"
			// text as a real CRC mismatch.
			writeError(this, 0, "CheckSum failed\r\n");
		}
		this.device.getPort().setTimeOutListener(null);
	}
}
