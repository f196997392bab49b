/*
 * Reads the seven holding registers starting at 317 and passes their content to the device's
 * LPConfig through setConfig, then notifies listeners with code 317. The reply must first pass the
 * echo, Modbus-error and CRC checks. Any failure is written as an error and leaves dataOK unset,
 * while received is set on every path.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.LPConfig;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

/**
 * ReadHoldingRegister, LPConfig Reader
 *
 */
public class AD44LPConfigReader extends AD44BasicReader {

    public AD44LPConfigReader(final AD44Device device) {
        super(device, "AD44LPConfigReader_" + device.getName());
    }

    @Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
				device, 317, 7);
		return para;
	}

    @Override
	public void deviceReceive(final byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else {
					if (para.checkCRC()) {
						new LPConfig(device, para.getRegister(0), para.getRegisterULong(5));
						para.getRegister(0);
						// Register layout: one single register at offset 0, then three
						// two-register unsigned longs at offsets 1, 3 and 5, which is why the
						// request asks for 1 + 3×2 = 7 registers.
						long first = para.getRegisterULong(1);
						long last = para.getRegisterULong(3);
						device.getLPConfig().setConfig(para.getRegister(0), first, last, para.getRegisterULong(5));
						device.dataChanged(this, 317);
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
