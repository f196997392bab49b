/*
 * Pushes the SenderAddress value held in TCPData to the device with a single
 * write-multiple-registers request at 2708, then interprets the reply. Every handled reply ends
 * with the port's timeout listener being removed.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPSenderAddressWriter extends MSL3BasicWriter {
	public MSL3TCPSenderAddressWriter(MSL3Device paraDevice) {
		// The writer's name is the class name, an underscore and the device name, e.g.
		// "MSL3TCPSenderAddressWriter_" followed by whatever getName returns.
		super(paraDevice, "MSL3TCPSenderAddressWriter_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		// 2708 lies 100 above the SenderDomain block at 2608 and 100 below the user/password block
		// at 2808.
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 2708, 100);
		modbusPara.setValue(0, tcpData.getSenderAddress(), 100);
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
					// The CRC is checked only once the reply is known not to be an error reply; a
					// bad CRC leaves both dataOK and lastError unchanged.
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
