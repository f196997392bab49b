/*
 * Parses a binary period-log dump from an MSL3 device into a list of MSL3Data records, one per
 * timestamped record. The constructor takes per-analog-input scale factors from the device and
 * then runs init. init reads a header (the measure period, up to 32 analog/digital channel
 * descriptors, then the MBus and Modbus definition tables) and then walks the record area. Each
 * record's payload is decoded in the order DA channels, MBus values, Modbus values, and the
 * channel index in MSL3Data follows that same order. All bytes are taken through getBlock; an
 * out-of-range read there throws, and the per-channel handlers then drop the affected record.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Device.MSL3.MSL3Data;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusConfig;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.TimeZone;

public class MSL3PeriodData
{
  int                   measurePeriod = 0;
  byte[]                data          = null;
  ArrayList<MSL3Data>   list          = new ArrayList<MSL3Data>();
  ArrayList<DAChannel>  daChannelList = new ArrayList<DAChannel>();
  ArrayList<MBusDef>    mBusDefList   = new ArrayList<MBusDef>();
  ArrayList<ModbusDef>  modbusDefList = new ArrayList<ModbusDef>();
  MSL3Device            device        = null;
  /**
   * Reciprocal of each analog input's device factor, looked up by DAChannel.pos; the entries stay
   * 0.0 when no device is given.
   */
  double[]              factor        = new double[12];
  boolean[]             allowNegativeValue = null;
  
  
  public MSL3PeriodData( MSL3Device msl3Device, final  byte[] data )
  {
   
    this.data = data;
    device    = msl3Device;
    if( device != null)
    {
      // Filled per configured device. The extra 50 slots stay false.
      allowNegativeValue = new boolean[device.getMBusConfig().mBusDevices().size()+50];
      int p=0;
      for( MSL3MBusDevice m : device.getMBusConfig().mBusDevices())
      {
        allowNegativeValue[p] = m.getAllowNegativeValue();
        p++;
      }
      // Each factor is inverted: a device factor of 10 gives 0.1, which setFactorAnalog later
      // pairs with the raw analog short.
      int[]factory = device.getAnalogInput().getFactor();
      for( int i = 0; i < factory.length; i++)
      {
        factor[i] = 1.0/factory[i];
      }
      
      
    }
    // init parses the whole buffer at once, so data must already hold the complete dump, and
    // device and factor must be set before this call because init reads them.
    init();
    
  }
  
  
  public ArrayList<MSL3Data> list()
  {
    return list;
  }
  
  /**
   * Wenn mehr als 10 MBus-Definitionen vorhanden sind und alle die Adresse 1 haben,
   * werden Adresse, Dif/DifE und Vif/VifE jedes geloggten Kanals aus der Konfiguration eingetragen.
   */
  public void checkMBus(ArrayList<MBusDef> mBusDefList)
  {
    boolean error = false;
    if( mBusDefList.size() > 10)
    {
      error = true;
      for( MBusDef d:mBusDefList )
      {
        // A single address other than 1 clears the flag, so the rewrite below happens only when
        // every definition has address 1.
        if( d.address != 1)
        {
          error = false;
          break;
        }
      }
      if( error )
      {
        int index = 0;
        MBusDef mBusDef = null;
        // Definitions are overwritten in the order that logged channels appear across the
        // configured devices. The list must hold at least as many entries as there are logged
        // channels, and device must be non-null on this path.
        for( MSL3MBusDevice m: device.getMBusConfig().mBusDevices())
        {
          for( MSL3MBusChannel c:m.mBusChannel())
          {
            if( c.isLogData())
            {
              mBusDef = mBusDefList.get(index);
              index++;
              mBusDef.address = m.getAddress();
              mBusDef.dif = c.getDif();
              mBusDef.dife = c.getDife();
              mBusDef.vif = c.getVif();
              mBusDef.vife = c.getVife();
              Debug.p("Address2: "+mBusDef.address+
                          " Period:"+mBusDef.period+"Vif:"+mBusDef.vif+"Vife:"+mBusDef.vife+" Dif:"+mBusDef.dif+" dife: "+mBusDef.dife);
            }
          }
        }
      }
    }
  }
  
  public void init()
  {
    int            currentIndex = 0;
    byte[]         b=null;
    DAChannel      daChannel = null;
    MBusDef        mBusDef   = null;
    ModbusDef      modbusDef = null;
    MSL3Data       msl3Data  = null;
    // Bytes 0-1 hold the measure period.
    b = getBlock(currentIndex, 2);
    measurePeriod = BitTool.readInt(b);
    currentIndex += 2;
    
		// Channel descriptors occupy bytes 2-65 at 2 bytes each; reading stops at the first
		// invalid one.
		for (int index = 0; index < 32; index++)
		{
      b = getBlock(currentIndex, 2);
      currentIndex += 2;
      daChannel = new DAChannel(index,b);
      if( !daChannel.isValid)
        break;
      daChannelList.add(daChannel);
      
    }
    // MBus
    currentIndex = 66;
    // MBus definitions start at offset 66 = 2 + 32*2, whether or not all 32 channel slots were
    // valid. Each definition is 6 bytes, and the list ends at the first invalid one, whose bytes
    // are not skipped here.
    do
    {
      b = getBlock(currentIndex, 6);
      mBusDef  = new MBusDef( b );
      if( !mBusDef.isValid)
      {
        BitTool.show(b);
        break;
      }
      mBusDefList.add(mBusDef);
      currentIndex += 6;
    }
    while( mBusDef.isValid );
    
    checkMBus(mBusDefList);
    // This loop starts at the block that ended the MBus list, so that block is read again as a
    // Modbus definition. currentIndex advances before the validity check, so the block that ends
    // this loop is consumed.
    do
    {
      b =  getBlock(currentIndex,6);
      currentIndex += 6;
      modbusDef = new ModbusDef(b);
      if( !modbusDef.isValid)
      {
        break;
      }
      modbusDefList.add( modbusDef);
    }
    while( modbusDef.isValid );
    
    // channelCount sizes each MSL3Data; values are stored at indexes in DA, then MBus, then Modbus
    // order.
    int channelCount   = daChannelList.size() + mBusDefList.size() + modbusDefList.size();
    Debug.println("channelCount: "+channelCount+" mBusDefList.size:"+mBusDefList.size()+" modbusDefList.size:"+modbusDefList.size());
    
    int  dataLength = 0;
    long time       = 0;
    int  channelIndex = 0;
    int startBlockIndex = 0;
    int count = 0;
    // Each record is a 4-byte time in seconds, a 2-byte dataLength, then the payload. Header reads
    // here are outside any try, so the loop runs only while a full header remains.
    while( currentIndex <= data.length-6 )
    { 
      count++;
      startBlockIndex = currentIndex;
      channelIndex = 0;
      b = getBlock(currentIndex, 4);
      currentIndex += 4;
      
      // When the default zone's raw offset is exactly one hour, an hour is subtracted: a stored
      // 7200 s becomes 7200000 - 3600000 = 3600000 ms.
      if (TimeZone.getDefault().getRawOffset() == 3600000L)
      {
        time = BitTool.readInt(b) * 1000L - 3600000L;
      }
      else
      {
        time = BitTool.readInt(b) * 1000L;
      }

      msl3Data = new MSL3Data(time, channelCount);
      b = getBlock(currentIndex, 2);
      dataLength = BitTool.readInt(b);
      currentIndex += 2;
      
     // Daten Analog/Digitale Werte
     if(time > 1111111111L)
     {
      // A record whose time is not above 1111111111 ms has its payload left unparsed, and the
      // resync below jumps over it.
      for( DAChannel channel: daChannelList)
      {
        try
        {
         // An out-of-range read here throws; the record is then dropped by nulling msl3Data, while
         // channelIndex keeps counting.
         b = getBlock(currentIndex, channel.length);
         currentIndex += channel.length;
         if( channel.type == (int)'E' )
         {
           msl3Data.setType(channelIndex, (int)'E');
           msl3Data.setMeterCount(channelIndex, BitTool.readLong4(b) );
         }
         else
         {
           msl3Data.setType(channelIndex, (int)'A');
           msl3Data.setAnalogValue(channelIndex, BitTool.readShort(b));
           msl3Data.setFactorAnalog( channelIndex, factor[channel.pos]);
         }
        }
        catch( Exception e)
        {
          e.printStackTrace();
          Debug.printerr("M Block error:"+Toolbox.getTimeString(time));
          msl3Data = null;
        }
        channelIndex++;
      }
      if( msl3Data != null)
      {
        // MBus - Datencode Vif/ Dif/ SekunAddress
      MSL3MBusConfig mBusConfig = device != null ? device.getMBusConfig() : null;
      MSL3MBusChannel mBusChannel = null;
      int mBusChannelIndex = 0;
      int mBusIndex = 0;
      String manufactor = null;
      for( MBusDef def: mBusDefList)
      {
        try
        {
          b = getBlock(currentIndex, 6);
          currentIndex += 6;
          msl3Data.setType(channelIndex, (int)'M');
          byte[] bv = new byte[4];
          // Each MBus value is 6 bytes, and only bytes 2-5 carry the value.
          System.arraycopy(b, 2, bv, 0, 4);
          
          msl3Data.setVif(channelIndex, def.vif );
          msl3Data.setVifE( channelIndex, def.vife );
          // Config channels are matched by position; mBusChannelIndex counts only the MBus values
          // that decoded fully.
          mBusChannel = mBusConfig != null ? mBusConfig.getMBusChannel(mBusChannelIndex) : null;
          if( mBusChannel == null )
          {
            Debug.pe("MBusChannel null. "+(device != null ? device.getName() : "")+" mBusChannelIndex:"+mBusChannelIndex);
            // Skips the remaining MBus values and their channels.
            int rest = mBusDefList.size() - mBusIndex - 1;
            // For example, with 5 definitions failing at mBusIndex 1, rest = 3. That skips 18 more
            // bytes beyond the 6 already taken, and channelIndex grows by 4 because the break
            // bypasses the increment at the end of the loop body.
            currentIndex += 6 * rest;
            channelIndex += rest + 1;
            break;
          }
          
          manufactor = mBusChannel.getMSL3MBusDevice().getManufactor();
          
          // The decoding is chosen from the definition's dif/vif/vife, and the first match wins.
          // Here dif 6 with vif 4, on a device that allows negatives, stores the absolute value of
          // a signed int.
          if( def.dif == 6 && def.vif == 4 && mBusChannel.getMSL3MBusDevice().getAllowNegativeValue())
          {
            int v = BitTool.readInt(bv);
            if( v < 0)
              v *= -1;
            msl3Data.setMeterCount(channelIndex, v);
          }
          else if( def.dif == 196 && (def.vif == 41 || def.vif == 42))
          {
            msl3Data.setMeterCount(channelIndex, BitTool.readInt4Signt(bv) );
          }
          else if( def.dif == 5 || def.dif == 69 && (def.vif == 62) )
          {
            msl3Data.setMeterCount(channelIndex, BitTool.readFloat(bv) );
          }
          else if( def.dif == 4 && ((def.vif == 42 && def.vife == 00) ||
              (def.vif == 170 && def.vife == 252)) && manufactor.equalsIgnoreCase("NZR"))
          {
            msl3Data.setMeterCount(channelIndex, BitTool.readInt4Signt(bv) );
          }
          else
          {
            msl3Data.setMeterCount(channelIndex, BitTool.readLong4(bv) );
          }

          // Wenn Dif, DifE und Vif gleich 255 sind, werden Dif/DifE aus der Konfiguration
          // genommen
          if( def.dif== 255 && def.dife == 255 && def.vif== 255 )
          {
            // A matching configured dif/dife/vif re-decodes the value as signed, replacing what
            // the branches above stored.
            if( mBusChannel.getDif() == 0x84 && mBusChannel.getDife() == 0x10 && mBusChannel.getVif() == 0x3)
            {
              msl3Data.setMeterCount(channelIndex, BitTool.readInt4Signt(bv) );
            }   
            msl3Data.setDif(channelIndex, mBusChannel.getDif());
            msl3Data.setDifE( channelIndex, mBusChannel.getDife());
          }
          else
          {
            msl3Data.setDif(channelIndex, def.dif );
            msl3Data.setDifE( channelIndex, def.dife);
          }
          mBusChannelIndex++;
        }
        catch( Exception e)
        {
          Debug.printerr("MBusDef Block error:"+Toolbox.getTimeString(time)+
              " Address:"+def.address+" Period:"+def.period+" startBlockIndex:"+startBlockIndex+" currentIndex:"+currentIndex+" mBusChannelIndex: "+mBusChannelIndex);
          e.printStackTrace();
          msl3Data = null;
        }
        channelIndex++;
        mBusIndex++;
      }
      }
      // ModbusRTU Data
      if ( msl3Data != null )
      {
        for (ModbusDef def: modbusDefList)
        {
          try
          {
            // Each Modbus value is 6 bytes. b[1] holds the format code, and the value sits in
            // bytes 2-5, or in bytes 4-5 for the 2-byte formats 1 and 4.
            b = getBlock(currentIndex, 6);
            currentIndex += 6;
            msl3Data.setType(channelIndex, (int) 'B');
            byte[] bv = null;
            // An unrecognized code still consumes 6 bytes and sets type 'B', but stores no value.
            int type = BitTool.uInt(b[1]);
            if (type == 2) //int
            {
              bv = new byte[4];
              System.arraycopy(b, 2, bv, 0, 4);
              long v = BitTool.readLong4(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
            else if (type == 64) //CDAB
            {
              bv = new byte[4];
              System.arraycopy(b, 2, bv, 0, 4);
              long v = BitTool.readLong4CDAB(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
            else if (type == 1) //char
            {
              bv = new byte[2];
              System.arraycopy(b, 4, bv, 0, 2);
              long v = BitTool.readChar(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
            else if (type == 8)
            {
              bv = new byte[4];
              System.arraycopy(b, 2, bv, 0, 4);
              long v = BitTool.readInt(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
            else if (type == 4) //short
            {
              bv = new byte[2];
              System.arraycopy(b, 4, bv, 0, 2);
              long v = BitTool.readShort(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
            else if ( type == 16 ) //FloatIntel
            {
              bv = new byte[4];
              System.arraycopy(b, 2, bv, 0, 4);
              double v = BitTool.readFloatIntel(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
            else if ( type == 32 ) //Float
            {
              bv = new byte[4];
              System.arraycopy(b, 2, bv, 0, 4);
              double v = BitTool.readFloat(bv);
              msl3Data.setMeterCount(channelIndex, v);
            }
          }
          catch (Exception e)
          {
            Debug.printerr("ModbusDef Block error:" + Toolbox.getTimeString(time));
            msl3Data= null;
            if( count < 3)
              e.printStackTrace();
          }
          channelIndex++;
        }
      }
    }
      // dataLength counts the bytes after the 6-byte time/length header, so the next record starts
      // at startBlockIndex + 6 + dataLength; a start of 100 with dataLength 30 gives 136.
      // currentIndex is forced there even when decoding drifted.
      if( currentIndex != dataLength+startBlockIndex+6)
      {
        Debug.printerr("MSL3PeriodData startBlockIndex:"+startBlockIndex+" dataLength:"+dataLength+" currentIndex:"+currentIndex);
      }
      currentIndex = dataLength+startBlockIndex+6;
      
      
      // add data to list
      if( msl3Data != null && msl3Data.getTime() > 10000000L)
        list.add( msl3Data);

      // Stops when the length field would not move forward, which would otherwise re-read the same
      // record without end.
      if( currentIndex <= startBlockIndex )
      {
        Debug.printerr("MSL3PeriodData invalid dataLength:"+dataLength+" startBlockIndex:"+startBlockIndex);
        break;
      }
    }
  } 
  /**
   * get first part of data between index and (index+length-1)
   * @param index start position
   * @param length length of part
   * @return copy of the part
   */
  public byte[] getBlock( int index, int length)
  {
    byte[] ret = new byte[length];
    // Throws IndexOutOfBoundsException when index+length passes the end of data; the try blocks in
    // init rely on this.
    System.arraycopy(data, index, ret, 0, length);
    return ret;
  }

  
  
  
  
  /**
   * Parses a log file from the working directory against a device looked up by name, and prints
   * each record's time.
   */
  public static void main(String[] arg)
  {
   
    Debug.println("Start");
    File file = new File("MSL3Log20200218112455.txt");
    Debug.init();
   try
   {
      FileInputStream fileinputstream = new FileInputStream(file);
      int numberBytes = (int)file.length();
      Debug.println("numberBytes:"+numberBytes);     
      byte[] data = new byte[numberBytes];
      fileinputstream.read(data);
      
      fileinputstream.close();
      MSL3Device device = (MSL3Device)BasicDevice.find("LBMK DZ WRG Kompressoren");
      
      MSL3PeriodData d = new MSL3PeriodData( device,data );
      Debug.println("d.list():"+d.list().size());
      for( MSL3Data msl3Data: d.list())
      {
        Debug.println(Toolbox.getTimeString(msl3Data.getTime()));
        for( int index = 0; index < msl3Data.getCount(); index++)
        {
        }  
      }
     }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    System.exit(0);
  }


  public int getMeasurePeriod()
  {
    return measurePeriod;
  }

}
