/*
 * Reads load-profile data from an MSL2 device, and M-Bus telegrams when any channel is M-Bus, then
 * writes them to the database. execute() registers this object as write, error and change listener
 * on the device. readLP and readMBus start asynchronous reads and poll flags that dataChanged
 * sets, once a second, until a flag is set or a wait budget runs out. After a sub job runs, save()
 * runs only if the load profile arrived; it stores channel-wise or row-wise, then creates missing
 * M-Bus channels and stores decoded and raw M-Bus values. The from/till window is shared by
 * reading and saving, and reset() clears it so the next run recomputes it.
 */
package torronex.job.MSL2;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.CMBusType;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusRow;
import torronex.Device.MSL2.ChannelDesc;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.Reader.MSL2MBusAllReader;
import torronex.Device.MSL2.Reader.MSL2MBusDirectAllReader;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MSL2Job extends BasicJob implements WriteListener, ErrorListener, DataChangeListener{
	DBMSL2Device device = null;
	/**
	 * About 115.7 days in milliseconds; the long literal forces long arithmetic, since
	 * 9999999*1000 in int (9,999,999,000) would overflow.
	 */
	public final static long MAXDIF = 9999999*1000l;
	
	 /**
	  * Read window in epoch milliseconds; the pair 0,0 means "not set", and readLP then fills it
	  * through initTime.
	  */
	 long from = 0l;
	 long till = 0l;
	 int year = 0;
	 int month = 0;
	 String errorLogText = null;
	
	
	 /**
	  * Set while a block read is running, which gives waitForLP a fixed 120 s budget instead of
	  * getWaitTime.
	  */
	 boolean readBlockMode = false;
	 /**
	  * These flags are set from dataChanged by the device's callbacks and polled by the wait loops
	  * in this class.
	  */
	 boolean lpIsReceived = false;
     boolean failedIsReceived = false;
     boolean mBusIsReceived = false;
     MSL2Device msl2Device = null;
     
     DBFactory factory = null;
     /**
      * Set in execute when any channel description is M-Bus; save uses it to choose saveMBus over
      * saveDefault.
      */
     boolean doMBus = false;
	
	/**
	 * Leaves from/till at 0 so readLP derives the window from the database's last timestamp.
	 */
	public MSL2Job(DBMSL2Device device){
		super(device);
		readBlockMode = false;
		this.device = device;
		this.msl2Device = device.getMSL2Device();
		this.factory = device.getDBDevice().getDBFactory();
	}
	/**
	 * Uses the given window as is; readLP only recomputes it when both values are 0.
	 */
	public MSL2Job(DBMSL2Device device, long from, long till){
		super(device);
		this.device = device;
		this.msl2Device = device.getMSL2Device();
		this.factory = device.getDBDevice().getDBFactory();
		this.from = from;
		this.till = till;
	}
	@Override
	public String getJobTypeName() {
	    return ("MSL2Job");
	}
	
	public MSL2Device getMSL2Device(){
		return msl2Device;
	}
	
	@Override
	public void execute() throws Exception {
		// Flags are cleared before the listeners are registered, so a result left over from an
		// earlier run cannot end the waits early.
		failedIsReceived = false;
		lpIsReceived = false;
		readBlockMode = false;
		Exception ex = null;
		errorLogText = "";
		msl2Device.setWriteListener(this);
		msl2Device.setErrorListener(this);
		msl2Device.addChangeListener(this);
        
        Debug.println("Excec MSL2 Job:" + msl2Device.getName());
		
        
		try{
			errorLogText = "";
			// Cleared first so the size check below shows only data received in this run; if the
			// load-profile read already filled it, the separate M-Bus read is skipped.
			msl2Device.mBusData().clear();
			readLP();
			ArrayList<ChannelDesc> channelDescriptions = device.getMSL2Device().channelDesciptions();
			for(ChannelDesc c: channelDescriptions){
				if(c.isMBus()){
					doMBus = true;
					break;
				}
			}
			if(msl2Device.mBusData().size() == 0 && doMBus){
				// An M-Bus failure is recorded in errorLogText but does not stop the job; the sub
				// job and save still run.
				try{
					mBusIsReceived = false;
					failedIsReceived = false;
					readMBus();
				}catch (Exception e) {
					errorLogText = e.getMessage();
					e.printStackTrace();
				}
			}
			runSubJob();
		}catch (Exception e) {
			errorLogText = e.getMessage();
			ex = e;
		}
		notifyReadReady();
		// Data is saved whenever the load profile arrived, even if a later step threw; that
		// exception is rethrown only after saving.
		if(lpIsReceived){
			save();
			if(ex != null)
				throw ex;
		}else{
			throw new JobException(errorLogText);
		}
        Debug.println("Excec ready MSL2 Job:" + msl2Device.getName());
	}

	/**
	 * Picks among a TCP read, a ranged read and a whole-block read, with a ranged fallback when a
	 * block read times out.
	 */
	public void readLP() throws Exception{
		if(from == 0l && till == 0l){
			initTime();
		}
		
    	Debug.println(msl2Device.getName() + "> " + "from:" + Toolbox.getTimeString(from) + " till:" + Toolbox.getTimeString(till));
		
    	// Reached only when the window holds non-positive values other than 0,0, because initTime
    	// always sets both ends to positive times.
    	if(from <= 0l && till <= 0l){
    		if(msl2Device.getPort() instanceof TCPPort){
    			// This TCP path starts a 40-day ranged read without calling waitForLP.
    			tcpTime();
    			Debug.println(msl2Device.getName() + "> " + "Read2 from:" + Toolbox.getTimeString(from) + " till:" + Toolbox.getTimeString(till));
    			msl2Device.readLP(this, this, from, till);
    		}else{
    			readBlockMode = true;
    			Debug.println(msl2Device.getName() + "> " + "Read2 Block");
    			msl2Device.readLP(this, this);
    			try{
    				waitForLP();
    			}catch (Exception e) {
    				e.printStackTrace();
    				lpIsReceived = false;
    				Calendar c = Calendar.getInstance();
    				c.setTimeInMillis(System.currentTimeMillis());
    				till = c.getTimeInMillis();
    				c.add(Calendar.HOUR_OF_DAY, -10);
    				from = c.getTimeInMillis();
    				msl2Device.readLP(this, this, from, till);
    				waitForLP();
    			}
    		}
    	}else if(device.getMSL2Device().getPort() instanceof TCPPort || (till - from) < 14*24*60*60000L){
    		Debug.println(msl2Device.getName() + "> " + "Read from:" + Toolbox.getTimeString(from) + " till:" + Toolbox.getTimeString(till));
			msl2Device.readLP(this, this, from, till);
			waitForLP();
    	}else{
    		readBlockMode = true;
    		Debug.println(msl2Device.getName() + "> " + "Read Block");
    		msl2Device.readLP(this, this);
    		try{
    			waitForLP();
			}catch (Exception e) {
				e.printStackTrace();
				lpIsReceived = false;
				msl2Device.readLP(this, this, from, till);
				waitForLP();
			}
    	}
	}
	/**
	 * Polls once a second, for up to 120 s in block mode or getWaitTime() seconds otherwise. A
	 * failure callback ends the wait early, but it still throws because the load-profile flag
	 * stays false.
	 */
	public void waitForLP() throws JobException{
		int i = 0;
		int waitTime = 120;
		if(!readBlockMode)
			waitTime = getWaitTime();
		while(!failedIsReceived && !lpIsReceived && i++ < waitTime){
			try{
				Thread.sleep(1000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!lpIsReceived)
			throw new JobException("Timeout: " + waitTime);
	}
	
	/**
	 * Same flow as readMBus but with the direct reader; it reports a failure callback separately
	 * from a timeout.
	 */
	public void readMBusNeuTrans() throws Exception{
		mBusIsReceived = false;
		MSL2MBusDirectAllReader mslMBusAllReader = new MSL2MBusDirectAllReader(msl2Device);
		BasicReader.startReader(this, this, mslMBusAllReader);
		int i = 0;
		int waitTime = 50;
		while(!failedIsReceived && !mBusIsReceived && i++ < waitTime){
			Thread.sleep(1000);
		}
		if(failedIsReceived)
			throw new JobException("Read MBus failed");
		else if(!mBusIsReceived)
			throw new JobException("Timeout: " + waitTime + " " + failedIsReceived + " " + mBusIsReceived);
	}
	/**
	 * Only the M-Bus flag or the 50 one-second polls end this wait; a failure callback does not.
	 */
	public void readMBus() throws Exception{
		mBusIsReceived = false;
		MSL2MBusAllReader mslMBusAllReader = new MSL2MBusAllReader(msl2Device);
		BasicReader.startReader(this, this, mslMBusAllReader);
		int i = 0;
		int waitTime = 50;
		while(!mBusIsReceived && i++ < waitTime){
			Thread.sleep(1000);
		}
		if(!mBusIsReceived)
			throw new JobException("Timeout: " + waitTime);
	}
	
	/**
	 * Budget is 100 s per calendar day crossed, capped at 300 s. Example: day 100 to day 102 gives
	 * 200; the same day gives 100; day 360 to day 3 gives (366-360+3)*100 = 900, capped to 300.
	 * Only day-of-year numbers are compared, not years.
	 */
	public int getWaitTime(){
		int ret = 100;//seconds
		if(from > 0l && till > 0l){
			Calendar cFrom = Calendar.getInstance();
			cFrom.setTimeInMillis(from);
			Calendar cTill = Calendar.getInstance();
			cTill.setTimeInMillis(till);
			int dayFrom = cFrom.get(Calendar.DAY_OF_YEAR);
			int dayTill = cTill.get(Calendar.DAY_OF_YEAR);
			if(dayTill > dayFrom){
				ret = (dayTill-dayFrom)*100;
			}else if(dayTill < dayFrom){
				ret = (366 - dayFrom + dayTill)*100;
			}
			if(ret > 300)
				ret = 300;
		}
		return ret;
	}

	/**
	 * Zeroes the seconds but not the milliseconds of now, then sets from to 40 days earlier.
	 */
	public void tcpTime(){
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		till = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_YEAR, -40);
		from = c.getTimeInMillis();
	}
	
	public void save() throws Exception{
		write(this, "SAVE");
		
		// Load-profile rows are written only when the device returned any; the M-Bus steps below
		// run regardless.
		if(msl2Device.msl2Data() != null && msl2Device.msl2Data().size() > 0){
			ArrayList<ChannelDesc> channelDescriptions = device.getMSL2Device().channelDesciptions();
			if(doMBus)
				saveMBus(channelDescriptions);
			else
				saveDefault();
			
		}
		// checkMBusChannel must run first, because storeMBusData reads each row's channel factor
		// and needs the channel to exist.
		if(device.getMSL2Device().mBusDefinitions().size() > 0){
			checkMBusChannel();
			storeMBusData();
		}
		if(device.getMSL2Device().mBusData().size() > 0){
			storeMBusRawData();
		}
	}
	
	public void saveDefault() throws Exception{
		DataPackage dataPackage = DataPackage.create(device.getDBDevice());
		DataPackageRow row = null;
		for(DataRow r: msl2Device.msl2Data(from, till)){
			row = dataPackage.createRow(r.getTime());
			for(int i=0; i<r.size(); i++){
				row.add(r.getDouble(i));
			}
		}
		// Rows stored already raise UNIQUE after the new rows are stored; they are dropped.
		try{ device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
		catch(DBException ex){ if(ex.getID() != DBException.UNIQUE) throw ex; }
	}
	
	/**
	 * First syncs channel metadata from the device's descriptions, then builds data sets and
	 * stores them. Renaming and medium updates touch only channels whose names are exactly two
	 * characters starting with T or K.
	 */
	public void saveMBus(ArrayList<ChannelDesc> channelDescriptions)throws Exception{
		write(this, "SAVE");
		Device dbDevice = device.getDBDevice();
		ArrayList<DataRow> dataList = msl2Device.msl2Data(from, till);
		Channel channel = null;
		
		for(ChannelDesc channelDesc: channelDescriptions){
			channel = dbDevice.getChannel(channelDesc.getChannelNr());
			if(channel != null){
				// Period is synced before grouping, because the data sets below are grouped by
				// each channel's period.
				if(channel.getPeriod() != channelDesc.getPeriod()){
					channel.setPeriod(channelDesc.getPeriod());
					channel.store();
				}
				if(channelDesc.isMBus()){
					Medium m = getMediumMBus(channelDesc.getMediumType());
					// An M-Bus channel gets a medium only if it has none; the non-M-Bus branch
					// below also replaces a different medium.
					if( m != null && channel.getMedium() == null){
						channel.setMedium(m);
						channel.store();
					}
					if(channel.getName().length() == 2 && 
							(channel.getName().startsWith("T") ||
								channel.getName().startsWith("K"))){
						// The M-Bus index is shown 1-based, so index 0 yields "MBus[1] " followed
						// by the description name.
						String name = "MBus[" + (channelDesc.getMBusIndex()+1) + "] " + channelDesc.getName();
						if(!channel.getName().equalsIgnoreCase(name)){
							channel.setName(name);
							channel.store();
						}
					}
				}else{// no Mbus
					if(channel.getName().length() == 2 && 
							(channel.getName().startsWith("T") ||
								channel.getName().startsWith("K"))){
						String name = channelDesc.getName();
						Medium m = getMedium(channelDesc.getUnit());
						if(m != null && (channel.getMedium() == null || !channel.getMedium().equals(m))){
							channel.setMedium(m);
							channel.store();
						}
						if(!channel.getName().equalsIgnoreCase(name)){
							channel.setName(name);
							channel.store();
						}
					}
				}
			}else{
				Debug.println("Channel null for Nr.:" +channelDesc.getChannelNr());
			}
		}
		
		ChannelData channelData = null;
		// Grouped by period and then timestamp, so channels sharing a period share one DataSet per
		// row time.
		HashMap<Integer, HashMap<Long, DataSet>> dataSetMaps = new HashMap<Integer, HashMap<Long, DataSet>>();
		HashMap<Long, DataSet> dataSetMap = null;
		DataSet dataSet = null;
		for(Channel ch: dbDevice.channels()){
			dataSetMap = dataSetMaps.get(ch.getPeriod());
			if(dataSetMap == null){
				dataSetMap = new HashMap<Long, DataSet>();
				dataSetMaps.put(ch.getPeriod(), dataSetMap);
			}
			for(DataRow e: dataList){
					dataSet = dataSetMap.get(e.getTime());
					if(dataSet == null){
						dataSet = dbDevice.createDataSet();
						dataSet.setTimeStamp(e.getTime());
						dataSet.setPeriod(ch.getPeriod());
						dataSetMap.put(e.getTime(), dataSet);
					}
					channelData = dataSet.getChannelData(ch.getChannelNr());
					if(channelData == null){
						channelData = dataSet.createChannelData(ch.getChannelNr());
						channelData.setCorrectedType(0);
						// Channel n reads column n-1 of the row; corrected = raw * factor +
						// offset, e.g. raw 10, factor 2, offset 1 gives 21.
						channelData.setCorrectedValue(e.getDouble(ch.getChannelNr()-1) * ch.getFactor() + ch.getOffset());
						channelData.setValue(e.getDouble(ch.getChannelNr()-1));
						channelData.setType(0);
					}
			}
		}

		for(HashMap<Long, DataSet> map: dataSetMaps.values()){
			for(DataSet d: map.values()){
				try{
					d.store();
				}catch (RemoteException ex) {
					ex.printStackTrace();
				}catch (DBException ex) {
					// Duplicate rows are dropped silently; other store errors are only printed and
					// the loop goes on.
					if(ex.getID() != DBException.UNIQUE)
						ex.printStackTrace();
				}catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		// Holds the data set looked up last, for the last channel and last row, which is marked as
		// the latest data.
		if(dataSet != null)
			dataSet.storeAsLastData();
		
		
	}
	
	/**
	 * For period 900 only minutes 51 to 59 and 0 to 4 qualify (12:52 yes, 12:30 no); for 3600 only
	 * 00:00 to 00:04; every other period always qualifies.
	 */
	public boolean isValueForPeriod(int period, long time){
		boolean ret = false;
		if(period == 900){// 15 Min
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			int min = c.get(Calendar.MINUTE);
			if(min > 50 || min < 5)
				ret = true;
		}else if(period == 3600){//Std Werte
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if(hour == 0){
				int min = c.get(Calendar.MINUTE);
				if(min < 5)
					ret = true;
			}
		}else{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * For each definition with data at its index, binds the telegram to its type and reads one
	 * value per active row into period-0 data sets. The timestamp map is shared across
	 * definitions, so meters with equal timestamps end up in one data set.
	 */
	public void storeMBusData() throws Exception{
		MBusData mBusData = null;
		CMBusType mBusType = null;
		DataRow r = null;
		DataSet dataSet = null;
		ChannelData channelData = null;
		double factor = 0.0;
		HashMap<Long, DataSet> map = new HashMap<Long, DataSet>();
		
		for(CMBusDefinition mBusDefinition: msl2Device.mBusDefinitions()){
			if(mBusDefinition.getIndex() >= msl2Device.mBusData().size())
				continue;
			mBusData = msl2Device.mBusData().get(mBusDefinition.getIndex());
			mBusType = mBusDefinition.getMBusType();
			mBusType.setMBusData(mBusData);
			for(MBusRow mBusRow: mBusDefinition.mBusRows()){
				if(mBusRow.isActive()){
					r = mBusType.getValue(mBusRow.getMBusValueType());
					if(r != null){
						dataSet = map.get(r.getTime());
						if(dataSet == null){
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
			
			// Any exception from store is ignored, so one failing set does not stop the rest.
			for(DataSet d: map.values()){
				try{
					d.store();
				}catch (Exception e) {
				}
			}
		}
	}
	
	
	public void storeMBusRawData() throws Exception{
		
		for(MBusData mBusData: msl2Device.mBusData()){
			storeMBusRawData(mBusData);
		}
		
	}
	
	/**
	 * Finds the meter by counter number, serial number and address, creating and storing it if
	 * absent, then stores each record as raw data.
	 */
	public void storeMBusRawData(MBusData mBusData) throws Exception{
		ArrayList<DataRow> list = mBusData.mBusDataList();
		
		MBusDevice mBusDevice = null;
		
		CMBusType mBusType = CMBusType.find(mBusData);
		mBusDevice = device.getDBDevice().getMBusByCounterNr(mBusData.getRechenwerksNr(), mBusData.getMBusHeader().getSerialNr(), ""+mBusData.getMBusHeader().getAddress());
		if(mBusDevice == null){
			mBusDevice = device.getDBDevice().createMBusDevice(mBusData.getRechenwerksNr());
			mBusDevice.setName(mBusType.getName());
			mBusDevice.setDescription(mBusType.getDescription());
			mBusDevice.setSerialNr("" + mBusData.getMBusHeader().getSerialNr());
			mBusDevice.setCounterNr(mBusData.getRechenwerksNr());
			mBusDevice.setManufactor("" + mBusData.getMBusHeader().getManufacturer());
			mBusDevice.setAddress("" + mBusData.getMBusHeader().getAddress());
			mBusDevice.setCreationTime(System.currentTimeMillis());
			mBusDevice.store();
		}
		
		if(list != null){
			// All records of one telegram share this receive time and get 1-based positions in
			// list order.
			long tCurrent = System.currentTimeMillis();
			frontoffice.Database.Communication.MBusData data = null;
			ArrayList <frontoffice.Database.Communication.MBusData> mBusList = new ArrayList<frontoffice.Database.Communication.MBusData>();
			int i = 0;
			for(DataRow r: list){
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
				data.setMBusType(mBusType.getMBusRowType(r));
				mBusList.add(data);
				
				
			}
			for(frontoffice.Database.Communication.MBusData mBusdata: mBusList){
				try{
					// Records whose VIF, VIFE and DIFE are all zero are skipped; duplicates are
					// ignored, and other database errors abort the save.
					if(mBusdata.getVIF() == 0 && mBusdata.getVIFE() == 0 && mBusdata.getDIFE() == 0)
						continue;
					
					mBusdata.store();
				}catch (DBException ex) {
					if(ex.getID() != DBException.UNIQUE)
						throw ex;
				}
			}
		}
	}
	
	/**
	 * Non-negative values print as plain upper-case hex; a negative value v maps to |v|+127, so -1
	 * gives "80" and -128 gives "FF".
	 */
	public String h(int v){
		if(v >= 0)
			return Integer.toHexString(v).toUpperCase();
		else{
			int x = Math.abs(v) + 127;
			return Integer.toHexString(x).toUpperCase();
		}
	}
	
	/**
	 * Creates each missing channel for active M-Bus rows with period 0, factor 1.0 and a medium
	 * from the row's unit; a failure is printed and the loop continues.
	 */
	public void checkMBusChannel(){
		Channel channel = null;
		for(CMBusDefinition mBusDefinition: msl2Device.mBusDefinitions()){
			for(MBusRow mBusRow: mBusDefinition.mBusRows()){
				if(mBusRow.isActive()){
					channel = device.getDBDevice().getChannel(mBusRow.getChannelNr());
					if(channel == null){
						try{
							channel = device.getDBDevice().createChannel();
							channel.setChannelNr(mBusRow.getChannelNr());
							channel.setPeriod(0);
							channel.setName(mBusRow.getName());
							channel.setType(mBusRow.getChannelType());
							String unit = mBusRow.getUnit();
							channel.setMedium(getMedium(unit));
							channel.setFactor(1.0);
							channel.store();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * The first medium whose unit or power unit matches case-insensitively wins; a null or
	 * unmatched unit falls back to Medium id 1.
	 */
	public Medium getMedium(String unit) throws Exception{
		Medium medium = null;
		if(unit != null){
			for(Medium m: device.getDBDevice().getDBFactory().mediums()){
				if(unit.equalsIgnoreCase(m.getUnit()) || unit.equalsIgnoreCase(m.getPowerUnit())){
					medium = m;
					break;
				}
			}
		}
		if(medium == null){
			medium = Medium.get(device.getDBDevice().getDBFactory(), 1);
		}
		return medium;
	}
	
	@Override
	public void dataChanged(Object source, int type) {
		// 10: load profile, 35: M-Bus data, 9999: read failed
		if(type == 10){
			
			lpIsReceived = true;
		}else if(type == 35){
			mBusIsReceived = true;
		}else if(type == 9999){
			failedIsReceived = true;
		}
	}

	public File getFile(){
		return device.getMSL2Device().getRawDataFile();
	}
	
	/**
	 * Sets till to now with seconds zeroed, and from to the database's last timestamp if that is
	 * under MAXDIF old. An older timestamp gives midnight 10 days back. With no timestamp, job
	 * period 1 or any unlisted period gives midnight yesterday, 2 gives midnight two weeks back,
	 * and 3 gives midnight on the first of the previous month.
	 */
	public void initTime() throws Exception{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		till = c.getTimeInMillis();
		long deviceLastTime = device.getDBDevice().getLastTimeStamp();
		if(deviceLastTime > 10000){
			if((System.currentTimeMillis() - deviceLastTime) > MAXDIF){
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.DAY_OF_YEAR, -10);
				from = c.getTimeInMillis();
			}else{
				from = deviceLastTime;
			}
		}else{
			if(job.getPeriod() == 1){
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.DAY_OF_YEAR, -1);
				from = c.getTimeInMillis();
			}else if(job.getPeriod() == 2){
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.WEEK_OF_YEAR, -2);
				from = c.getTimeInMillis();
			}else if(job.getPeriod() == 3){
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, -1);
				from = c.getTimeInMillis();
			}else{
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.DAY_OF_YEAR, -1);
				from = c.getTimeInMillis();
			}
		}
		
		
	}
	
	
	@Override
	public void write(Object source, String text) {
		super.write(source, text);
	}
	
	@Override
	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
	}
	@Override
	public void reset() {
		// Clearing the window makes the next execute recompute it through initTime; the other
		// flags are reset by execute itself.
		from = 0l;
		till = 0l;
		year = 0;
		month = 0;
		errorLogText = null;
		
		lpIsReceived = false;
	}
	@Override
	public void removeListener() {
		// Only the change listener is removed; the write and error listeners set in execute stay
		// in place.
		device.getMSL2Device().removeChangeListener(this);
	}
	
	/**
	 * Maps a medium type code to a fixed Medium id, with codes 6 to 9 sharing one; unlisted codes
	 * fall back to id 1, as in getMedium.
	 */
	public Medium getMediumMBus(int mBusValueType)  throws Exception{
		Medium medium = null;
		switch(mBusValueType){
			case 1: 
				medium = Medium.get(factory, 3);
				break;
			case 6: 
			case 7: 
			case 8: 
			case 9: 
				medium = Medium.get(factory, 4);
				break;
			case 10: 
				medium = Medium.get(factory, 14);
				break;
			default:
				medium = Medium.get(factory, 1);
		}
		return medium;
	}
	
	/**
	 * Set by the sub job through subJobReady to end the wait in runSubJob.
	 */
	boolean subReady = false;
	public void subJobReady(){
		subReady = true;
		Debug.println(msl2Device.getName() + " subJobReady");
	}
	/**
	 * Starts the sub job on its own thread and waits in 500 ms steps for at most 100 steps (50 s);
	 * it returns without error either way.
	 */
	public void runSubJob(){
		subReady = false;
		MSL2SubJob job = new MSL2SubJob(this);
		job.start();
		int count = 0;
		while(!subReady && count <100){
			count++;
			try {
				Thread.currentThread();
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getMaxTime(){
		// 15 minutes, i.e. 900,000 ms.
		return 15*60000l;
	}
}
