/*
 * Transfers the SenderDomain value from TCPData to the device as one write-multiple-registers
 * request at 2608 and handles the reply. getSequence reads TCPData afresh on each call, so the
 * request carries the values current when it is built.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

public class MSL3TCPSenderDomainWriter extends MSL3BasicWriter {
	public MSL3TCPSenderDomainWriter(MSL3Device paraDevice) {
		super(paraDevice, "MSL3TCPSenderDomainWriter_" + paraDevice.getName());
	}

	public ModbusRequest getSequence() {
		TCPData tcpData = this.device.getTCPData();
		ModbusWriteMultipleRegisters modbusPara = new ModbusWriteMultipleRegisters(this.device, 2608, 100);
		// The domain is handed over with a length of 100, matching the 100 used when the request
		// was created.
		modbusPara.setValue(0, tcpData.getSenderDomain(), 100);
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
						// "OK\r\n" is written only for a clean reply; every failure path goes
						// through writeError or writeErrorModbus instead.
						write("OK\r\n");
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				// The stack trace is printed after the error text has been reported, and received
				// stays true from before the parse.
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
		}
		this.device.getPort().setTimeOutListener(null);
	}
}
