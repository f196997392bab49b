/*
 * Reads the device's table of dated temperature rows over Modbus and rebuilds device.programRows()
 * from it. startReading clears the list, then requests 120 holding registers at a time, starting
 * at 3433, and polls the dataOK flag that deviceReceive sets when a block decodes. deviceReceive
 * turns each block into ProgramRow entries. It sets readAll at a row dated outside the accepted
 * window, or on Modbus exception 2, and readAll ends the block loop.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.ProgramRow;
import torronex.TimeOutException;

import java.util.Calendar;

public class MSL3ProgramDataReader extends MSL3BasicReader {	

	public MSL3ProgramDataReader(MSL3Device d) {
		super(d, "MSL3ProgramDataReader" + d.getName());		
	}

	/**
	 * Set by deviceReceive when the end of the table is reached; checked by the block loop and by
	 * the finally block.
	 */
	boolean readAll = false;
	/**
	 * Bounds in epoch milliseconds for accepted row times, filled by startReading before the first
	 * request.
	 */
	long minDate = 0;
	long maxDate = 0;

	@Override
	public void startReading() {
		try {

			// The second add starts from the already advanced calendar, so the window is now minus
			// 18 years to now plus 2 years, both exclusive.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.YEAR, 2);
			maxDate = c.getTimeInMillis();
			c.add(Calendar.YEAR, -20);
			minDate = c.getTimeInMillis();

			int startAddr = 0;
			int j = 0;
			int checkCount = 0;
			int count = 0;
			device.programRows().clear();

			do {
				count = 0;
				// retry the same block up to two more times
				while (true) {
					dataOK = false;
					received = false;

					ModbusRequest mr = getSequence(startAddr);
					seq = mr.getData();

					write("Send sequence [" + mr.getStartingAddress() + "/"
							+ mr.getQuantity() + "]. Wait...(max "
							+ (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");

					try {
						device.send(seq,getEndFinder());				
					} catch (TimeOutException t) {
						t.printStackTrace();
						if (active)
							writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
					}

					if (dataOK)
						write("OK\r\n");

					// Gives deviceReceive up to 10 polls of 50 ms, about half a second, to set
					// dataOK.
					for (j = 0; j++ < 10 && dataOK == false && active;)
						sleep(50);

					if (!dataOK && active) {
						sleep(1000);
					}
					// Trace: a failure with count 0 or 1 retries, and the third failure leaves
					// count at 3 and breaks. A Modbus error already stored in lastError, or an
					// inactive reader, stops retries at once.
					if (!dataOK && count++ <= 1 && lastError == 0 && active) {
						continue;
					}
					break;
				}

				// Three failed attempts on one block push checkCount past 100, so the outer loop
				// ends.
				if (count > 2)
					checkCount = 99999;

				// The step equals the block size, so the requests start at 3433, 3553, 3673 and so
				// on.
				startAddr += 120;

			} while (!readAll && checkCount++ < 100);

		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();

		} finally {
			// Success is reported as code 3433; 9999 signals that the last block never decoded.
			if (readAll) {
				device.dataChanged(this, 3433);
				write("OK\r\n");
			} else if (dataOK == false) {
				device.dataChanged(this, 9999);
			} else {
				device.dataChanged(this, 3433);
				write("Ok\r\n");
			}	
		}

	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(
				device, 3433, 120);
		return r;
	}
	
	public ModbusRequest getSequence(int startAddr) {
		ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(
				device, 3433+startAddr, 120);
		return r;
	}

	@Override
	public void deviceReceive(byte[] data) {

		device.getPort().setTimeOutListener(null);

		if (data == null || data.length <= 3) {
			writeError(this, 0, "CheckSum failed\r\n");
		} else {

			try {
				ModbusResponseRegister resp = new ModbusResponseRegister(
						device, data);

				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else {
					if (resp.isError()) {
						lastError = resp.getErrorCode();

						// Modbus exception 2 (illegal data address) means the read ran past the
						// table, so it ends reading instead of being reported.
						if (lastError == 2) {
							readAll = true;
						}
						else
							writeErrorModbus(this, resp.getErrorCode());
					} else {

						if (resp.checkCRC()) {							
							
							long time = 0;
							int temp = 0;
							ProgramRow row = null;
							
							int i = 0;
							// Each row spans six registers: the time at i, one skipped, the
							// temperature, then three skipped. A 120-register block therefore
							// holds 20 rows.
							do
							{
								time = resp.getRegisterTime(i++);
								i++;
								temp = resp.getRegister(i++);
								i+=3;

								if (time > minDate && time < maxDate)
								{
									// Temperatures arrive in hundredths of a degree, e.g. 2150
									// becomes 21.5.
									row = new ProgramRow(time, temp / 100.0);
									device.programRows().add(row);
								}

							} while (i < 120 && time > minDate && time < maxDate);
							
							// The first row outside the window is dropped and marks the table end.
							// A block of 20 valid rows leaves readAll false, so the next block is
							// read.
							if (time < minDate || time > maxDate)
								readAll = true;
							
							dataOK = true;

						} else {
							writeError(this, 0, "CheckSum failed\r\n");
						}
					}
				}

			} catch (Exception e) {
				writeError(this, 0, "init failed\r\n");
				e.printStackTrace();
			}
		}

		received = true;
	}

	
}
