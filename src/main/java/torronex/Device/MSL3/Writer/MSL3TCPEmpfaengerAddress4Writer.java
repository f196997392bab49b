/*
 * Writes the EmpfaengerAddress4 value from TCPData to the device and processes the
 * acknowledgement. getSequence builds the request, and deviceReceive turns the reply into
 * received, dataOK and lastError state plus a text report.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPEmpfaengerAddress4Writer extends MSL3BasicWriter {
	public MSL3TCPEmpfaengerAddress4Writer(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPEmpfaengerAddress4Writer_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		// This block uses 92 rather than the 100 of the other address writers: 3208 is 3108 plus
		// 100, and 3208 plus 92 ends at 3300.
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 3208, 92);
		modbusPara.setValue(0, tcpData.getEmpfaengerAddress4(), 92);
		return modbusPara;
	}

	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 3)) {
			this.received = true;
			try {
				// Any exception while parsing or checking the reply, including one from this
				// constructor, goes to the catch below and is reported as "init failed".
				ModbusResponseWriteMultipleRegister tmpPara = new ModbusResponseWriteMultipleRegister(this.device, data);

				if (tmpPara.isError()) {
					this.lastError = tmpPara.getErrorCode();
					writeErrorModbus(this, tmpPara.getErrorCode());
				} else {
					if (tmpPara.checkCRC()) {
						this.dataOK = true;

						// Only a reply that is not an error and passes the CRC check gets here; it
						// passes 99999 to the device's dataChanged.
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
