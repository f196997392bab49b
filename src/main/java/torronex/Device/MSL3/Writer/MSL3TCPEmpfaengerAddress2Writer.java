/*
 * Builds a Modbus write-multiple-registers request that copies the EmpfaengerAddress2 value from
 * the device's TCPData into the block at 3008, and handles the device's reply to that write.
 * getSequence makes the request. deviceReceive parses the answer, sets the received, dataOK and
 * lastError fields, reports the outcome and then detaches the port's timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPEmpfaengerAddress2Writer extends MSL3BasicWriter {
	public MSL3TCPEmpfaengerAddress2Writer(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPEmpfaengerAddress2Writer_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		// The block size given here is 100, and the same 100 is passed as the value length below,
		// so the two stay in step.
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 3008, 100);
		modbusPara.setValue(0, tcpData.getEmpfaengerAddress2(), 100);
		return modbusPara;
	}

	public void deviceReceive(byte[] data) {
		// A missing reply, or one of three bytes or fewer, is not parsed and is reported as a
		// checksum failure; received is not set for it.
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
			writeError(this, 0, "CheckSum failed");
		}
		// This runs after every branch, including the catch, so the timeout listener is cleared
		// however the reply turned out.
		this.device.getPort().setTimeOutListener(null);
	}
}
