/*
 * Reads one MSL device through its port and stores the results in the database. The load profile
 * is read first, then for sub type 2 the meter counts and M-Bus data, and then a sub job runs that
 * may correct the device clock. Each read is started asynchronously and then polled. The readers
 * report back through dataChanged, which sets the boolean flags that the polling loops and save()
 * read. The fields from and till bound both the load profile request and the rows that save()
 * keeps.
 */
package torronex.job.MSL;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.CMBusType;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusRow;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.Reader.MSLMBusAllReader;
import torronex.Device.MSL.Reader.MSLMeterCountReader;
import torronex.Device.MSL.Reader.MSLPeriodReader;
import torronex.Device.MSL.Writer.MSLDateWriter;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;
import torronex.job.ViterraHandler;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBException;
import frontoffice.Database.Measure.Medium;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MSLJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener {

	DBMSLDevice device = null;
	/**
	 * Age limit for the newest stored timestamp: 9,999,999,000 ms is about 115.7 days. Data older
	 * than that makes initTime start only 10 days back.
	 */
	public static final long MAXDIF = 9999999000L;

	/**
	 * Request window in epoch milliseconds. When both from and till are 0, readLP fills them
	 * through initTime.
	 */
	long from = 0;
	long till = 0;
	int year = 0;
	int month = 0;
	String errorLogText = null;
	/**
	 * These flags are set from the reader callbacks in dataChanged and polled by the read methods.
	 * Each read method clears its own flag before it starts its reader.
	 */
	boolean lpIsReceived = false;
	boolean meterCountIsReceived = false;
	boolean mBusIsReceived = false;
	boolean setTimeIsReceived = false;
	boolean readPeriodFailed = false;
	MSLDevice mslDevice = null;
	boolean readGaps = false;

	public MSLJob(DBMSLDevice device) {
		super(device);
		this.device = device;
		this.mslDevice = device.getMSLDevice();
	}

	public MSLJob(DBMSLDevice device, long from, long till) {
		super(device);
		this.device = device;
		this.mslDevice = device.getMSLDevice();

		this.from = from;
		this.till = till;
	}

	public String getJobTypeName() {
		return "MSLJob";
	}

	public MSLDevice getMSLDevice() {
		return mslDevice;
	}

	public void execute() throws Exception {
		setPosition(1);

		Exception exception = null;
		lpIsReceived = false;
		readPeriodFailed = false;
		errorLogText = "";

		// The listeners are registered before any reader starts, so that the completion codes
		// reach dataChanged and the flags.
		device.getMSLDevice().setWriteListener(this);
		device.getMSLDevice().setErrorListener(this);
		device.getMSLDevice().addChangeListener(this);

		try {
			// Clearing the M-Bus list makes the size check below true, so sub type 2 requests
			// M-Bus data on every run.
			mslDevice.mBusData().clear();
			errorLogText = "";

			setPosition(2);
			readLP();
			setPosition(3);

			// device sub type 2 also delivers meter counts and M-Bus data
			if (device.getMSLDevice().getSubType() == 2) {
				setPosition(4);
				readMeterCount();
				setPosition(5);

				if (mslDevice.mBusData().size() == 0) {
					// A failed or timed-out M-Bus read only records its message and does not stop
					// the job. The load profile already read can still be saved.
					try {
						setPosition(6);
						readMBus();
					} catch (Exception e) {
						e.printStackTrace();
						errorLogText = e.getMessage();
					}
				}
			}

			setPosition(7);
			runSubJob();

			setPosition(8);
		} catch (Exception e) {
			exception = e;
			errorLogText = e.getMessage();
		}
		notifyReadReady();

		// Save runs even when a later step failed, and that exception is rethrown only afterwards.
		// Meter counts and raw M-Bus data are saved even when the load profile holds no rows.
		if (lpIsReceived) {
			setPosition(9);
			save();
			setPosition(10);
			device.getMSLDevice().clearDataLists();

			if (exception != null)
				throw exception;
		} else {
			setPosition(11);
			device.getMSLDevice().clearDataLists();
			// This branch is reached only when lpIsReceived is false, so it always throws, and
			// errorLogText carries the last recorded message.
			if (!lpIsReceived)
				throw new JobException(errorLogText);
		}
		setPosition(9999);
	}

	public void readMBus() throws Exception {
		mBusIsReceived = false;

		MSLMBusAllReader mslMBusAllReader = new MSLMBusAllReader(mslDevice);
		// The reader runs apart from this thread and sets mBusIsReceived through dataChanged code
		// 35. The loop polls for up to 120 × 500 ms, which is 60 s.
		BasicReader.startReader(this, this, mslMBusAllReader);

		int i = 0;
		int waitTime = 120;
		while (!mBusIsReceived && i++ < waitTime)
			Thread.sleep(500);

		if (!mBusIsReceived)
			throw new JobException("Timeout: " + waitTime);
	}

	public void readMeterCount() {
		meterCountIsReceived = false;
		MSLMeterCountReader mslMeterCountReader = new MSLMeterCountReader(device.getMSLDevice(),
				'\u0017');
		// The wait is 20 × 500 ms, which is 10 s. A timeout raises no error. meterCountIsReceived
		// stays false, so save() then skips storeMeterCount.
		BasicReader.startReader(this, this, mslMeterCountReader);

		int i = 0;
		while (i++ < 20 && !meterCountIsReceived)
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	public void writeDeviceTime() {
		MSLDateWriter mslDateWriter = new MSLDateWriter(device.getMSLDevice());
		BasicReader.startReader(this, this, mslDateWriter);
		int i = 0;

		// Polls the writer's own ready state for up to 10 s. A write that never finishes is not
		// reported here.
		while (i++ < 20 && !mslDateWriter.isReady())
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	public void readLP() throws Exception {

		if (from == 0 && till == 0)
			initTime();
		Debug.p(device.getMSLDevice().getName() + "> from:" + Toolbox.getTimeString(from) + " till:"
				+ Toolbox.getTimeString(till));
		// If M-Bus definitions exist and no gap read is asked for, the device's own full read is
		// used without a range. A range set on a serial port that spans 10 days or more, such as
		// 864,000,000 ms, is also read in full, while shorter spans, TCP ports and gap reads pass
		// from and till.
		if (!readGaps && mslDevice.mBusDefinitions().size() > 0)
			mslDevice.readLP(this, this);
		else if (from > 0 || till > 0) {
			if (!readGaps && !(device.getMSLDevice().getPort() instanceof TCPPort) && (till - from >= 10 * 24 * 60 * 60 * 1000L))
				device.getMSLDevice().readLP(this, this);
			else
				device.getMSLDevice().readLP(this, this, from, till);
		} else {
			if (device.getMSLDevice().getPort() instanceof TCPPort) {
				tcpTime();
				device.getMSLDevice().readLP(this, this, from, till);
			} else
				device.getMSLDevice().readLP(this, this);
		}

		int i = 0;
		int waitTime = getWaitTime();
		// Waits up to getWaitTime() seconds, polling once per second at low thread priority. A
		// failure signalled by the period reader ends the wait early, and that case then throws
		// the same timeout exception.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		while (!lpIsReceived && i++ < waitTime && !readPeriodFailed)
			Thread.sleep(1000);
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

		if (!lpIsReceived)
			throw new JobException("Timeout: " + waitTime + "\r\n" + device.getMSLDevice().getName() + " Tel.:"
					+ device.getMSLDevice().getTelephone());
	}

	public int getWaitTime() {
		int ret = 200;
		return ret;

	}

	public void tcpTime() {
		// Sets the window to the last 40 days, ending at the current minute with seconds cleared.
		Calendar c = Calendar.getInstance();
		c.set(c.SECOND, 0);
		till = c.getTimeInMillis();
		c.add(c.DAY_OF_YEAR, -40);
		from = c.getTimeInMillis();
	}

	public void save() throws Exception {
		write(this, "SAVE");
		setPosition(101);
		DataPackage dataPackage = null;

		// Only rows between from and till are packaged. Each DataRow becomes one package row, with
		// its values in column order.
		if (device.getMSLDevice().mslData() != null && device.getMSLDevice().mslData().size() > 0) {
			setPosition(102);
			DataPackageRow row = null;
			dataPackage = DataPackage.create(device.getDBDevice());

			for (DataRow r : device.getMSLDevice().mslData(from, till)) {
				row = dataPackage.createRow(r.getTime());
				for (int i = 0; i < r.size(); i++) {
					row.add(r.getDouble(i));
				}

			}
			if (device.getDBDevice().getType() == (byte) 1)
				torronex.job.ViterraHandler.addViterra(dataPackage);
			setPosition(103);
			// Rows stored already raise UNIQUE after the new rows are stored; they are dropped.
			try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
			catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
			setPosition(104);
			// Channels must exist before storeMBusData runs, because it reads each channel's
			// factor through getChannel.
			if (mslDevice.mBusDefinitions().size() > 0) {
				setPosition(105);
				checkMBusChannel();
				setPosition(106);
				storeMBusData();
			}
		}
		setPosition(107);
		// Meter counts and raw M-Bus data are stored independently of the load profile rows above.
		if (meterCountIsReceived) {
			setPosition(108);
			storeMeterCount();
		}
		if (device.getMSLDevice().mBusData().size() > 0) {
			setPosition(109);
			storeMBusRawData();
		}
		setPosition(110);
	}

	public void storeMeterCount() throws Exception {
		Channel c1 = null;
		Channel c2 = null;
		Medium medium = null;

		// Channels 9 and 10 are created on first use with factor 1.0, medium id 13 and a daily
		// period of 86400 s. The data set below needs both channels to exist.
		c1 = device.getDBDevice().getChannel(9);
		if (c1 == null) {
			c1 = device.getDBDevice().createChannel();
			c1.setChannelNr(9);
			c1.setFactor(1.0);
			c1.setType(1);
			c1.setName("Aggregat Betrieb");
			c1.setDescription("");
			medium = Medium.get(device.getDBDevice().getDBFactory(), 13);
			c1.setMedium(medium);
			c1.setPeriod(86400);
			c1.store();
		}

		c2 = device.getDBDevice().getChannel(10);
		if (c2 == null) {
			medium = Medium.get(device.getDBDevice().getDBFactory(), 13);

			c2 = device.getDBDevice().createChannel();
			c2.setChannelNr(10);
			c2.setType(1);
			c2.setFactor(1.0);
			c2.setName("Aggregat verfügbar");
			c2.setDescription("");
			c2.setMedium(medium);
			c2.setPeriod(86400);
			c2.store();
		}

		// Aggregate Betrieb
		DataSet dataSet = device.getDBDevice().createDataSet();
		dataSet.setTimeStamp(System.currentTimeMillis());
		dataSet.setPeriod(86400);

		ChannelData channelData = dataSet.createChannelData(9);
		// Element 0 of the meter count goes to channel 9 and element 1 to channel 10. Both are
		// scaled by their channel factor and timestamped with the current time.
		channelData.setValue(device.getMSLDevice().getMeterCount()[0]);
		channelData.setCorrectedValue(device.getMSLDevice().getMeterCount()[0] * c1.getFactor());

		// Aggregate verfügbar
		channelData = dataSet.createChannelData(10);
		channelData.setValue(device.getMSLDevice().getMeterCount()[1]);
		channelData.setCorrectedValue(device.getMSLDevice().getMeterCount()[1] * c2.getFactor());

		dataSet.store();

		if (dataSet != null)
			dataSet.storeAsLastData();
	}

	public void storeMBusData() throws Exception {
		MBusData mBusData = null;
		CMBusType mBusType = null;
		DataRow r = null;
		DataSet dataSet = null;
		ChannelData channelData = null;
		double factor = 0.0;
		

		// Waits 80 s before the M-Bus values are read from the device object.
		Thread.sleep(80000);

		HashMap<Long, DataSet> map = new HashMap<Long, DataSet>();
		for (CMBusDefinition mBusDefinition : mslDevice.mBusDefinitions()) {
			// A definition's index selects its entry in the received M-Bus list. Definitions whose
			// index lies beyond the list are skipped.
			if (mBusDefinition.getIndex() >= mslDevice.mBusData().size())
				continue;
			mBusData = mslDevice.mBusData().get(mBusDefinition.getIndex());
			mBusType = mBusDefinition.getMBusType();
			mBusType.setMBusData(mBusData);

			for (MBusRow mBusRow : mBusDefinition.mBusRows()) {
				if (mBusRow.isActive()) {
					r = mBusType.getValue(mBusRow.getMBusValueType());
					if (r != null) {
						// Values that share a timestamp are collected into one DataSet keyed by
						// that time, so each time yields a single data set with several channels.
						dataSet = map.get(r.getTime());
						if (dataSet == null) {
							dataSet = device.getDBDevice().createDataSet();
							dataSet.setTimeStamp(r.getTime());
							dataSet.setPeriod(0);
							map.put(r.getTime(), dataSet);
						}

						channelData = dataSet.createChannelData(mBusRow.getChannelNr());

						channelData.setValue(r.getValue());
						factor = device.getDBDevice().getChannel(mBusRow.getChannelNr()).getFactor();
						channelData.setCorrectedValue(r.getValue() * factor);
					}
				}
			}
			for (DataSet d: map.values())
			{	
				try
				{
					
					// Failures while storing a data set are ignored, and the remaining data sets
					// are still stored.
					d.store();
				}catch (Exception e)
				{}
			}
			
			// Only the data set touched last in the loop is stored as last data.
			if (dataSet != null)
				dataSet.storeAsLastData();
		}
	}
	
	public void show(String s, DataSet d)
	{
	    Debug.println(s + "-" + Toolbox.getTimeString(d.getTimeStamp()) +" " + d.getPeriod());
	}

	public void storeMBusRawData() throws Exception {

		for (MBusData mBusData : mslDevice.mBusData()) {
			storeMBusRawData(mBusData);
		}
	}

	public void storeMBusRawData(MBusData mBusData) throws Exception {
		ArrayList<DataRow> list = mBusData.mBusDataList();
		MBusDevice mBusDevice = null;
		// An M-Bus device record is created only when a type is recognised. Unknown types are
		// logged and stored only if a matching device record already exists.
		CMBusType mBusType = CMBusType.find(mBusData);

		if (mBusType == null) {
			String manufacturer = "";
			String manufacturerText = "";
			try {
				manufacturer = "" + mBusData.getMBusHeader().getManufacturer();
				manufacturerText = mBusData.getMBusHeader().getManufacturerText();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			System.err.println("Kein MBusType für " + mslDevice.getName() + " Tel.:" + mslDevice.getTelephone()
					+ " Hersteller:" + manufacturer + " " + manufacturerText);
		}

		// The existing record is looked up by the calculator number together with the header's
		// serial number and address.
		mBusDevice = device.getDBDevice().getMBusByCounterNr(mBusData.getRechenwerksNr(),
				mBusData.getMBusHeader().getSerialNr(), mBusData.getMBusHeader().getAddress() + "");

		if (mBusType != null && mBusDevice == null) {
			mBusDevice = device.getDBDevice().createMBusDevice(mBusData.getRechenwerksNr());
			mBusDevice.setName(mBusType.getName());
			mBusDevice.setDescription(mBusType.getDescription());
			mBusDevice.setSerialNr("" + mBusData.getMBusHeader().getSerialNr());
			mBusDevice.setCounterNr(mBusData.getRechenwerksNr());
			mBusDevice.setManufactor(mBusData.getMBusHeader().getManufacturer() + "");
			mBusDevice.setAddress(mBusData.getMBusHeader().getAddress() + "");
			mBusDevice.setCreationTime(System.currentTimeMillis());
			mBusDevice.store();
		}

		if (mBusDevice == null || list == null)
			return;

		// Every row of one read shares the same timestamp tCurrent and gets a 1-based position in
		// list order.
		long tCurrent = System.currentTimeMillis();
		frontoffice.Database.Communication.MBusData data = null;
		ArrayList<frontoffice.Database.Communication.MBusData> mBusList = new ArrayList<frontoffice.Database.Communication.MBusData>();
		int i = 0;

		for (DataRow r : list) {
			i++;
			data = mBusDevice.createMBusData();
			data.setTimeStamp(tCurrent);
			data.setPosition(i);
			data.setFactor(r.getFactor());
			data.setName(h(r.getDIF()) + "." + h(r.getDIFE()) + "." + h(r.getVIF()) + "." + h(r.getVIFE()));
			data.setDescription(r.getText());
			data.setDataTime(r.getTime());
			data.setValue(r.getValue());
			data.setDIF(r.getDIF());
			data.setDIFE(r.getDIFE());
			data.setVIF(r.getVIF());
			data.setVIFE(r.getVIFE());
			data.setUnit(r.getUnit());
			if (mBusType != null)
				data.setMBusType(mBusType.getMBusRowType(r));
			mBusList.add(data);
		}

		for (frontoffice.Database.Communication.MBusData mBusdata : mBusList) {
			try {
				// Rows whose VIF, VIFE and DIFE are all zero are not stored. UNIQUE violations are
				// ignored, so rows stored already are dropped.
				if (!(mBusdata.getVIF() == 0 && mBusdata.getVIFE() == 0 && mBusdata.getDIFE() == 0))
					mBusdata.store();
			} catch (DBException ex) {
				if (ex.getID() != DBException.UNIQUE)
					throw ex;
			}
		}
	}

	/**
	 * Formats the value as upper-case hex. A negative value is mapped to its absolute value plus
	 * 127, so -1 becomes 128, which is "80".
	 */
	public String h(int value) {
		int x = 0;
		if (value >= 0)
			return Integer.toHexString(value).toUpperCase();
		else {
			x = (Math.abs(value) + 127);
			return Integer.toHexString(x).toUpperCase();
		}
	}

	public void checkMBusChannel() {
		Channel channel = null;

		for (CMBusDefinition mBusDefinition : mslDevice.mBusDefinitions()) {
			for (MBusRow mBusRow : mBusDefinition.mBusRows()) {
				if (mBusRow.isActive()) {
					// Creates a channel for each active row that has none yet, with factor 1.0,
					// period 0 and a medium chosen from the row's unit. A failed creation is only
					// printed, and the remaining rows are still checked.
					channel = device.getDBDevice().getChannel(mBusRow.getChannelNr());
					if (channel == null) {
						try {
							channel = device.getDBDevice().createChannel();
							channel.setChannelNr(mBusRow.getChannelNr());
							channel.setPeriod(0);
							channel.setName(mBusRow.getName());
							channel.setType(mBusRow.getChannelType());
							String unit = mBusRow.getUnit();
							channel.setMedium(getMedium(unit));
							channel.setFactor(1.0);
							channel.store();
						}catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				}
			}
		}
	}

	public Medium getMedium(String unit) throws Exception {

		Medium medium = null;

		// Takes the first medium whose unit or power unit matches, ignoring case. If none matches,
		// it falls back to medium id 1.
		for (Medium m : device.getDBDevice().getDBFactory().mediums())
			if (unit.equalsIgnoreCase(m.getUnit()) || unit.equalsIgnoreCase(m.getPowerUnit())) {
				medium = m;
				break;
			}

		if (medium == null)
			medium = Medium.get(device.getDBDevice().getDBFactory(), 1);
		return medium;
	}

	public void dataChanged(Object source, int type) {
		// Code 9999 counts as a failure only when it comes from an MSLPeriodReader. The codes 10,
		// 20, 35 and 11 mark load profile, meter count, M-Bus and set-time completion.
		if (source instanceof MSLPeriodReader && type == 9999)
			readPeriodFailed = true;
		else if (type == 10)
			lpIsReceived = true;
		else if (type == 20)
			meterCountIsReceived = true;
		else if (type == 35)
			mBusIsReceived = true;
		else if (type == 11)
			setTimeIsReceived = true;
	}

	public File getFile() {
		return device.getMSLDevice().getRawDataFile();
	}

	public void initTime() throws Exception {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(c.SECOND, 0);
		till = c.getTimeInMillis();

		// A stored timestamp above 10000 ms counts as existing data, and reading resumes from it
		// unless it is older than MAXDIF.
		long deviceLastTime = device.getDBDevice().getLastTimeStamp();

		if (deviceLastTime > 10000L) {
			if (System.currentTimeMillis() - deviceLastTime > MAXDIF) {
				c.set(c.SECOND, 0);
				c.set(c.MINUTE, 0);
				c.set(c.HOUR_OF_DAY, 0);
				c.add(c.DAY_OF_YEAR, -10);
				from = c.getTimeInMillis();
			} else
				from = deviceLastTime;
		} else {
			// With no stored data, the start depends on the job period. Period 1 starts at
			// yesterday's midnight, 2 at midnight two weeks back, 3 at the first day of the
			// previous month, and any other value at yesterday's midnight.
			if (job.getPeriod() == 1) {
				c.set(c.SECOND, 0);
				c.set(c.MINUTE, 0);
				c.set(c.HOUR_OF_DAY, 0);
				c.add(c.DAY_OF_YEAR, -1);
				from = c.getTimeInMillis();
			} else if (job.getPeriod() == 2) {
				c.set(c.SECOND, 0);
				c.set(c.MINUTE, 0);
				c.set(c.HOUR_OF_DAY, 0);
				c.add(c.WEEK_OF_YEAR, -2);
				from = c.getTimeInMillis();
			} else if (job.getPeriod() == 3) {
				c.set(c.SECOND, 0);
				c.set(c.MINUTE, 0);
				c.set(c.HOUR_OF_DAY, 0);
				c.set(c.DAY_OF_MONTH, 1);

				c.add(c.MONTH, -1);
				from = c.getTimeInMillis();
			} else {
				c.set(c.SECOND, 0);
				c.set(c.MINUTE, 0);
				c.set(c.HOUR_OF_DAY, 0);
				c.add(c.DAY_OF_YEAR, -1);
				from = c.getTimeInMillis();
			}

		}

	}

	public void write(Object source, String text) {
		super.write(source, text);
	}

	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
	}

	/**
	 * Clears the window and the load profile flag, so the next readLP computes the window again
	 * through initTime.
	 */
	public void reset() {
		from = 0;
		till = 0;
		year = 0;
		month = 0;
		errorLogText = null;
		lpIsReceived = false;
	}

	public boolean isReadGaps() {
		return readGaps;
	}

	public void setReadGaps(boolean readGaps) {
		this.readGaps = readGaps;
	}

	public void removeListener() {
		device.getMSLDevice().removeChangeListener(this);
	}

	boolean subReady = false;

	public void subJobReady() {
		subReady = true;
	}

	public void runSubJob() {
		subReady = false;
		// Device time is reset to 0 so that only a time read by this sub job can pass the
		// threshold check below.
		mslDevice.setTime(0);
		long timeStart = System.currentTimeMillis();
		MSLSubJob job = new MSLSubJob(this);
		job.start();

		int i = 0;

		// Waits up to 100 × 500 ms, which is 50 s, for subJobReady.
		while (!subReady && i < 100) {
			i++;
			try {
				Thread.currentThread().sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		long dif = System.currentTimeMillis() - timeStart;
		// A clock update is considered only if the sub job finished within 15 s, sync is enabled
		// and the read device time lies above a fixed threshold. checkTime also stores the
		// corrected time in the device object before writeDeviceTime sends it.
		if (dif < 15000 && subReady && mslDevice.isSyncTime()) {
			Calendar cd = Calendar.getInstance();
			cd.setTimeInMillis(mslDevice.getTime());
			long old = mslDevice.getTime();
			Calendar cs = Calendar.getInstance();
			cs.setTimeInMillis(System.currentTimeMillis());
			
			if (mslDevice.getTime() >  1219301385046L && checkTime(cd, cs)) {
				Debug.println("set time: old:"+Toolbox.getTimeString(old) +"->" +Toolbox.getTimeString(mslDevice.getTime()));
				writeDeviceTime();
			}
		}
	}

	public boolean checkTime(Calendar cDevice, Calendar cCurrent) {
		boolean ret = false;
		int minuteDevice = cDevice.get(cDevice.MINUTE);
		int minuteCurrent = cCurrent.get(cCurrent.MINUTE);
		
		
		// The absolute difference picks the branch. Under 5 s nothing changes, and under 1 minute
		// the device is set to the current time only if the quarter-hour check allows it. Under 15
		// minutes the device time moves one minute toward the current time, and any larger gap
		// takes the current time directly.
		long timeDif = cDevice.getTimeInMillis() - cCurrent.getTimeInMillis();
		long timeDifAbs = timeDif;
		if (timeDif < 0) // change to positive
			timeDifAbs = -timeDif;
		
		if (timeDifAbs < 5000) // less than 5 s => OK
		{
			ret = false; // no update
		} else if (timeDifAbs < 60 * 1000) // less one minute, device time has to be up or down
		{			
			// Device minutes 2–13, 17–28, 32–43 and 47–58 always allow the update. The minutes
			// near a quarter boundary allow it only if the current minute lies in the same
			// quarter. For example, device 10:14:50 against current 10:15:20 gives device minute
			// 14 but current minute 15, so nothing is written.
			if ((minuteDevice > 1 && minuteDevice < 14))
				ret = true;
			else if (minuteDevice > 16 && minuteDevice < 29)
				ret = true;
			else if (minuteDevice > 31 && minuteDevice < 44)
				ret = true;
			else if (minuteDevice > 46 && minuteDevice < 59)
				ret = true;
			// 0 - 15
			else if (minuteDevice >= 0 && minuteDevice < 15) {
				if (minuteCurrent > 0 && minuteCurrent < 15)
					ret = true;
			// 15 - 30
			} else if (minuteDevice >= 15 && minuteDevice < 30) {
				if (minuteCurrent >= 15 && minuteCurrent < 30)
					ret = true;
			// 30 - 45
			} else if (minuteDevice >= 30 && minuteDevice < 45) {
				if (minuteCurrent >= 30 && minuteCurrent < 45)
					ret = true;
			// 45 - 60
			} else if (minuteDevice >= 45 && minuteCurrent >= 45)
				ret = true;
			if (ret)
				mslDevice.setTime(cCurrent.getTimeInMillis());

		} else if (timeDifAbs < 15 * 60 * 1000) // less 15 minute,
												// deviceTime has to be 1-14,
												// 16-29, 31-44, 46-59
		{
			Debug.println("timeDifAbs < 900000L minuteDevice:"+minuteDevice);
			// The step stays inside the device's quarter hour. For example, device 10:07:00 behind
			// current 10:12:00 becomes 10:08:00. At minute 14 the seconds are set to 59 instead of
			// adding a minute.
			if (minuteDevice >= 0 && minuteDevice < 15) {
				if (mslDevice.getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 14)
						cDevice.add(cDevice.MINUTE, 1);
					else
						cDevice.set(cDevice.SECOND, 59);
				} else {
					if (minuteDevice > 1)
						cDevice.add(cDevice.MINUTE, -1);
					else
						cDevice.set(cDevice.SECOND, 1);
				}
			} else if (minuteDevice >= 15 && minuteDevice < 30) {
				if (mslDevice.getTime() < cCurrent.getTimeInMillis()) {					
					if (minuteDevice < 29)
						cDevice.add(cDevice.MINUTE, 1);
					else 
						cDevice.set(cDevice.SECOND, 59);
				} else {
					if (minuteDevice > 16)
						cDevice.add(cDevice.MINUTE, -1);
					else 
						cDevice.set(cDevice.SECOND, 1);
				}
			} else if (minuteDevice >= 30 && minuteDevice < 45) {
				if (mslDevice.getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 44)
						cDevice.add(cDevice.MINUTE, 1);
					else 
						cDevice.set(cDevice.SECOND, 59);
				} else {
					if (minuteDevice > 31)
						cDevice.add(cDevice.MINUTE, -1);
					else 
						cDevice.set(cDevice.SECOND, 1);
				}
			} else if (minuteDevice >= 45) {
				if (mslDevice.getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 59)
						cDevice.add(cDevice.MINUTE, 1);
					else 
						cDevice.set(cDevice.SECOND, 59);
				} else {
					if (minuteDevice > 46)
						cDevice.add(cDevice.MINUTE, -1);
					else 
						cDevice.set(cDevice.SECOND, 1);
				}
			}
			mslDevice.setTime(cDevice.getTimeInMillis());
			ret = true;

		} else // larger difference: take the current time
		{
			mslDevice.setTime(System.currentTimeMillis());
			ret = true;
		}
		return ret;
	}
	
	public long getMaxTime()
	{
	    // 1,800,000 ms, which is 30 minutes.
	    return 1800000L;
	}

}
