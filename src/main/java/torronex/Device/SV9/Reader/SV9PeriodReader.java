/*
 * Downloads stored measurement rows for the span from "from" to "till", one Modbus read/write
 * request at a time. Each request writes currentTime into the two registers at 500 and reads 119
 * registers from 600. init turns the reply into DataRow entries, hands them to the device and
 * moves currentTime forward. startReading repeats this until currentTime passes till, the reader
 * goes inactive, or three start times have each used all three sends.
 */
package torronex.Device.SV9.Reader;

import torronex.DataRow;
import torronex.Device.Common.Modbus.ModbusReadWriteMultipleRegisters;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class SV9PeriodReader extends SV9BasicReader {
	long from = 0;
	long till = 0;
	long currentTime = 0;
	long lastTime = 0;
	long t1 = 0;
	int c = 0;
	/**
	 * Shared by all instances and set once, by the first constructor, to one month before that
	 * moment; getMinTime replaces any earlier start with the start of the current hour.
	 */
	static long MIN_TIME_CHECK = 0;

	public SV9PeriodReader(SV9Device device, long from, long till) {
		super(device, "SV9PeriodReader_" + device.getName());
		this.from = from;
		this.till = till;
		lastTime = from;
		if (MIN_TIME_CHECK==0){
			Calendar c=Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.MONTH, -1);
			MIN_TIME_CHECK=c.getTimeInMillis();
		} // end if
	} // end construktor

	@Override
	public void startReading() {
		try {
			device.sv9Data().clear();
			currentTime = from;
			int tryCount = 0;
			int tryCount3 = 0;

			// currentTime moves only in deviceReceive and init, so the outer loop advances only as
			// replies arrive.
			while (currentTime <= till && active && tryCount3 < 3) {
				received = false;
				tryCount = 0;
				dataOK = false;
				// Up to three sends per start time. Each send is followed by a 2 s pause, even
				// after a good reply.
				while (tryCount < 3 && dataOK == false && active) {
					received = false;
					dataOK = false;
					device.lastSV9Data().clear();
					c++;
					t1 = System.currentTimeMillis();
					write("Send sequence. Wait...(max "
							+ (getEndFinder().getMaxTimeOut() / 1000L)
							+ "sec) "+Toolbox.getTimeString("dd.MM.yyyy HH:mm", currentTime)+"\r\n");
					device.send(getSequence(), getEndFinder());
					tryCount++;
					sleep(2000L);
				} // end while

				if (tryCount >= 3) {
					tryCount3++;
				} //
			} // end while
			// Reported when the loop ends without an exception; the finally block may also report
			// 9999 if the last exchange did not set dataOK.
			device.dataChanged(this, 10);
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} // end try
		finally {
			if (dataOK == false && active)
				device.dataChanged(this, 9999);
			else if (active)
				write("OK" + "\r\n");

		} // end finally
	} // end startReading

	// ===============
	@Override
	public byte[] getSequence() {
		// reads registers 600 to 718 (119), writes the start time to 500
		ModbusReadWriteMultipleRegisters para = new ModbusReadWriteMultipleRegisters(
				device, 600, 119, 500, 2);
		para.setTime(0, currentTime);
		return para.getData();
	} // end getSequence

	// ---------------------------------------
	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3 && active) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						device, data);
				if (para.isError()) {
					this.writeErrorModbus(this, para.getErrorCode());
					// Error code 11 leaves currentTime unchanged, so the same start time is sent
					// again. Code 4 moves it forward, and any other code stops the reader.
					if (para.getErrorCode() == 11) {
						// retry...
						sleep(1000L);
					} else if (para.getErrorCode() != 4) {
						stopIt();
					} else {
						// move current time...
						if (currentTime < getMinTime())
							currentTime = getMinTime();
						else {
							// One measure period in milliseconds; for example, 15 minutes gives
							// 900000.
							long step = (device.getMeasurePeriod() * 60000l);
							currentTime = currentTime + step;
						} // end if
					} // end if
				} else if (para.checkCRC()) {
					init(para);
					dataOK = true;
					write("OK" + "\r\n");
				} else
					writeError(this, 0, "CheckSum failed\r\n");
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed\r\n");
		received = true;
	} // end deviceReceive

	// ++++++++++++++++++++++++++++++++++++++++
	
	public void init(ModbusResponseRegister para) {
		DataRow dataRow = null;
		// Each row is 8 registers, which is 16 bytes. For example, 238 data bytes give 14 rows,
		// and a trailing partial row is ignored.
		int rowCount = para.getByteCount() / 16;
		long t = 0l;
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		int register = 0;

		// 8 registers per row: time (2), phase 1-3, sum, temperature, flags
		for (int row = 0; row < rowCount; row++) {
			t = para.getRegisterTime(row * 8);
			// Rows no newer than lastTime are skipped, which drops rows already taken from an
			// earlier reply.
			if (t > lastTime) {
				currentTime = t;
				dataRow = new DataRow(currentTime, 16);
				dataRow.setRow(0, 0,
						para.getRegister(2 + row * 8));
				dataRow.setRow(1, 0,
						para.getRegister(3 + row * 8));
				dataRow.setRow(2, 0,
						para.getRegister(4 + row * 8));
				dataRow.setRow(3, 0,
						para.getRegister(5 + row * 8));
				dataRow.setRow(4, 0,
						para.getRegister(6 + row * 8));
				register = para.getRegister(7 + row * 8);
				// Bits 0 to 10 of the flag register become columns 5 to 15 of the 16-column row.
				for (int i = 0; i < 11; i++)
					dataRow.setRow(5 + i, 0, flag(register, i));
				list.add(dataRow);
			} // end if
		} // end for row

		// t holds the time of the last row read, or 0 when the reply had no full row. If it is not
		// newer than lastTime, nothing new came back and currentTime moves on by getStep.
		if (t > lastTime) {
			// When the device returns false for the list, currentTime is pushed to getMinTime, or
			// onward by getStep, so that the next request does not repeat the same start time.
			if (device.initPeriodData(list) == false) {
				if (currentTime < getMinTime())
					currentTime = getMinTime();
				else
					currentTime += getStep();
			} // end if
		} else
			currentTime += this.getStep();
		// lastTime follows currentTime, so the next reply is filtered against this new position.
		lastTime = currentTime;
	} // end init

	public long getMinTime() {
		// Starts one measure period before the device's first period. A result older than
		// MIN_TIME_CHECK is replaced by the start of the current hour, and in every case the
		// result is raised to from if it falls below it.
		long ret = device.getFirstPeriod() - (device.getMeasurePeriod() * 60000l);
		if (ret < MIN_TIME_CHECK) {
			Calendar c=Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			ret=c.getTimeInMillis();
		} // end if

		// never start before from
		if (ret<from)
			ret=from;

		return ret;
	} // end getMinTime

	long stepCount = 0;

	public long getStep() {
		long ret = 0;
		// Five calls in a row return one measure period; the sixth returns 24 hours and resets the
		// counter. The counter is kept across calls and is never reset elsewhere.
		if (stepCount++ < 5) {
			ret = (device.getMeasurePeriod() * 60000l);
		} else {
			stepCount = 0;
			ret = 24 * 3600000l; // 24 Std
		} // end if
		return ret;
	} // end getStep

	private int flag(int data, int index) {
		// Returns 1 if bit index of data is set; for example, data 5 (binary 101) gives 1 for
		// index 0 and index 2, and 0 for index 1.
		if ((data & (1 << index)) > 0)
			return 1;
		else
			return 0;
	} // end flag

}
