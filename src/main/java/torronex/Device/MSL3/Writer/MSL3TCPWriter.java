/*
 * Writes the device's network settings from TCPData in one request of 8 at 2500: IP address, host
 * bits, gateway, TCP port and DNS address. deviceReceive then checks the reply for a Modbus error
 * and a valid CRC, sets received, dataOK or lastError, reports the result and clears the port's
 * timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPWriter extends MSL3BasicWriter {
	public MSL3TCPWriter(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPWriter_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 2500, 8);
		// The offsets 0, 2, 3, 5 and 6 leave a gap after 0, 3 and 6. Each address therefore spans
		// two of the 8 slots (0-1, 3-4, 6-7), while host bits and port take one each.
		modbusPara.setValue(0, tcpData.getIPAddressBytes());
		modbusPara.setValue(2, tcpData.getHostBits());
		modbusPara.setValue(3, tcpData.getGatewayIPAddressBytes());
		modbusPara.setValue(5, tcpData.getTCPPort());
		modbusPara.setValue(6, tcpData.getDNSIPAddressBytes());
		return modbusPara;
	}

	public void deviceReceive(byte[] data) {
		// Three bytes or fewer, or no data at all, count as no usable reply; this is reported as a
		// checksum failure and received is not set.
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
		// The port's timeout listener is cleared on every path that returns normally, whether the
		// reply was good, an error or unusable.
		this.device.getPort().setTimeOutListener(null);
	}
}
