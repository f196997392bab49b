/*
 * Sends the EmpfaengerAddress3 value from TCPData to the device as one write-multiple-registers
 * request at 3108 and evaluates the reply. Like the other writers here, it checks for an error
 * code first, then the CRC, and clears the timeout listener at the end.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPEmpfaengerAddress3Writer extends MSL3BasicWriter {
	public MSL3TCPEmpfaengerAddress3Writer(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPEmpfaengerAddress3Writer_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		// 3108 is 3008 plus 100, so this block starts right after the one used by the
		// EmpfaengerAddress2 writer.
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 3108, 100);
		modbusPara.setValue(0, tcpData.getEmpfaengerAddress3(), 100);
		return modbusPara;
	}

	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 3)) {
			// This is set before parsing, so a reply that later throws or fails the CRC still
			// counts as received.
			this.received = true;
			try {
				ModbusResponseWriteMultipleRegister tmpPara = new ModbusResponseWriteMultipleRegister(this.device, data);

				// A Modbus error reply is detected before the CRC is checked; its code is kept in
				// lastError and dataOK is left as it was.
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
		this.device.getPort().setTimeOutListener(null);
	}
}
