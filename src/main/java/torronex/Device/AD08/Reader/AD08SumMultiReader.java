/*
 * Reads the summand and multiplier of all eight analog channels from an AD08 device and stores
 * them in the device's AnalogValue object. getSequence builds a read of 0x20 holding registers
 * starting at 0xd5. deviceReceive first clears the port's timeout listener, then parses the reply.
 * It rejects an echoed request, a device error reply or a failed CRC check, and only a good reply
 * sets dataOK and raises dataChanged with 0xd5. received is set at the end of every path,
 * including failures.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08SumMultiReader extends AD08BasicReader {
	public AD08SumMultiReader(AD08Device device) {
		super(device, "AD08SumMultiReader_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				0xd5, 0x20);
		return para;
	}

	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		// Replies of three bytes or fewer are not parsed and are reported as a checksum failure.
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						this.device, data);
				if(isEcho(data)){
					writeError(this, 0, "Error echo!\r\n");
				}else if (para.isError()) {
					lastError = para.getErrorCode();					
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				} else {
					if (para.checkCRC()) {
						AnalogValue analogInput = device.getAnalogValue();
						// Each float spans two registers, so channel i's summand starts at
						// register i*2 and its multiplier at i*2+0x10; channel 3, for example,
						// uses registers 6 and 22.
						for (int i = 0; i < 8; i++) {
							analogInput.setSummand(i, para
									.getRegisterFloat((i * 2)));
							analogInput
									.setMultiplikator(i, para
											.getRegisterFloat(((i * 2) + 0x10)));
						}
						device
								.dataChanged(this,
										0xd5);
						dataOK = true;
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		received = true;
	}
}
