/*
 * Reads the fifteen holding registers 351 to 365 in one Modbus request and loads each value into
 * the device's parameter entry of the same number. startReading clears received, sends the request
 * once and then reports to the device: code 30 if a reply was handled, otherwise 9999. Any
 * exception from building or sending the request is written out as text.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

/*
 * Liest Parameter und setzt diese im Geraet.
 */

public class SV9ParaReader extends SV9BasicReader {
	boolean checkSumError = false;
	int currentPos = 0;
	SV9Device device = null;

	public SV9ParaReader(SV9Device device) {
		super(device, "SV9ParaReader_" + device.getName());
		this.device = device;
	} // end construktor

	@Override
	public void startReading() {
		try {
			byte[] readSeq = null;
			received = false;
			write("Send readsequence. Wait...(max "
					+ (getEndFinder().getMaxTimeOut() / 1000L) + "sec )  \r\n");
			checkSumError = false;

			readSeq = getSequence();
			device.send(readSeq, getEndFinder());
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
		} // end try
		finally {
			// The outcome depends on deviceReceive having set received by the time send returns.
			// Because received is set on every path of deviceReceive, even for a bad CRC, 9999 is
			// reported only when no reply was handled.
			if (received) {
				device.dataChanged(this, 30);
				write("OK" + "\r\n");
			} else
				device.dataChanged(this, 9999);

		} // end finally
	} // end startReading

	// ===============
	@Override
	public byte[] getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				351, 15);
		return para.getData();
	} // end getSequence

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						device, data);
				if (para.isError())
					this.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					// read data
					dataOK = true;
					for (int i = 0; i < 15; i++) {
						// Reply register i maps to parameter 351 + i; for example, the fifth value
						// (i = 4) goes to parameter 355.
						device.getParaData(351 + i).initValue(
								para.getRegister(0 + i));
					} // end for i
				} else {
					writeError(this, 0, "CheckSum failed");
					checkSumError = true;
				} // end if
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				checkSumError = true;
			} // end try
		} else {
			writeError(this, 0, "no data received");
			checkSumError = true;
		} // end if
		received = true;
	} // end deviceReceive

	// +++++++++++++++++++++++++++++++++++
	
}
