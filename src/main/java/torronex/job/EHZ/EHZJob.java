/*
 * Reads the current values of an EHZ meter and stores them as one database record. execute starts
 * an EHZVLReader with this job as its listeners and polls until isReady or a type-11 data change
 * sets vlIsReceived, then calls save. save first makes sure every value read has a database
 * channel, creating missing ones with a medium and factor taken from the value's unit. It then
 * writes a single DataSet stamped with the current time.
 */
package torronex.job.EHZ;

import torronex.Device.Common.BasicReader;
import torronex.Device.EHZ.EHZVLReader;
import torronex.Device.EHZ.VLData;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Measure.Medium;

import java.util.ArrayList;

public class EHZJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener, ReadyListener{
	DBEHZDevice device = null;
	public static final long MAXDIF = 9999999000L;
	long from = 0;
	long till = 0;
	int year = 0;
	int month = 0;
	String errorLogText = null;
	boolean vlIsReceived = false;

	public EHZJob(DBEHZDevice device){
		super(device);
		this.device = device;
	}
	public EHZJob(DBEHZDevice device, long from, long till){
		super(device);
		this.device = device;
		this.from = from;
		this.till = till;
	}
	public String getJobTypeName(){
		return "EHZJob";
	}
	public void execute()throws Exception{
		vlIsReceived = false;
		errorLogText = "";
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		EHZVLReader reader= new EHZVLReader(device.getEHZDevice());
		list.add(reader);
    	BasicReader.startReader(this, this, this, list);
		//max. 10 Sekunden auf die Daten warten
		int count = 0;
		// The loop ends early once a listener callback sets vlIsReceived, but a timeout is not an
		// error: notifyReadReady and save still run on whatever values the device holds.
		while (!vlIsReceived && count++ < 100){
			try{Thread.sleep(100);}catch(InterruptedException ex){}
		}
		notifyReadReady();
		save();
	}
	@Override
	public void dataChanged(Object object, int type){
		if (type == 11){
			vlIsReceived = true;
			return;
		}
	}
	/**
	 * Every message is collected in errorLogText; execute sets it to an empty string first, since
	 * reset leaves it null.
	 */
	public void write(Object oparameter, String str){	
		super.write(oparameter, str);
		errorLogText += str;
	}
	public void writeError(Object oparameter, int typ, String str){
		super.writeError(oparameter, typ,str);
		errorLogText += str;
		System.err.println(typ + " text:" + str);
	}
	
	public void reset(){		
		from = 0;
		till = 0;
		year = 0;
		month = 0;
		errorLogText = null;
		vlIsReceived = false;
	}
	public void removeListener(){
		device.getEHZDevice().removeChangeListener(this);
	}
	public void save()throws Exception{
		// An empty read stores nothing, so the database stays unchanged.
		if (device.getEHZDevice().vlData().size()<=0){return;}
		//Channel anlegen
		Channel dbChannel = null;
		Medium medium = null;
		for (VLData vl: device.getEHZDevice().vlData()){
			dbChannel = device.getDBDevice().getChannel(vl.getChannelNr());
			
	        // Only missing channels are created; an existing channel keeps its stored medium,
	        // factor and offset.
	        if (dbChannel == null)
	        {
	            dbChannel = device.getDBDevice().createChannel();
	            dbChannel.setChannelNr(vl.getChannelNr());
	            dbChannel.setName(vl.getChannelName());
	            dbChannel.setOBIS(vl.getObis());
	            MediumFactor factor = getMediumType(vl.getUnit());
	            medium = Medium.get(device.getDBDevice().getDBFactory(),
	                                factor.getMediumType());
	            dbChannel.setMedium(medium);
	            dbChannel.setFactor(factor.getFactor());
	            if (vl.isMeterCount())
	            	dbChannel.setType(1);
	            else
	            	dbChannel.setType(0);
	            dbChannel.store();
	        }
		}
        long tCurrent = System.currentTimeMillis();
        DataSet dataSet = device.getDBDevice().createDataSet();
        ChannelData channelData = null;
        dataSet.setPeriod(device.getDBDevice().getPeriod());
        dataSet.setTimeStamp(tCurrent);
    	try{
    		Channel channel = null;
	        for (VLData vl: device.getEHZDevice().vlData()){
	        	channel = device.getDBDevice().getChannel(vl.getChannelNr());
	            channelData = dataSet.createChannelData(vl.getChannelNr());
	            channelData.setValue(vl.getValue());
	            // Corrected value is raw times factor plus offset, e.g. 2000 Wh with factor 0.001
	            // and offset 0 gives 2.0.
	            channelData.setCorrectedValue(vl.getValue() * channel.getFactor() + channel.getOffset());
	        }
	        dataSet.store();
    	}catch(Exception ex){
    		ex.printStackTrace();
    		throw ex;
    	}
	}
	/**
	 * Matching ignores case and surrounding blanks, and an unknown unit falls back to the same
	 * pair as kWh. Power units carry an extra 0.25 against their energy units: kW gives 0.25, MW
	 * 250 and W 0.00025. The factor is only applied to channels created by save.
	 */
	public MediumFactor getMediumType(String unit){
		MediumFactor ret = null;
		String u = Toolbox.nvl(unit).trim();
		if (u.equalsIgnoreCase("kWh"))
			ret =  new MediumFactor(1,1);
		else if (u.equalsIgnoreCase("kW"))
			ret =  new MediumFactor(1,0.25);
		else if (u.equalsIgnoreCase("MW"))
			ret =  new MediumFactor(1,250);
		else if (u.equalsIgnoreCase("MWh"))
			ret =  new MediumFactor(1,1000);
		else if (u.equalsIgnoreCase("Wh"))
			ret =  new MediumFactor(1,0.001);
		else if (u.equalsIgnoreCase("W"))
			ret =  new MediumFactor(1,0.00025);
		else if (u.equalsIgnoreCase("m3") || u.equalsIgnoreCase("m^3") || u.equalsIgnoreCase("m³"))
			ret =  new MediumFactor(3,1);
		else if (u.equalsIgnoreCase("l"))
			ret =  new MediumFactor(3,0.001);
		else if (u.equalsIgnoreCase("°C"))
			ret =  new MediumFactor(4,1);
		else if (u.equalsIgnoreCase("K"))//Kelvin
			ret =  new MediumFactor(4,1);
		else if (u.equalsIgnoreCase("bar"))
			ret =  new MediumFactor(14,1);
		else if (u.equalsIgnoreCase("h"))
			ret =  new MediumFactor(13,1);
		else ret =  new MediumFactor(1,1);
		return ret;
	}
	public long getMaxTime() {return 30000L;}
	/**
	 * Ends the wait in execute, just as a type-11 dataChanged does.
	 */
	public void isReady(Object sender)throws Exception{
		vlIsReceived = true;		
	}
}
