package torronex.Device.MSL3;

import torronex.Device.ModBus.ModbusDataType;
import torronex.Tools.MyTokenizer;

import java.util.ArrayList;

/**
 * Modbus device of an MSL3 configuration with its channel list. init reads it from the text form
 * described at init, and getDevicePara writes it back in that form.
 */
public class MSL3ModbusDevice {

	String name = null;
	/**
	 * Adresse auf dem Modbus-Bus als MODSlave (Adresse MODSlave)
	 */
	int address = 0;

	/**
	 * Startadresse der Register in der Gerätedaseinheit (Adresse Start)
	 */
	int startAddress = 0;
	
	/**
	 * abzufragende anzahl Register in einem Telegram(L)
	 */
	int blockLength = 0;

	/**
	 * Abfragezeit für Blöcke (alle x Sekunden) T
	 */
	int period = 0;

	/**
	 * Laufende Nummer des Device in der Liste
	 */
	int index = 0;
	
	String manufactor = null;

	MSL3ModbusConfig config = null;

	ArrayList<MSL3ModbusChannel> modbusChannel = new ArrayList<MSL3ModbusChannel>();
	
	String initPara = null;
	
	MSL3Device msl3Device = null;
	
	
	ModbusData modbusData = null;
	
	
	public MSL3ModbusDevice(MSL3ModbusConfig config, String initPara)
	{
		this.config = config;
		msl3Device = config.getMSL3Device();
		this.initPara = initPara;
		init();
	}
	
	/**
	 * Leaves initPara null and the channel list empty. Channels are then added with
	 * createMSL3ModbusChannel.
	 */
	public MSL3ModbusDevice(MSL3ModbusConfig config)
	{
		this.config = config;
		msl3Device = config.getMSL3Device();
	}

	
	
	/**
	 * @return the blockLength
	 */
	public int getBlockLength() {
		return blockLength;
	}

	/**
	 * @param blockLength the blockLenght to set
	 */
	public void setBlockLenght(int blockLength) {
		this.blockLength = blockLength;
	}

	public MSL3Device getMSL3Device() {
		return msl3Device;
	}

	/**
	 * Liste von Modbuskanälen
	 * 
	 * <ChList para>;<Channel1 para>; .. <ChannelN para>
	 * 
	 * wobei
	 * 
	 * <ChList para> folgende Form hat: <Name#><Idx#><Adresse#><Length#><Period#><Startaddress>
	 * 
	 * und
	 * 
	 * <ChannelN para> folgende Form hat: <Name#><Address#><StartBit#><Bitlength#><Divider#><DefValue<>
	 * 
	 * Bei <DefValue> muss auf das Format des Channel geachtet werden z.B. HEX-Zahlen haben führende 0x.
	 */
	public void init()
	{
		
		MSL3ModbusChannel channel = null;
		String devicePara = null; 
		String channelPara = null;

		
		// Token 0 is the device part and every further token is one channel. Null or empty tokens,
		// such as the one after a trailing ";", are skipped.
		MyTokenizer t = new MyTokenizer(initPara, ";");
		devicePara = t.get(0);
	
		
		// The list is not cleared here, so each call adds its channels to those already present.
		for (int i=1;i<t.values().size();i++)
		{
			channelPara = t.get(i);
			if (channelPara != null)
			{
				if (channelPara.length() > 0)
				{
					channel = new MSL3ModbusChannel(this, channelPara);
					modbusChannel.add(channel);

				}
			}
		}
		

		
		
		// Device fields are parsed only after all channels are built, so anything a channel reads
		// from this device while being built still holds its earlier value.
		MyTokenizer td = new MyTokenizer(devicePara, "#");
		name = td.get(0);
		index = td.getInt(1);
		address = td.getInt(2);
		blockLength = td.getInt(3);
		period = td.getInt(4);
		startAddress = td.getInt(5);
		
	
		
	}
	
	

	public MSL3ModbusChannel createMSL3ModbusChannel(String name, int address, ModbusDataType type, boolean isInputRegister)
	{
		MSL3ModbusChannel channel = new MSL3ModbusChannel(this);
		channel.setName(name);
		channel.setAddress(address);
		channel.setType(type.getType());
		channel.setLength(type.getLength());
		// The index is taken before the add, so findIndex does not count the new channel.
		channel.setIndex(findIndex());
		channel.setInput(isInputRegister);
		modbusChannel.add(channel);
		return channel;
	}
	
	/**
	 * Returns the smallest index >= 0 not used by any channel, e.g. 2 for indices 0, 1 and 3.
	 */
	public int findIndex()
	{
		int index = 0;
		boolean ok = false;
		
		while (!ok)
		{
			ok = true;
			for (MSL3ModbusChannel m: modbusChannel)
			{
				if (m.getIndex() == index)
				{
					ok = false;
					break;
				}
			}
			if (!ok)
				index++;
		}
		return index;
	}
	
	


public String getDevicePara()
{
	// Field order must match the token positions read in init, e.g.
	// "Pump#0#5#10#60#100;<ch0>;<ch1>".
	String ret = name + "#" + index+ "#" + address + "#" + blockLength + "#" + period + "#" + startAddress;

	for (MSL3ModbusChannel channel: modbusChannel)
		ret += ";" + channel.getChannelPara();
		
	return ret;
}

/**
 * @return the name
 */
public String getName() {
	return name;
}

/**
 * @param name the name to set
 */
public void setName(String name) {
	this.name = name;
}

/**
 * @return the channel
 */
public ArrayList<MSL3ModbusChannel> modbusChannel() {
	// Returns the live list, so changes to it change this device.
	return modbusChannel;
}

/**
 * Returns the first channel in list order with that index, or null if there is none.
 */
public MSL3ModbusChannel getMSL3ModbusChannelByIndex(int index)
{
	MSL3ModbusChannel ret = null;
	for (MSL3ModbusChannel r: modbusChannel)
	{
		if (r.getIndex() == index)
		{
			ret = r;
			break;
		}	
	}
	return ret;
}

/**
 * Returns the first channel in list order with that address, or null if there is none.
 */
public MSL3ModbusChannel getMSL3ModbusChannel(int address)
{
	MSL3ModbusChannel ret = null;
	for (MSL3ModbusChannel r: modbusChannel)
	{
		if (r.getAddress() == address)
		{
			ret = r;
			break;
		}	
	}
	return ret;
}




/**
 * @return the address
 */
public int getAddress() {
	return address;
}

/**
 * @param address the address to set
 */
public void setAddress(int address) {
	this.address = address;
}

/**
 * @return the index
 */
public int getIndex() {
	return index;
}

/**
 * @param index the index to set
 */
public void setIndex(int index) {
	this.index = index;
}

/**
 * @return the period
 */
public int getPeriod() {
	return period;
}

/**
 * @param period the period to set
 */
public void setPeriod(int period) {
	this.period = period;
}

public ModbusData getModbusData() {
	return modbusData;
}

public void setModbusData(ModbusData modbusData) {
	this.modbusData = modbusData;
}

/**
 * @return the startAddress
 */
public int getStartAddress() {
	return startAddress;
}

/**
 * @param startAddress the startAddress to set
 */
public void setStartAddress(int startAddress) {
	this.startAddress = startAddress;
}




}
