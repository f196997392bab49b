/*
 * Packs the user name and password from TCPData into one byte sequence, writes it to the device at
 * 2808, then processes the reply. getSequence builds a zero byte, the user, a zero byte, the
 * password and a final byte made by BitTool.convertToByte(255). deviceReceive checks the answer in
 * the same way as the other writers.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPUserPasswordWriter extends MSL3BasicWriter {
	public MSL3TCPUserPasswordWriter(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPUserPasswordWriter_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 2808, 100);

		// The "\000" octal escapes put a zero character before the user and another before the
		// password.
		String tmpString = "\000" + tcpData.getUser() + "\000" + tcpData.getPassword();
		// getBytes() uses the platform default charset, so a non-ASCII character may take more
		// than one byte.
		byte[] textBytes = tmpString.getBytes();
		// This leaves room for one extra byte at the end. For example, user "ab" and password "c"
		// give "\0ab\0c", which is 5 bytes, so hb has 6 and index 5 gets the converted 255.
		byte[] hb = new byte[textBytes.length + 1];
		System.arraycopy(textBytes, 0, hb, 0, textBytes.length);
		hb[(hb.length - 1)] = BitTool.convertToByte(255);
		// Unlike the other writers, no length is passed here, only the byte array.
		modbusPara.setValue(0, hb);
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
			writeError(this, 0, "CheckSum failed");
		}
		this.device.getPort().setTimeOutListener(null);
	}
}
