/*
 * Models one device whose settings are read from saved parameters by init and written back by save
 * through a temporary file that then replaces the device file. readLP and readLP with a range
 * clear the load-profile list and start a reader kept in a field, so stopReading and close can
 * stop it. The initData, initPeriodData, initEventData, initTime, initTank, initFirstPeriod and
 * initLastPeriod methods take an MSL2Para response, store what they decode in the shared fields,
 * and then fire dataChanged with one of the CHANGE_ codes. The configuration, SMS, tank and M-Bus
 * lists are mostly created lazily by their accessors.
 */
package torronex.Device.MSL2;

import torronex.Address;
import torronex.DataRow;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.Common.MBusLog.MBusConfig;
import torronex.Device.MSL2.Reader.MSL2PeriodReader;
import torronex.Device.MSL2.Reader.MSL2Reader;
import torronex.Main;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Device of type 18 that keeps configuration, decoded readings and reader handles in instance
 * fields and is also a DataChangeListener.
 */
public class 

MSL2Device
   
    extends BasicDevice 
    implements DataChangeListener
{
	/**
	 * Codes passed to dataChanged to say which part changed; they run from 10 to 43 without gaps,
	 * and this class itself fires CHANGE_LP, CHANGE_ADD_LP, CHANGE_TIME, CHANGE_TANK,
	 * CHANGE_FIRSTPERIOD, CHANGE_LASTPERIOD and CHANGE_ADD_EVENT.
	 */
	public static final int CHANGE_LP = 10;
	public static final int CHANGE_TIME = 11;
	public static final int CHANGE_FIRSTPERIOD = 12;
	public static final int CHANGE_LASTPERIOD = 13;
	public static final int CHANGE_ADD_LP = 14;
	public static final int CHANGE_VERSIONNR = 15;
	public static final int CHANGE_DEL_PERIOD = 16;
	public static final int CHANGE_FLAG_RELAIS = 17;
	public static final int CHANGE_FLAG_INPUT = 18;
	public static final int CHANGE_FLAG_SYNCHRON = 19;
	public static final int CHANGE_METERCOUNT = 20;
	public static final int CHANGE_DEL_METERCOUNT = 21;
	public static final int CHANGE_IDENTIFIER = 22;
	public static final int CHANGE_ADDRESS = 23;
	public static final int CHANGE_DATA_WRITE = 24;
	public static final int CHANGE_TEMP = 25;
	public static final int CHANGE_ADD_SMS = 26;
	public static final int CHANGE_SMS = 27;
	public static final int CHANGE_ADD_EVENT = 28;
	public static final int CHANGE_EVENT = 29;
	public static final int CHANGE_PARA = 30;
	public static final int CHANGE_ADD_PARA = 31;
	public static final int CHANGE_TELEPHONE = 32;
	public static final int CHANGE_TANK = 33;
	public static final int CHANGE_SET_PRIMARY = 34;
	public static final int CHANGE_MBUS = 35;
	public static final int CHANGE_ANALOGVALUE = 36;
	public static final int CHANGE_MSL2CONFIG = 37;
	public static final int CHANGE_MSL2SMSTELEPHONE = 38;
	public static final int CHANGE_SERIAL = 39;
	public static final int CHANGE_ANALOGCONFIG = 40;
	public static final int CHANGE_TRANZ= 41;
	public static final int CHANGE_MSL2MBUSCONFIG= 42;
	public static final int CHANGE_TIME_WRITE= 43;
	
	
	/**
	 * Holds every load-profile row. initData replaces it, initPeriodData appends to it, and both
	 * readLP variants clear it first.
	 */
	ArrayList <DataRow>    mslDataList        = null;
	/**
	 * Holds only the rows added by the latest initPeriodData call; it stays null until that method
	 * has run once.
	 */
	ArrayList <DataRow>    mslLastDataList    = null;
	ArrayList <MBusData>   mBusList           = null;
	ArrayList <CMBusDefinition>   mBusDefinitionList = null;
	/**
	 * Created eagerly, unlike the other lists, so mslEventData never returns null; initEventData
	 * appends to it and initData replaces its contents.
	 */
	ArrayList <MSL2EventData>   mslEventDataList      = new ArrayList <MSL2EventData> ();
	ArrayList <MSL2EventData>   lastMSLEventDataList     = null;
	ArrayList <ParaData>   paraDataList       = null;
	/**
	 * Slots shared by several SMS types, where the index decides the type: 0 to 3 are inputs and 4
	 * to 11 analog (see smsDataInput and smsDataAnalog), 12 is net and 13 is maintenance. A slot
	 * first filled by one getter fails the cast in a getter of another type.
	 */
	SMSData smsDataArray[]     = new SMSData[15];
	/**
	 * Eight M-Bus slots; null means unconfigured, and init fills only the slots whose saved baud
	 * is above zero.
	 */
	MBusConfig [] mBusConfigArray = new MBusConfig[8];
	ArrayList <AnalogValue> analogValueList   = null;
	
	
	String[] telephone = null;
	ArrayList <TankValue> tankValueList   = null;
	boolean readData = true;
	int modus = 0;
	byte[] fwData = null;

	/**
	 * Overwritten by init with the saved "Password" parameter.
	 */
	String passWord   = "00000000";
	
	String identNr = "";
	String manufactor = "";
	String generation = "";
	String medium = "";
	String accessMeter = "";
	String status = "";
	String signatur = "";
	int    versionNr = 0;
	boolean isDST = false;
	long   time = 0L;
	long   firstPeriod = 0L;
	long   lastPeriod = 0L;

	boolean [] relaisFlags      = new boolean[8];
	boolean [] inputFlags       = new boolean[8];
	boolean [] inputStateFlags  = new boolean[8];
	boolean [] synchronFlags    = new boolean[8];
	int []     meterCount       = new int[8];
	int []     temperature      = new int[8];
	String     identifier       = null;
	String     serialNr         = null;
	MSL2Reader mslReader      = null;
	MSL2Config msl2Config     = null;
	MSL2SMSTelephone msl2SMSTelephone = null;
	MSL2PeriodReader mslPeriodReader = null;
	
	int firmWare = 0;
	String serial = null;
	int  primaryAddress = 0;
	
	boolean useEventMemory = false;
	double[] meterFactor = new double[8];
	
	char modemType = ' ';
	
	TranzConfig tranzConfig = null;
	
	
	
	
	/**
	 * Field defaults; init replaces the four timeouts with saved values or with its own defaults
	 * of 10000, 800, 7000 and 250. Two of these differ from the initializers here.
	 */
	int mBusBaud = 2400;
	long maxTimeOut    = 12000L;
 	long dataTimeOut   = 800L;
	long startTimeOut  = 7000L;
	long updateTimeOut = 500L; 
       boolean syncTime = true;
	
	
	
       
       
	/**
	 * Used by createDevice. deviceType is set both before and after init, so it is 18 whatever the
	 * inherited init does.
	 */
	protected MSL2Device(Address address, BasicDevice parentDevice)
	{
		super(address, parentDevice);
		
		deviceType = 18;
		init();
		this.deviceType = 18;
		
	}
	

	
	/**
	 * Loads the device from its file and parameter map. The caller's map is emptied after init, so
	 * it cannot be reused; setting paras to null only affects the local variable.
	 */
	public MSL2Device(File file, HashMap <String, String>paras) 
		throws Exception
	{
		super(file, paras);
		deviceType = 18;
		init();
		paras.clear();
		paras = null;
	}

public  int getMaxTimeOutErrors(){ return 5;}


public String getDeviceTypeName()
{
	String ret = null;
	ret = "MSL 2";
	return ret;
	
}

public boolean useEvents(){ return useEventMemory;}
public void setUseEventMemory(boolean flag){useEventMemory = flag;}
public int getFirmeWare(){return firmWare;}
public String getSerial(){return serial;}
public boolean isSyncTime() {
    return syncTime;
}

public void setSyncTime(boolean syncTime) {
    this.syncTime = syncTime;
}



/**
 * Fixed position 4, independent of configuration.
 */
public int getTempChannelPos() {
	return 4;
}



/**
 * Created on first use when init has not built one from the "TranzConfig" parameter.
 */
public TranzConfig getTranzConfig() {
    if(tranzConfig==null){
        tranzConfig=new TranzConfig();
    }
    return tranzConfig;
}





@Override
public boolean needDeviceAddress() {
    return true;
}

/**
 * Builds, names and registers a device in list(). Exceptions are printed and not rethrown, so the
 * result is null if the constructor fails and callers must check it.
 */
public static  MSL2Device   createDevice(Address address, BasicDevice parentDevice,
	String name)
	{
		MSL2Device d = null;
		try
		{
			d = new MSL2Device(address, parentDevice);
			d.setName(name);
			list().add(d);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return d;
	}
	
	
/**
 * Lazily created, and the live list is returned, so callers' changes affect the device's data.
 */
public ArrayList <DataRow>  msl2Data()
{ 
	if(mslDataList ==null) mslDataList  = new ArrayList <DataRow> ();
	return mslDataList;
	
}

/**
 * Keeps rows with from < time <= till; for example, with from=1000 and till=2000 a row at 1000 is
 * left out and one at 2000 is kept. When both bounds are 0 the live list itself is returned, not a
 * filtered copy.
 */
public ArrayList <DataRow>  msl2Data(long from, long till)
{ 
	if(from==0L && till==0L) return msl2Data();
	ArrayList <DataRow> list = new ArrayList <DataRow> ();
	for(DataRow r:msl2Data())
	{
		if(r.getTime()> from &&
		   r.getTime()<= till)
		{
			list.add(r);
		}
	}
	return list;
	
}


/**
 * Lazily created live list of M-Bus telegrams, replaced by each initData call.
 */
public ArrayList <MBusData>  mBusData()
{ 
	if(mBusList ==null) mBusList  = new ArrayList <MBusData> ();
	return mBusList;
	
}



public boolean isDirectable()   { return true;}
public boolean isModemable()    { return true;}
public boolean isTCPable()      { return true;}

public void setPassword(String passWord){ this.passWord = passWord;}
public String getPassword(){return passWord;}
public int  getModus() { return modus;}
public void setModus(int modus){this.modus = modus;}
public int getPrimaryAddress(){ return primaryAddress;}
public void setPrimaryAddress(int primaryAddress){this.primaryAddress = primaryAddress;}
public int getMBusBaud(){ return  mBusBaud;}
public void setMBusBaud(int mBusBaud){  this.mBusBaud = mBusBaud;}

public void setVersionNr(int versionNr){ this.versionNr = versionNr;}
public int getVersionNr(){ return versionNr;}
public long getTime()              { return time;}
public void setTime(long time)     { this.time = time;}
public boolean isDST()            { return isDST;}

/**
 * Rebuilds the load profile from a full read. Each accepted row's channel i is divided by factor i
 * and rounded to three decimals, so a raw 12345 with factor 10 becomes 1234.5. Rows are then
 * sorted by time, M-Bus telegrams are rebuilt, and listeners get CHANGE_LP.
 */
public void initData(MSL2Para mslpara)
{
    
    firmWare = mslpara.getFirmeWare();
    serial   = mslpara.getSerial();
    mslDataList = new ArrayList <DataRow> ();
    DataRow row = null;
    
    // only periods older than 15 minutes are taken
    long t = System.currentTimeMillis() - 900000L;
     
    // The factor array must have at least channelCount entries; a factor of 0 gives Infinity or
    // NaN in the row.
    double [] factor = getMSL2Config().getChannelFactor();
    int channelCount = getMSL2Config().getChannelCount();
    for(MSL2DayBlock b:mslpara.dayBlocks())
    {
        for(MSL2Data d: b.mslData())
        {

            // Rows that fail their own check are skipped silently, as are rows inside the last 15
            // minutes.
            if(d.isOK()&&
               d.getTime()<t)
            {

                row  = new DataRow(d.getTime(), channelCount);
              
                for(int i=0;i<channelCount;i++)
                {
                    row.setRow(i,0,round(d.getChannelValue(i)/factor[i]));
                }
                mslDataList.add(row);
            }
        }
    }
    
    // Sorts ascending, because day blocks are not assumed to arrive in time order.
    sortDataRowsByTime(mslDataList);
    MBusParser parser = null;
    mBusList = new ArrayList <MBusData> ();
    // Asks for parsers from index 0 upward and stops at the first null, so a gap ends collection
    // even if later indices exist.
    int i=0;
    do
    {
        parser = mslpara.getMBusParser(i);
        if(parser!=null)
        {
           MBusData mbusData  = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
           mBusList.add(mbusData);
        }
        i++;
    }
    while(parser!=null);
       // Only when Main.getType() is 9 are the parser's events copied in, replacing the current
       // event list; otherwise it is left unchanged.
       if(Main.getType()==9)
       {
            mslEventData().clear();
            mslEventData().addAll(mslpara.getMslParser().mslEventData());
       }    
    dataChanged(this, CHANGE_LP);
}

/**
 * Sorts ascending by time. The millisecond difference is divided by 1000 before the int cast, so
 * rows less than a second apart compare as equal: 1500 ms gives 1, but 900 ms gives 0 and keeps
 * their current order.
 */
public  static synchronized void  sortDataRowsByTime(ArrayList <DataRow> list)
    {
        Comparator<DataRow> myComparator = new Comparator<DataRow> ()
        {
            @Override
            public  int compare(DataRow o1, DataRow o2)
            {
                int result = 0;
                result  = (int)((o1.getTime()- o2.getTime())/1000L);
                return result;
            }
        };
        Collections.sort(list,myComparator);
    }
    

/**
 * Writes the bytes to the named file, replacing its contents; exceptions are printed and not
 * passed to the caller.
 */
public void write(String fileName, byte[] data)
{
	try
	{
	    FileOutputStream file =  new FileOutputStream(fileName);
	    file.write(data);
	    file.close();
       }
       catch(Exception e)
       {
       		e.printStackTrace();
       }

}


    /**
     * Clears the profile so the reader's results replace it, and keeps the reader in a field so
     * stopReading and close can stop it.
     */
    public void readLP(WriteListener writeListener, ErrorListener errorListener)
    {
        msl2Data().clear();
        mslReader = new MSL2Reader(this);
        BasicReader.startReader(writeListener, errorListener, mslReader);
    }

    /**
     * Reads only the range from to till with a single try; initPeriodData uses the same bounds
     * (from exclusive, till inclusive) when it filters rows.
     */
    public void readLP(WriteListener writeListener, ErrorListener errorListener, 
    		long from, long till)
    {
        msl2Data().clear();
        mslPeriodReader = new MSL2PeriodReader(this, from, till);
        mslPeriodReader.setTryCount(1);
        BasicReader.startReader(writeListener, errorListener, mslPeriodReader);
    }
    public void stopReading()
    {
    	if(mslPeriodReader!=null) mslPeriodReader.stopIt();
    	if(mslReader!=null) mslReader.stopIt();
    }
    
    
    /**
     * Turns a decimal string into ten hex digits. The even-length hex text is placed pair by pair
     * from slot 1 on, and slot 0 stays "00". For example "4660" gives hex "1234", so s[2]="34" and
     * s[1]="12", and the result is "0012340000". A null or unparsable value returns "".
     */
    public String getHexString(String value)
    {
    	String ret = "";
    	String []s = {"00","00","00","00","00"};
    	if(value!=null)
    	{
    		try
    		{
    			ret = Integer.toHexString(Integer.parseInt(value)); 	    		
    			if(ret.length()%2!=0) ret = "0"+ret;
    			for(int i=ret.length();i>1;i-=2)
    			{
    				s[i/2]=ret.substring(i-2,i);
    			}

    			ret = "";
    			for(int i=0;i<5;i++)
    			{
    				ret +=s[i];
    			}
    		}
    		catch(NumberFormatException e){}
    	}
    	
    	return ret;
    }
    
    /**
     * Loads all settings from the inherited parameters, so super.init must run first. It also
     * builds a new MSL2Config, which replaces any existing one.
     */
    public  void init()
    {
        super.init();
        passWord  = getParaString ("Password");
        modus     = getParaInt("Modus");
        mBusBaud  =getParaInt("MBusBaud");
        isDST     = getParaBoolean("IsDST");
        identifier = getParaString("Kennungstext");
        serialNr  = getParaString("SerialNr");
        versionNr = getParaInt("VersionNr");
        primaryAddress  = getParaInt("PrimaryAddress");
        useEventMemory  =  getParaBoolean("UseEventMemory");
        // SyncTime defaults to true when the key is absent.
        syncTime = getParaBoolean("SyncTime", true);
        maxTimeOut =getParaLongDefaultOnZero("maxTimeOut", 10000L);
		dataTimeOut =getParaLongDefaultOnZero("dataTimeOut", 800L);
		startTimeOut =getParaLongDefaultOnZero("startTimeOut", 7000L);
		updateTimeOut =getParaLongDefaultOnZero("updateTimeOut", 250L);
        
        
        
        
		// Goes through telephone() so the four-slot array exists before it is indexed.
		telephone()[0] = getParaString("Telephone_0");
        telephone()[1] = getParaString("Telephone_1");
        telephone()[2] = getParaString("Telephone_2");
        telephone()[3] = getParaString("Telephone_3");
        this.updateFile  = getParaString("UpdateFile");
        msl2Config = new MSL2Config(this);
        // Inputs use indices 0 to 3 and analog channels 0 to 7, the same key ranges that save
        // writes.
        for(int index=0;index<4;index++)
		{
			msl2Config.setInputImpuls(index,getParaBoolean("CInputImpuls_"+index));
			msl2Config.setInputLog    (index,getParaBoolean("CInputLog_"+index));
		}
		for(int index=0;index<8;index++)
		{
			msl2Config.setAnalogType(index, getParaInt("CAnalogType_"+index));	
			msl2Config.setAnalogLog (index, getParaBoolean("CAnalogLog_"+index));
		}
     		Integer type = null;
     		String   mbusRows  = null;
                 CMBusDefinition  m;
		// Definition keys are tried for indices 0 to 9, and a definition is added only when its
		// type key is present; the row text is passed as read, which may be absent.
		for(int i=0;i<10;i++)
		{
                    type = getParaInteger("MBus_"+i+"_Type");
                    if(type!=null)
                    {
                         mbusRows  =         getParaString("MBus_"+i+"_MBusRow");  
                        m=  new CMBusDefinition(i, type,   mbusRows);
                        mBusDefinitions().add(m);
                    }
		}
                
                
              int mBusType = 0; 
              int row      = 0;
              int baud     = 0; 
              int address  = 0;    
              for(int i=0;i<mBusConfigArray.length;i++)
              {
                    mBusType = getParaInt("MBusConfig_"+i+"_Type");
                    row      = getParaInt("MBusConfig_"+i+"_Row");
                    baud     = getParaInt("MBusConfig_"+i+"_Baud");
                    address  = getParaInt("MBusConfig_"+i+"_Address");     
                    // A baud above zero marks a slot as configured; otherwise the slot keeps its
                    // current value, which is null on a fresh device.
                    if(baud>0)
                    {
                         mBusConfigArray[i] = new MBusConfig(mBusType, row,  baud,  address);
                    }
              }
                // Rebuilt from the saved string, so getTranzConfig only creates a default when
                // init has not run.
                tranzConfig = new TranzConfig(getParaString("TranzConfig"));
    
    }
    /**
     * Collects distinct addresses of the configured slots in slot order; slots with addresses 5, 5
     * and 7 give [5, 7]. The contains check compares boxed Integers by value.
     */
    public ArrayList <Integer>  primaryAddresses()
    {
        ArrayList <Integer> list = new ArrayList <Integer> ();
        if(mBusConfigArray!=null)
        {
            for(int i=0; i< mBusConfigArray.length;i++)
            {
                if(mBusConfigArray[i]!=null && 
                    !list.contains(mBusConfigArray[i].getAddress()))
                {
		  list.add(mBusConfigArray[i].getAddress());
                }
            }
        }
        return list;
    }
    
    /**
     * Rejects a blank name before checking isDeleted, so even a deleted device without a name
     * throws. Settings go into a key map that super.save writes to the temporary file. Write
     * errors are printed and rethrown, and the writer is closed in every case. Only a non-empty
     * temporary file then replaces the device file.
     */
    @Override
    public synchronized void save()
	    throws Exception
	{
	    if(getName()==null || getName().trim().length()==0)
	    {
	        throw new Exception("Name is null");
	    }

	    if(isDeleted) return;
	    OutputStreamWriter f = null;
	    try
	    {
	        Charset charSet = Toolbox.getDefaultCharset();
	        CharsetEncoder encoder = charSet.newEncoder();
	        // Writing goes to a temporary file first. Write errors are printed and passed on.
	        FileOutputStream fo = new FileOutputStream (getTempFile());
	        f = new OutputStreamWriter(fo,encoder);
	        HashMap<String,Object> map = new HashMap<String,Object>();
	        map.put("Password", passWord);
	        map.put("Modus", modus);
	        map.put("MBusBaud", mBusBaud);
	        map.put("IsDst", isDST);
	        map.put("Kennungstext",nvl(identifier));
	        map.put("SerialNr", nvl(serialNr));
	        map.put("VersionNr", versionNr);
	        map.put("UseEventMemory", useEventMemory);
	        map.put("UpdateFile",  nvl(updateFile));
	        map.put("PrimaryAddress", primaryAddress);
	        map.put("maxTimeOut", maxTimeOut);
	        map.put("dataTimeOut", dataTimeOut);
	        map.put("startTimeOut", startTimeOut);
	        map.put("updateTimeOut", updateTimeOut);	        
	        map.put("SyncTime",  syncTime );
	        
	        
	        
	        // telephone() creates the array if needed, so reading the field directly inside the
	        // loop is safe.
	        for(int i=0;i<telephone().length;i++)
	        {
	            map.put("Telephone_"+i, telephone[i]);
	        }
	        for(int i=0;i<8; i++)
	        {
		   map.put("MeterFactor"+i, meterFactor[i]);
	        }

	                        MSL2Config c = getMSL2Config();
			for(int index=0;index<4;index++)
			{
				map.put("CInputImpuls_"+index, c.getInputImpuls(index));	
				map.put("CInputLog_"+index,  c.getInputLog(index));
			}
			for(int index=0;index<8;index++)
			{
				map.put("CAnalogType_"+index,c.getAnalogType(index));
				map.put("CAnalogLog_"+index,c.getAnalogLog(index));
			}
            // Keys use each definition's own index, matching the MBus_i_ keys that init looks up.
            for(CMBusDefinition mbd : mBusDefinitions())
            {
                map.put("MBus_"+mbd.getIndex()+"_Type",    mbd.getMBusType().getType());
                map.put("MBus_"+mbd.getIndex()+"_MBusRow", mbd.getMBusRowText()      );  
            }

            // Null slots write no keys, so init leaves them unconfigured when it reads them back.
            for(int i=0;i<mBusConfigArray.length;i++)
            {
                if(mBusConfigArray[i]!=null)
                {
                    map.put("MBusConfig_"+i+"_Type",    mBusConfigArray[i].getMBusType().getType());
                    map.put("MBusConfig_"+i+"_Row",     mBusConfigArray[i].getMBusRow().getValueType());
                    map.put("MBusConfig_"+i+"_Baud",    mBusConfigArray[i].getBaud()   );
                    map.put("MBusConfig_"+i+"_Address", mBusConfigArray[i].getAddress());
                }
            }

	        map.put("TranzConfig", getTranzConfig());

	        super.save(f, map);	        
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	        throw e;
	    }
	    finally
	    {
	        if(f!=null) f.close();
	    }
	    
	    // Runs only after the writer is closed, so the temporary file is complete. An empty
	    // temporary file leaves the old device file untouched, and errors in this step are only
	    // printed.
	    try
	    {
	        if(getTempFile().exists() && getTempFile().length()>0)
	        {
	            if(getFile().exists())getFile().delete();
	            getTempFile().renameTo(getFile());
	        }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}

	public long getMaxTimeOut()
	{
		return maxTimeOut;
	}

	/**
	 * Values of zero or less are ignored and the previous timeout is kept; the other timeout
	 * setters below follow the same rule.
	 */
	public void setMaxTimeOut(long maxTimeOut)
	{
		if(maxTimeOut>0)this.maxTimeOut = maxTimeOut;
	}

	public long getDataTimeOut()
	{
		return dataTimeOut;
	}

	public void setDataTimeOut(long dataTimeOut)
	{
		if(dataTimeOut>0)this.dataTimeOut = dataTimeOut;
	}

	public long getStartTimeOut()
	{
		return startTimeOut;
	}

	public void setStartTimeOut(long startTimeOut)
	{
		if(startTimeOut>0)this.startTimeOut = startTimeOut;
	}

	
	public long getUpdateTimeOut() {
		return updateTimeOut;
	}
	public void setUpdateTimeOut(long updateTimeOut) {
	    if(updateTimeOut>0)this.updateTimeOut = updateTimeOut;
		
	}
    /**
     * Returns the internal array, so changes to it show up in what save writes.
     */
    public double[] meterFactors(){return meterFactor;}

	@Override
	public void ringReceived() {
		
		
	}
	
	
	
	/**
	 * Creates the data folder under the work path (one level) when it is missing, and returns the
	 * path <work>/data/<year>_<name>.zip without creating the file.
	 */
	public File getRawDataFile()
    {
        File file  = null;
        file = new File(Toolbox.getWorkPath() + File.separator+"data");
        if(!file.exists())file.mkdir();
        file = new File(Toolbox.getWorkPath() + File.separator+"data"+File.separator+
        Toolbox.getCurrentTimeString("yyyy_")+this.getName()+".zip");
        
        return file;
    }
    /**
     * Decodes one period response. Bytes 7 up to length minus 2 form the block, so a 59-byte
     * response yields 50 bytes; a response shorter than 9 bytes makes the array size negative and
     * throws. OK rows in (from, till] get the same factor and rounding as initData and are
     * appended unsorted to both lists, then listeners get CHANGE_ADD_LP.
     */
    public void initPeriodData(long from, long till,  MSL2Para para) 
    {
        mslLastDataList = new ArrayList <DataRow> ();
        DataRow row = null;
        byte[] data = para.getData();
        byte[] b    = new byte[data.length-9];                
        System.arraycopy(data, 7, b, 0, data.length-9);
        double [] factor = getMSL2Config().getChannelFactor();
        int channelCount = getMSL2Config().getChannelCount();
        
        
        MSL2PeriodBlock block = new  MSL2PeriodBlock(b, this, channelCount);
        for(MSL2Data d: block.mslData())
        {

            if(d.isOK()&&
                d.getTime()>from &&
            	d.getTime()<=till)
            {

                row  = new DataRow(d.getTime(), channelCount);
                
                for(int i=0;i<channelCount;i++)
                {
                    row.setRow(i,0,round(d.getChannelValue(i)/factor[i]));
                }
                // Writes to the field directly, so mslDataList must already exist, for example
                // after msl2Data() or readLP.
                mslDataList.add(row);
		  mslLastDataList.add(row);
            }
        }
        
        dataChanged(this, CHANGE_ADD_LP);
    }   
    /**
     * Rounds half up to three decimals: 1.23456 becomes 1234.56 times 1000, rounds to 1235 and
     * gives 1.235.
     */
    public static synchronized double round(double v)
	{
	  double ret = Math.round(v * 1000d) / 1000d;
	  return ret;
	}
    
    public ArrayList <MSL2EventData> mslEventData()
    {
        return mslEventDataList;
    }
    public ArrayList <MSL2EventData> lastMSLEventData()
    {
        if(lastMSLEventDataList==null)lastMSLEventDataList=new ArrayList <MSL2EventData>();
        return lastMSLEventDataList;
    }

    
    /**
     * Splits the payload between byte 7 and the last two bytes into 10-byte event records. Invalid
     * records are counted across the whole response, not in a row, and the fourth one stops the
     * loop and returns true; otherwise false is returned. A payload that is not a multiple of 10
     * makes the last copy throw.
     */
    public boolean initEventData(MSL2Para para)
    {
    	lastMSLEventDataList = new ArrayList <MSL2EventData>();
    	boolean ready = false;
        MSL2EventData row = null;
        byte[] data = para.getData();
        byte[] b    = new byte[data.length-9];
        byte [] d = new byte[10];
        System.arraycopy(data, 7, b, 0, data.length-9);
        int failedCount = 0;
        for(int i=0;i<b.length;i+=10)
        {
        	System.arraycopy(b, i, d, 0, 10);
        	row = new MSL2EventData(d);
            if(row.isOK())
            {
            	mslEventDataList.add(row);
            	lastMSLEventDataList.add(row);
            }
            else
            {
            	failedCount++;
            	if(failedCount>3)
            	{
            		ready = true;
            		break;
            	}
            }
        }
        // Both lists are re-sorted newest first after new events are appended.
        sortByTime(mslEventDataList);
        sortByTime(lastMSLEventDataList);
        dataChanged(this, CHANGE_ADD_EVENT);
        return ready;
    }
    /**
     * Sorts descending, comparing o2 with o1, so the newest event comes first, unlike
     * sortDataRowsByTime.
     */
    public static synchronized void  sortByTime(ArrayList <MSL2EventData> list)
    {
        Comparator<MSL2EventData> myComparator = new Comparator<MSL2EventData> ()
        {
            @Override
            public  int compare(MSL2EventData o1, MSL2EventData o2)
            {
                int result = 0;
                result  = o2.getTimeInt()-o1.getTimeInt();
                return result;
            }
        };
        Collections.sort(list,myComparator);
    }

/**
 * Returns null until initPeriodData has run once.
 */
public ArrayList <DataRow>  lastMslData()     { return mslLastDataList; }
    
    /**
     * Reads day, month, two year bytes, hour, minute and second from offsets 7 to 13. The year is
     * the value at offset 9 times 100 plus the value at offset 10. The time is always read as GMT,
     * unlike the period methods.
     */
    public void initTime(MSL2Para para)
    {
    	
    	char      year    = 0;
    	char      month   = 0;
    	char      day     = 0;
    	
    	char      hour    = 0;
    	char      minute  = 0;
    	char      second  = 0;
    	
		 	   
			day     = para.getByteAsChar(7);			
			month   = para.getByteAsChar(8);			
			year    = para.getByteAsChar(9);
			year = (char)((year*100) + para.getByteAsChar(10));    	
			hour    = para.getByteAsChar(11);
			minute  = para.getByteAsChar(12);
			second  = para.getByteAsChar(13);
			Calendar c = null;

	
			c = Toolbox.getGMTCalendar();
                        
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month-1);//! Januar == 0
			c.set(Calendar.DAY_OF_MONTH, day);
	
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			time = c.getTimeInMillis();
        dataChanged(this, CHANGE_TIME);
    }

	/**
	 * The tank number on the wire is 0-based, so 1 is added. The two limits and the current value
	 * at offsets 8, 12 and 16 are in tenths, so 1234 becomes 123.4. An existing tank entry is
	 * updated in place; otherwise a new one is added.
	 */
	public void initTank(MSL2Para para)
	{
		int tankNr   = para.getByteAsChar(7)+1;
		long l1       = para.getLong(8);
		long l2       = para.getLong(12);
		long cv      = para.getLong(16);  
        TankValue tv   = getTankValue(tankNr);
		double dl1     = (double)l1/ 10d;
		double dl2     = (double)l2/ 10d;
		double c     = (double)cv/ 10d;
		if(tv==null)
		{
		    tv = new TankValue(tankNr, dl1,dl2);
		    tv.setCurrentValue(c);
			addTankValue(tv);
		}
		else
		{			
		    tv.setLimes1(dl1);
		    tv.setLimes2(dl2);
		    tv.setCurrentValue(c);
		}
        dataChanged(this, CHANGE_TANK);
	}
    /**
     * Same byte layout as initTime, but the flag at offset 14 picks the zone: 0 means GMT, and any
     * other value means the JVM's default zone.
     */
    public void initFirstPeriod(MSL2Para para)
    {
    	
    	char      year    = 0;
    	char      month   = 0;
    	char      day     = 0;
    	
    	char      hour    = 0;
    	char      minute  = 0;
    	char      second  = 0;
    	
		 	   
			day     = para.getByteAsChar(7);			
			month   = para.getByteAsChar(8);			
			year    = para.getByteAsChar(9);
			year = (char)((year*100) + para.getByteAsChar(10));    	
			hour    = para.getByteAsChar(11);
			minute  = para.getByteAsChar(12);
			second  = para.getByteAsChar(13);
			Calendar c = null;

	 if(para.getByteAsChar(14)==0) c = Toolbox.getGMTCalendar();
	 else                 c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month-1);//! Januar == 0
			c.set(Calendar.DAY_OF_MONTH, day);
	
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			firstPeriod = c.getTimeInMillis();
        dataChanged(this, CHANGE_FIRSTPERIOD);
    }
    /**
     * Mirrors initFirstPeriod, including the zone flag at offset 14, but stores lastPeriod and
     * fires CHANGE_LASTPERIOD.
     */
    public void initLastPeriod(MSL2Para para)
    {
    	
    	char      year    = 0;
    	char      month   = 0;
    	char      day     = 0;
    	
    	char      hour    = 0;
    	char      minute  = 0;
    	char      second  = 0;
    	
		 	   
			day     = para.getByteAsChar(7);			
			month   = para.getByteAsChar(8);			
			year    = para.getByteAsChar(9);
			year = (char)((year*100) + para.getByteAsChar(10));    	
			hour    = para.getByteAsChar(11);
			minute  = para.getByteAsChar(12);
			second  = para.getByteAsChar(13);
			Calendar c = null;

	if(para.getByteAsChar(14)==0)c = Toolbox.getGMTCalendar();
	else                 c = Calendar.getInstance();
			
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month-1);//! Januar == 0
			c.set(Calendar.DAY_OF_MONTH, day);
	
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			lastPeriod = c.getTimeInMillis();

        dataChanged(this, CHANGE_LASTPERIOD);

    }
       

   /**
    * These setters store the caller's array reference, so later changes by the caller show
    * through.
    */
   public boolean[] getRelaisFlags(){ return relaisFlags;}
   public void      setRelaisFlags(boolean[] flags){ relaisFlags=flags;}
   public boolean[] getInputFlags(){ return inputFlags;}
   public void      setInputFlags(boolean[] flags){ inputFlags=flags;}
   public boolean[] getInputStateFlags(){ return inputStateFlags;}
   public void      setInputStateFlags(boolean[] flags){ inputStateFlags=flags;}
   public void      setLastPeriod(long time){lastPeriod = time;}
   public long      getLastPeriod(){return lastPeriod;}
   public void      setFirstPeriod(long time){firstPeriod = time;}
   public long      getFirstPeriod(){return firstPeriod;}
   
   public boolean[] getSynchronFlags(){ return synchronFlags;}
   public void      setSynchronFlags(boolean[] flags)
   { synchronFlags=flags;   }
   public int[]     getMeterCount(){ return meterCount;}
   public void      setMeterCount(int[] meterCount)
   { this.meterCount  = meterCount;}
   public int[]     getTemperature(){ return temperature;}
   public void      setTemperature(int[]  temperature){this.temperature=temperature;}
   
   /**
    * Trims the stored identifier itself, not just the returned value.
    */
   public String    getIdentifier()
   {
       if(identifier!=null){identifier = identifier.trim();}
       return identifier;
   }
   public void      setIdentifier(String ident)
   {identifier = ident;}
   
   public String    getSerialNr(){ return serialNr;}
   public void      setSerialNr(String serialNr)
   {this.serialNr  = serialNr;}
	/**
	 * Stops any running readers before the inherited close releases the port.
	 */
	@Override
	public void close(PortOwner portOwner) 
	{
		if(mslReader!=null) 
		{
			mslReader.stopIt();
		}
		if(mslPeriodReader!=null) 
		{
			mslPeriodReader.stopIt();
		}
		super.close(portOwner);
	}
	public ArrayList <ParaData> paraData()
	{
		if(paraDataList==null) paraDataList = new ArrayList <ParaData> ();
		return paraDataList;
	}
	
	/**
	 * Resets the list to 32 blank entries numbered 0 to 31.
	 */
	public void initDefaultParaData()
	{
		paraData().clear();
		for(int i=0;i<=31;i++)
		{
		    ParaData s = new ParaData(i,"","","","");
		    paraDataList.add(s);
		}
	}
        public void addParaData(ParaData paraData)
	{
            paraData().add(paraData);
	}
	
	/**
	 * Returns slots 0 to 3, creating any missing ones as input entries.
	 */
	public ArrayList <SMSDataInput> smsDataInput()
	{
		ArrayList <SMSDataInput> list = new ArrayList <SMSDataInput> ();
		for(int i=0;i<=3;i++)
		{
		   list.add(getSMSDataInput(i));
		}
		
		return list;
	}
	/**
	 * Returns slots 4 to 11, creating any missing ones as analog entries.
	 */
	public ArrayList <SMSDataAnalog> smsDataAnalog()
	{
		ArrayList <SMSDataAnalog> list = new ArrayList <SMSDataAnalog> ();
		for(int i=4;i<=11;i++)
		{
		   list.add(getSMSDataAnalog(i));
		}
		
		return list;
	}
	
	/**
	 * Lazily fills the slot. An index outside 0 to 14 throws, and a slot already holding another
	 * SMS type fails the cast; the getters below work the same way.
	 */
	public SMSDataAnalog getSMSDataAnalog(int index)
	{
			SMSDataAnalog sms = (SMSDataAnalog)smsDataArray[index];
			if(sms==null)
			{
				sms = new SMSDataAnalog(index);
                smsDataArray[index] = sms;
			}
		return sms;
	}
	
	public SMSDataInput getSMSDataInput(int index)
	{
			SMSDataInput sms = (SMSDataInput)smsDataArray[index];
			if(sms==null)
			{
				sms = new SMSDataInput(index);
                smsDataArray[index] = sms;
			}
		return sms;
	}
    public SMSDataNet getSMSDataNet(int index)
	{
			SMSDataNet sms = (SMSDataNet)smsDataArray[index];
			if(sms==null)
			{
				sms = new SMSDataNet(index);
                smsDataArray[index] = sms;
			}
		return sms;
	}
    public SMSDataWartung getSMSDataWartung(int index)
	{
			SMSDataWartung sms = (SMSDataWartung)smsDataArray[index];
			if(sms==null)
			{
				sms = new SMSDataWartung(index);
                smsDataArray[index] = sms;
			}
		return sms;
	}
/**
 * Empties every slot, so the next getter call creates fresh objects.
 */
public void reloadSMSData()
{
    for(int i=0;i<smsDataArray.length;i++)
    {
        smsDataArray[i] = null;
    }
}
    public SMSDataState getSMSDataState(int index)
	{
			SMSDataState sms = (SMSDataState)smsDataArray[index];
			if(sms==null)
			{
				sms = new SMSDataState(index);
                smsDataArray[index] = sms;
			}
		return sms;
	}
    /**
     * Fixed slot 12, created on first use.
     */
    public SMSDataNet getSMSDataNet()
	{
        SMSDataNet sms = null;
		if(smsDataArray[12]!=null)
        {
            sms = (SMSDataNet)smsDataArray[12];
        }
        else
        {
            sms = new SMSDataNet(12);
            smsDataArray[12] = sms;
        }
		return sms;
	}
    /**
     * Fixed slot 13, created on first use.
     */
    public SMSDataWartung getSMSDataWartung()
	{
        SMSDataWartung sms = null;
		if(smsDataArray[13]!=null)
        {
            sms = (SMSDataWartung)smsDataArray[13];
        }
        else
        {
            sms = new SMSDataWartung(13);
            smsDataArray[13] = sms;
        }
		return sms;
	}
    
	public String[] telephone()
	{
		if(telephone==null) telephone = new String[4];
		return telephone;
	}
	/**
	 * Replaces the numbers with a new four-slot array; a shorter list leaves the remaining slots
	 * null, and more than four entries throws.
	 */
	public void initTelephone(String[] list)
	{
		
		telephone = new String[4];
			 for(int i=0;i<list.length;i++)
		     {
			telephone[i] = list[i];
		     }
	}
   public ArrayList <TankValue> tankValues()
  	{
  		if(tankValueList==null) tankValueList = new ArrayList <TankValue> ();
  		return tankValueList;
  	}
	/**
	 * Ignores a tank number that is already present, so the first entry for a number is kept.
	 */
	public void addTankValue(TankValue tankValue)
	{
		if(getTankValue(tankValue.getTankNr())==null) 
		{
			tankValues().add(tankValue);
		}
	  
	}
	
    /**
     * Linear search by tank number; returns null when the number is absent.
     */
    public TankValue getTankValue(int tankNr)
    {
    	TankValue ret = null;
    	for(TankValue t:tankValues())
    	{
    		if(t.getTankNr()==tankNr)
    		{
    			ret = t;
    			break;
    		}
    	}
    	return ret;
    }
    
    
    
    /**
     * While no list is set, each call returns a new empty list that is not stored, so anything
     * added to it is lost.
     */
    public ArrayList <AnalogValue> analogValues()
    {
        if(analogValueList == null)
        {
           return new  ArrayList <AnalogValue> (); 
        }
        return analogValueList;
    }

    public void setAnalogValueList(ArrayList<AnalogValue> analogValueList) 
    {
        this.analogValueList = analogValueList;
    }

    public MSL2Config getMSL2Config() 
    {
        if(msl2Config==null)msl2Config = new MSL2Config(this);
        return msl2Config;
    }

    public void setMSL2Config(MSL2Config msl2Config) 
    {
        this.msl2Config = msl2Config;
    }
    
	public MSL2SMSTelephone getMSL2SMSTelephone() 
    {
        if(msl2SMSTelephone==null)msl2SMSTelephone = new MSL2SMSTelephone();
        return msl2SMSTelephone;
    }

	public void setMSL2SMSTelephone(MSL2SMSTelephone msl2SMSTelephone) 
    {
        this.msl2SMSTelephone = msl2SMSTelephone;
    }
    public ArrayList <CMBusDefinition>  mBusDefinitions()
    {
        if(mBusDefinitionList==null)mBusDefinitionList = new ArrayList <CMBusDefinition> ();
        return mBusDefinitionList;
    }
    public char getModemType() {
        return modemType;
    }
    public void setModemType(char type) {
        modemType = type;
    }
    /**
     * The index must be 0 to 7; a null entry clears the slot.
     */
    public void setMBusConfig(int index, MBusConfig mBusConfig)
    {
            this.mBusConfigArray[index] = mBusConfig;
    }
    public MBusConfig getMBusConfig(int index)
    { 
    		
    		return mBusConfigArray[index];
    }
    public MBusConfig [] mBusConfig()
    {
    		return mBusConfigArray;
    }
    
    
    /**
     * Numbers channels from 1 in a fixed order: logged digital inputs, then logged analog
     * channels, then M-Bus slots with baud above zero. For example, inputs 0 and 2, analog 1 and
     * M-Bus slot 3 give channel 1 "Digital 1", channel 2 "Digital 3", channel 3 "Analog 2 [unit]"
     * and channel 4 from slot 3. Each is created with 900 and false, and M-Bus channels then get
     * their own period.
     */
    public ArrayList<ChannelDesc> channelDesciptions()
	{
		ArrayList<ChannelDesc> list = new ArrayList<ChannelDesc>();
		ChannelDesc				   channelDesc = null;
		int							   channelNr = 0;
		
		for(int i=0;i<4;i++)
		{
			if(this.getMSL2Config().getInputLog(i))
			{
				channelNr++;
				channelDesc = new ChannelDesc(channelNr, 900, false);
				channelDesc.setName("Digital "+(i+1));
				list.add(channelDesc);

			}
		}
		String unit = null;
		
		for(int i=0;i<8;i++)
		{
			 if (this.getMSL2Config().getAnalogLog(i))
			  {
			     channelNr++;
			     channelDesc = new ChannelDesc(channelNr, 900, false);
			      unit = AnalogValue.getUnit(this.getMSL2Config().getAnalogType(i));
				  channelDesc.setUnit(unit);
				   channelDesc.setName("Analog "+(i+1)+" ["+unit+"]");
				   list.add(channelDesc);
			 }
		}
		
                int mBusIndex = 0;
                MBusConfig mbusConfig = null;
                for(mBusIndex = 0; mBusIndex  <8 ; mBusIndex  ++)
                {
                    mbusConfig  = mBusConfigArray[mBusIndex ];
                    if(mbusConfig!=null && mbusConfig.getBaud()>0)
                    {
                        channelNr++;
                        channelDesc = new ChannelDesc(channelNr, 900, false);
                        channelDesc.setPeriod(mbusConfig.getMBusType().getPeriod());
                        channelDesc.setMediumType(mbusConfig.getMBusRow().getValueType());
                        channelDesc.setName(mbusConfig.getMBusRow().getName());
                        channelDesc.setMBusIndex(mBusIndex);
                        channelDesc.setMBus(true);
                        list.add(channelDesc);
                    }
                }
		
		return list;
	}


}
