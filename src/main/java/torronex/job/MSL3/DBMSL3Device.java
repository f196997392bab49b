/*
 * Mirrors an MSL3 device's channel configuration into database records through the inherited
 * device, dbDevice and factory fields. initDBDevice writes the device's identity and period and
 * stores it, then calls checkChannel. checkChannel walks the configured channels and creates a
 * database channel for each channel number not yet present; for a channel that already exists it
 * renames it and updates its address and meter fields instead. For channels backed by an M-Bus
 * meter, checkMBus finds or creates the M-Bus device record by serial number and links it to the
 * channel. getMediumAndFactor derives medium, scaling factor and meter type from the channel type,
 * or from the M-Bus VIF/VIFE decoded by MBusParser.
 */
package torronex.job.MSL3;

import torronex.Device.Common.MBus.FactorAndUnit;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL3.MSL3AnalogChannel;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3ChannelConfig;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelMBusRel;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

import java.util.Calendar;

public class DBMSL3Device extends DBDevice
{
	/**
	 * Taking only an MSL3Device here is what the casts to MSL3Device in getMSL3Device and
	 * checkChannel rely on.
	 */
	public DBMSL3Device(MSL3Device device,DBFactory factory)
	{
		super(device,factory);
	}
	public MSL3Device getMSL3Device()
	{
		return (MSL3Device)device;
	}
	/**
	 * Uses the device name as name, short name and source name, and the numeric device ID as a
	 * string source ID; the record is stored before checkChannel runs.
	 */
	public void initDBDevice() throws Exception
	{
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID(""+device.getDeviceID());
		dbDevice.setType(25);
		dbDevice.setDescription("MSL3-Automatisch erzeugt");
		// The configured period is in minutes and the record takes seconds, e.g. 15 becomes 900.
		dbDevice.setPeriod(getMSL3Device().getChannelConfig().getPeriod()*60);
		dbDevice.store();
		checkChannel();
	}
	/**
	 * Syncs every configured channel into dbDevice, keyed by channel number: missing channels are
	 * created in full, existing ones only get name, address, meter name and M-Bus link updates.
	 */
	public void checkChannel() throws Exception
	{
		MSL3ChannelConfig config = ((MSL3Device)device).getChannelConfig();
		Channel channel = null;
		
		// Converts minutes to seconds and falls back to 900 s when the result is not an accepted
		// period, e.g. a 10-minute setting gives 600, which isValidPeriod rejects, so 900 is used.
		int period = config.getPeriod()*60;
		if(!isValidPeriod(period))
		{
			period = 15*60;
		}
		for (MSL3Channel msl3ChannelConfig : config.channels())
        {
			// A null result means no database channel exists yet for this number, which selects
			// the creation branch.
			channel = dbDevice.getChannel(msl3ChannelConfig.getChannelNr());
            if (channel == null)
            {
            	channel = dbDevice.createChannel();
            	//Device
            	channel.setChannelNr(msl3ChannelConfig.getChannelNr());
				channel.setFactor(1.0); 
				// The validated period is passed so that rate and power units can be scaled by
				// period/3600.
				MediumAndFactor mediumAndFactor = getMediumAndFactor(period,msl3ChannelConfig);
				channel.setMedium(mediumAndFactor.getMedium());
				String myChannelName = msl3ChannelConfig.getChannelName();
				
            	channel.setName(myChannelName);
            	channel.setFactor(mediumAndFactor.getFactor());
            	channel.setType(mediumAndFactor.getMeterType());

            	//MBus
            	if(msl3ChannelConfig.getMsl3MBusChannel()!=null)
            	{
            		MSL3MBusChannel msl3MBusChannel = msl3ChannelConfig.getMsl3MBusChannel();
            		channel.setMeterName(""+msl3MBusChannel.getMSL3MBusDevice().getSerialNr());
            		channel.setChannelAddress(msl3MBusChannel.getMSL3MBusDevice().getAddress()+"");

            	}
            	channel.setPeriod(period);
            	
            	// The description is chosen by type code; a type other than these four leaves the
            	// description unset. For type 77, the M-Bus device index is shown one-based, e.g.
            	// index 0 at position 3 gives "[1/3]".
            	if (msl3ChannelConfig.getType()==65)
                {
            		channel.setDescription("Analog "+msl3ChannelConfig.getPos()+" :"+msl3ChannelConfig.getChannelName());
                }
            	else if 	(msl3ChannelConfig.getType()==69)
                {
            		channel.setDescription("Digital "+msl3ChannelConfig.getPos()+" :"+msl3ChannelConfig.getChannelName());
                }
            	else if 	(msl3ChannelConfig.getType()==77)
                {
            		channel.setDescription("MBus: "+msl3ChannelConfig.getChannelName()+" ["+(msl3ChannelConfig.getMBusDeviceIndex()+1)+"/"+msl3ChannelConfig.getPos()+"]");
                }
            	else if 	(msl3ChannelConfig.getType()==66)
                {
            		channel.setDescription("Modbus ["+msl3ChannelConfig.getPos()+"] :"+msl3ChannelConfig.getChannelName());
                }

            	// The channel is stored before checkMBus, which adds an M-Bus relation to this
            	// channel.
            	channel.store();
            	if(msl3ChannelConfig.getMsl3MBusChannel()!=null)
            	{
            		MSL3MBusChannel msl3MBusChannel = msl3ChannelConfig.getMsl3MBusChannel();
            		checkMBus(channel, msl3MBusChannel);
            	}
        		
            }
            else
            {
            	// Two candidate names are kept: the configured name as is, and for types 77 and 66
            	// only the text after its last "/", trimmed. For example "Meter 1 / Flow" yields
            	// "Flow", while a slash at index 0 or 1 leaves the name unchanged.
            	String myChannelName = msl3ChannelConfig.getChannelName();
            	String myOrgChannelName = msl3ChannelConfig.getChannelName();
            	if (msl3ChannelConfig.getType()== 77|| msl3ChannelConfig.getType() == 66)
				{
            		int pos = myChannelName.lastIndexOf("/");
            		if (pos>1)
            		{
            			myChannelName = myChannelName.substring(pos+1).trim();
            		}
				}
            	//rename
            	if(device.syncChannel() && (channel.getName()==null  ||(!channel.getName().equals(myChannelName) && !channel.getName().equals(myOrgChannelName))))	//die Namen sollen "synchronisiert" werden
            	{	
        			if (checkNameOK(channel, myChannelName))
        			{
        				channel.setName(myChannelName);
        				channel.store();
        			}
            	}
            	else
            	{
            	//d.h. der Kanal wurde vorher zu "irgendwas" umbenannt, jetzt erhält er aber wieder einem Namen (zB M1_1)
            		if (channel.getName()!=null && channel.getName().startsWith("M") && channel.getName().indexOf("_")>1 )
            		{
            			if(msl3ChannelConfig.getChannelName()!=null && msl3ChannelConfig.getChannelName().length()>0 && !channel.getName().equals(msl3ChannelConfig.getChannelName()))
            			{
            				channel.setName(msl3ChannelConfig.getChannelName());
            				channel.store();
            			}
            		}
            	}
            	///Geänderte Addresse
            	if (msl3ChannelConfig.getMsl3MBusChannel()!=null && 
            		!channel.getChannelAddress().equals(""+msl3ChannelConfig.getMsl3MBusChannel().getMSL3MBusDevice().getAddress()))
            	{
            		channel.setChannelAddress(msl3ChannelConfig.getMsl3MBusChannel().getMSL3MBusDevice().getAddress()+"");
            		channel.store();
            	}
            	/////MBusDevice
            	if (msl3ChannelConfig.getMsl3MBusChannel()!=null && ( channel.getMeterName()==null || channel.getMeterName().equals("")))
            	{
            		channel.setMeterName(""+msl3ChannelConfig.getMsl3MBusChannel().getMSL3MBusDevice().getSerialNr());
            		channel.store();
            		checkMBus(channel, msl3ChannelConfig.getMsl3MBusChannel());
            	}
            	else
            	{
            		if (msl3ChannelConfig.getMsl3MBusChannel()!=null )
            			checkMBus(channel, msl3ChannelConfig.getMsl3MBusChannel());
            	}
            }
        }
	}
	/**
	 * Returns false when another channel of the same device, that is one with a different channel
	 * number, already has exactly this name. For example, renaming channel 3 to "Flow" fails if
	 * channel 5 is named "Flow". An exception while listing the channels is printed, and the
	 * result found so far is returned, which is true unless a clash was already seen.
	 */
	public boolean checkNameOK(Channel channel, String channelName)
	{
		boolean ret = true;
		try
		{
			for (Channel c : channel.getDevice().channels())
			{
				if (c.getChannelNr()==channel.getChannelNr())
					continue;
				if (c.getName()!=null && c.getName().equals(channelName))
				{
					ret = false;
					break;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Accepts only 60, 120, 300, 900, 1800, 3600, 14400, 28800 and 86400 seconds; zero and
	 * negative values are rejected.
	 */
	public boolean isValidPeriod(int period)
	{
		boolean ret = false;
		if(period >0)
		{
			if(period == 24*60*60||period == 15*60||period == 8*60*60||period == 5*60||period == 60||period == 4*60*60||period == 30*60||period == 60*60||period == 2*60)
			{
				ret = true;
			}
		}
		return ret; 
	}
	/**
	 * Ensures an M-Bus device record exists for the meter's serial number, that this channel is
	 * related to it, and that its stored address matches the configuration.
	 */
	public void checkMBus(Channel channel, MSL3MBusChannel msl3MBusChannel) throws Exception
	{
		MSL3MBusDevice msl3MBusDevice =  msl3MBusChannel.getMSL3MBusDevice();
		
		//Suche zunächst, ob es das MBusdevice schon gibt
		MBusDevice mBusDevice = dbDevice.getMBusBySerial(msl3MBusDevice.getSerialNr());
		// A record is created only when none exists and the serial is positive. With a serial of
		// zero or less and no record, mBusDevice stays null and nothing else happens.
		if(mBusDevice == null&&msl3MBusDevice.getSerialNr()>0)
		{//noch nicht vorhanden
			mBusDevice = dbDevice.createMBusDevice(msl3MBusDevice.getRechenwerksNr());
			mBusDevice.setName(msl3MBusDevice.getName());
			mBusDevice.setDescription("");
			mBusDevice.setSerialNr(msl3MBusDevice.getSerialNr()+"");
			mBusDevice.setCounterNr(msl3MBusDevice.getRechenwerksNr());
			mBusDevice.setManufactor(msl3MBusDevice.getManufactor());
			mBusDevice.setAddress(""+msl3MBusDevice.getAddress());
			mBusDevice.setCreationTime(System.currentTimeMillis());
			mBusDevice.store();
		}
		if (mBusDevice!=null)
		{
			boolean ok = false;
			// Scans the channel's existing relations so that the same M-Bus device is not linked
			// twice.
			for(ChannelMBusRel channelMBusRel: channel.channelMBusRels())
			{
				if (channelMBusRel.getMBusDevice().equals(mBusDevice))
				{
					ok = true;
					break;
				}
			}
			if (!ok)
			{//MBus wurde nicht gefunden
				
				
				///RELATION mBus
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				c.set(Calendar.MILLISECOND, 0);
				c.set(Calendar.SECOND, 0);
				long validFrom = c.getTimeInMillis();
				if (channel.channelMBusRels().size()==0)
				{
					c.set(Calendar.MONTH, Calendar.JANUARY);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.DATE, 1);//Auf den Ersten
					c.add(Calendar.YEAR, -2);
					validFrom =c.getTimeInMillis();
				}
				
				ChannelMBusRel rel = channel.createChannelMBusRel(mBusDevice);
				rel.setName(mBusDevice.getName());
				rel.setDescription("");
				rel.setValidFrom(validFrom);
		        rel.setPosition(-1);
		        rel.store();
			}
			// Returns early when the stored address already equals the configured one; otherwise
			// copies the configured address as a string and stores the record.
			if (mBusDevice.getAddress()!=null &&mBusDevice.getAddress().equals(msl3MBusDevice.getAddress()))
				return;
			mBusDevice.setAddress(msl3MBusDevice.getAddress()+"");
			mBusDevice.store();
		}
	}
	/**
	 * powerFactor is the period in hours, e.g. 900 s gives 0.25, and stays 1 when period is zero
	 * or less. meterType starts at 1 and is set to 0 for analog channels and for instantaneous
	 * units such as temperature, power and flow rates. Types 69 and 66 map to medium 1, type 65
	 * goes by the analog unit, and any other type takes the M-Bus branch.
	 */
	public MediumAndFactor getMediumAndFactor(int period,MSL3Channel msl3Channel) throws Exception
	{
        double powerFactor = 1;
        if(period>0)
        {
        	powerFactor = ((double)period)/3600;
        }
        Medium medium = null;
        int meterType = 1;
        double factor = 1;
        int type = msl3Channel.getType();
        if (type == 69)
        {
            medium = Medium.get(factory, 1);
        }
        else if (type == 65)
        {
            // The unit comes from the device's analog channel with the same number and is compared
            // case-insensitively. With no such channel the medium is 4; with a missing or
            // unmatched unit it is 7.
            MSL3AnalogChannel c = getMSL3Device().getAnalogChannel(msl3Channel.getChannelNr());
            meterType = 0;
            if (c!=null)
            {
            	if (c.getUnit()!=null)
            	{
		            if (c.getUnit().equalsIgnoreCase("°C"))
		            {
		            	medium = Medium.get(factory, 4);
		            }
		            else if (c.getUnit().equalsIgnoreCase("%"))
		            {
		            	medium = Medium.get(factory, 7);
		            }
		            else if (c.getUnit().equalsIgnoreCase("V"))
		            {
		            	medium = Medium.get(factory, 9);
		            }
		            else if (c.getUnit().equalsIgnoreCase("V"))
		            {
		            	medium = Medium.get(factory, 9);
		            }
		            else if (c.getUnit().equalsIgnoreCase("mA"))
		            {
		            	medium = Medium.get(factory, 10);
		            }
		            else
		            {
		            	medium = Medium.get(factory, 7);
		        	}
            	}
            	else
            	{
            		medium = Medium.get(factory, 7);
            	}
            }
            else
            {
            	medium = Medium.get(factory, 4);
            }
        }
        else if 	(type==66  )
        {
        	medium = Medium.get(factory, 1);
        }
        else// MBus
        {
        	// The parser turns VIF and VIFE into a factor and a unit string.
        	int vif = msl3Channel.getVif();
        	int vife = msl3Channel.getVife();
    		  MBusParser parser = MBusParser.getDefault();
    		FactorAndUnit factorAndUnit = parser.calcVarFactorAndUnit(vif,vife);
    		  
    		factor = factorAndUnit.Factor;
    		if (factor <= 0){
    			factor = 1;}
    		factor = 1;
    		// Two VIF values pick the medium directly, before the unit is looked at; all other
    		// VIFs are classified by the parser's unit string.
    		if (vif ==0x6D)
            {
                medium = Medium.get(factory,13);
            }
    		else if (vif ==0x78)
            {
                medium = Medium.get(factory,7);
            }
            else 
            {
            	if ((factorAndUnit.Unit.equalsIgnoreCase("°C"))||(factorAndUnit.Unit.equalsIgnoreCase("k")||(factorAndUnit.Unit.equalsIgnoreCase("mk"))))
            	{
            		medium = Medium.get(factory, 4);
            		meterType = 0;
            	}
            	else if((factorAndUnit.Unit.equalsIgnoreCase("mW"))||(factorAndUnit.Unit.equalsIgnoreCase("W")) )
            	{
            		medium = Medium.get(factory, 1);
            		meterType = 0;
            		factor = factor *powerFactor;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("kW"))
            	{//elektrische Leistung
            		medium = Medium.get(factory, 1);
            		meterType = 0;
            		factor = factor *powerFactor;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("m^3"))
            	{
            		medium = Medium.get(factory, 2);
            	}	
            	else if (factorAndUnit.Unit.equalsIgnoreCase("m^3/h"))
            	{
            		medium = Medium.get(factory, 2);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("m^3/min"))
            	{
            		medium = Medium.get(factory, 2);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("l"))
            	{
            		medium = Medium.get(factory, 3);
            	}	
            	else if (factorAndUnit.Unit.equalsIgnoreCase("ml"))
            	{
            		medium = Medium.get(factory, 3);
            	}	
            	else if (factorAndUnit.Unit.equalsIgnoreCase("l/h"))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("ml/h"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("ml/h")))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("ml/min"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("ml/min")))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("l/min"))||
    					(factorAndUnit.Unit.equalsIgnoreCase("l/min")))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0;
            		factor = factor *powerFactor;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("mbar"))||(factorAndUnit.Unit.equalsIgnoreCase("bar")))
            	{//Druck
            		medium = Medium.get(factory, 14);
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("s")))
            	{//Zeit
            		medium = Medium.get(factory, 13);
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("s"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("min"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("h"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("d"))
				)
            	{//Zeit
            		medium = Medium.get(factory, 13);
            	}
            	else
            	{
            		// Any unit not matched above falls back to medium 1 with meterType left at 1.
            		medium = Medium.get(factory, 1);
	    		}
			}
        }
        // Returns medium, factor and meter type together; checkChannel reads all three when
        // creating a channel.
        return new MediumAndFactor(medium,factor,meterType);
	}

	/**
	 * Classifies channels the same way as getMediumAndFactor, but also folds unit conversions into
	 * the factor for the M-Bus units.
	 */
	public MediumAndFactor TestgetMediumAndFactor(int period,MSL3Channel msl3Channel) throws Exception
	{
        double powerFactor = 1;
        if(period>0)
        {
        	powerFactor = ((double)period)/3600;
        }
        Medium medium = null;
        int meterType = 1;
        double factor = 1;
        int type = msl3Channel.getType();
        if (type == 69)
        {
        	medium = Medium.get(factory, 1);

        }
        else if (type == 65)
        {
            MSL3AnalogChannel c = getMSL3Device().getAnalogChannel(msl3Channel.getChannelNr());
            meterType = 0;
            if (c!=null)
            {
            	if (c.getUnit()!=null)
            	{
		            if (c.getUnit().equalsIgnoreCase("°C"))
		            {
		            	medium = Medium.get(factory, 4);
		            }
		            else if (c.getUnit().equalsIgnoreCase("%"))
		            {
		            	medium = Medium.get(factory, 7);
		            }
		            else if (c.getUnit().equalsIgnoreCase("V"))
		            {
		            	medium = Medium.get(factory, 9);
		            }
		            else if (c.getUnit().equalsIgnoreCase("V"))
		            {
		            	medium = Medium.get(factory, 9);
		            }
		            else if (c.getUnit().equalsIgnoreCase("mA"))
		            {
		            	medium = Medium.get(factory, 10);
		            }
		            else
		            {
		            	medium = Medium.get(factory, 7);
		        	}
            	}
            	else
            	{
            		medium = Medium.get(factory, 7);
            	}
            }
            else
            {
            	medium = Medium.get(factory, 4);
            }
        }
        else if 	(type==66  )
        {
        	medium = Medium.get(factory, 1);
        }
        else// MBus
        {
        	int vif = msl3Channel.getVif();
        	int vife = msl3Channel.getVife();
    		  MBusParser parser = MBusParser.getDefault();
    		FactorAndUnit factorAndUnit = parser.calcVarFactorAndUnit(vif,vife);
    		  
    		factor = factorAndUnit.Factor;
    		if (factor <= 0){
    			factor = 1;}
    		factor = 1;
    		if (vif ==0x6D)
            {
                medium = Medium.get(factory,13);
            }
    		else if (vif ==0x78)
            {
                medium = Medium.get(factory,7);
            }
            else 
            {
            	if ((factorAndUnit.Unit.equalsIgnoreCase("°C"))||(factorAndUnit.Unit.equalsIgnoreCase("k")||(factorAndUnit.Unit.equalsIgnoreCase("mk"))))
            	{
            		medium = Medium.get(factory, 4);
            		meterType = 0;
            	}
            	else if(factorAndUnit.Unit.equalsIgnoreCase("mW") )
            	{
            		medium = Medium.get(factory, 1);
            		meterType = 0;
            		// mW scales by 1e-6 and W by 1e-3 on top of powerFactor, e.g. W with a 900 s
            		// period gives 0.25 × 0.001 = 0.00025.
            		factor = factor *powerFactor*1e-6;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("W"))
            	{//elektrische Leistung
            		medium = Medium.get(factory, 1);
            		meterType = 0;
            		factor = factor *powerFactor*1e-3;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("kW"))
            	{//elektrische Leistung
            		medium = Medium.get(factory, 1);
            		meterType = 0;
            		factor = factor *powerFactor;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("m^3"))
            	{
            		medium = Medium.get(factory, 2);
            	}	
            	else if (factorAndUnit.Unit.equalsIgnoreCase("m^3/h"))
            	{
            		medium = Medium.get(factory, 2);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("m^3/min"))
            	{
            		medium = Medium.get(factory, 2);
            		meterType = 0; 
            		// Per-minute rates are multiplied by 60, e.g. m^3/min with a 900 s period
            		// gives 0.25 × 60 = 15.
            		factor = factor *powerFactor*60;
            	}
            	else if (factorAndUnit.Unit.equalsIgnoreCase("l"))
            	{
            		medium = Medium.get(factory, 3);
            	}	
            	else if (factorAndUnit.Unit.equalsIgnoreCase("ml"))
            	{
            		medium = Medium.get(factory, 3);
            		// Millilitre totals are scaled by 0.001, with no period factor.
            		factor = factor *0.001;
            	}	
            	else if (factorAndUnit.Unit.equalsIgnoreCase("l/h"))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0; 
            		factor = factor *powerFactor;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("ml/h"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("ml/h")))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0; 
            		factor = factor *powerFactor*0.001;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("ml/min"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("ml/min")))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0; 
            		// ml/min combines the period, millilitre and per-minute factors, e.g. 0.25 ×
            		// 0.001 × 60 = 0.015 for a 900 s period.
            		factor = factor *powerFactor*0.001*60;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("l/min"))||
    					(factorAndUnit.Unit.equalsIgnoreCase("l/min")))
            	{
            		medium = Medium.get(factory, 3);
            		meterType = 0;
            		factor = factor *powerFactor*60;
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("mbar"))||(factorAndUnit.Unit.equalsIgnoreCase("bar")))
            	{//Druck
            		medium = Medium.get(factory, 14);
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("s")))
            	{//Zeit
            		medium = Medium.get(factory, 13);
            	}
            	else if ((factorAndUnit.Unit.equalsIgnoreCase("s"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("min"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("h"))||
            			(factorAndUnit.Unit.equalsIgnoreCase("d"))
				)
            	{//Zeit
            		medium = Medium.get(factory, 13);
            	}
            	else
            	{
            		medium = Medium.get(factory, 1);
	    		}
			}
        }
        return new MediumAndFactor(medium,factor,meterType);
	}
	
	/**
	 * Returns a medium ID from VIF/VIFE alone: two VIF-0xFD pairs and five single VIF values have
	 * fixed results, and anything else returns 1. The parser's unit and factor are printed to
	 * standard output on every call.
	 */
	public int getMediumType(int vif, int vife)
	{
		int ret = 1;
		MBusParser parser = MBusParser.getDefault();
		FactorAndUnit factorAndUnit = parser.calcVarFactorAndUnit(vif,vife);
		System.out.println("u:"+factorAndUnit.Unit+" "+factorAndUnit.Factor);
		
		if (vif ==0xFD && vife ==0x47)//Voltage
        {
            ret = 9;
        }
		else if (vif ==0xFD && vife ==0x59)//current
        {
            ret = 10;
        }
		else if (vif == 0x5A)//Temp1
		{
			ret = 4;
		}
		else if (vif == 0x5E)//Temp2
		{
			ret = 4;
		}
		else if (vif == 0x61)//Temp3
		{
			ret = 4;
		}
		else if (vif ==0x78)
        {
            ret = 12;
        }
		else if (vif ==0x6D)
        {
            ret = 13;
        }
		else
		{
			int unit = (vif & 0xFC)>>2;
		}
		return ret;
	}
}
