/*
 * Decides when an MSL3 period-data response has fully arrived. The constructor widens the data
 * timeout for TCP/IP ports with short periods. When the reader has a valid from/till range, it
 * also estimates the minimum response size from the channel configuration. isEnd reports progress
 * to the reader at most every 5 s, and accepts the data once it exceeds that estimate and its last
 * two bytes match a CRC over the rest.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.Port;

public class MSL3PeriodEndFinder extends EndFinder
{
  byte endByte = 0;
  long startTimeOut = 10000;
  long dataTimeOut  = 4000;
  long maxTimeOut   = 180000;
  MSL3PeriodReader reader = null;
  MSL3Device       msl3Device = null;
  /**
   * Stays at this value when no range is known, so isEnd cannot accept until more bytes than this
   * arrive.
   */
  int minBytes = 999999999;

  public MSL3PeriodEndFinder(MSL3PeriodReader reader)
  {
    super(reader);
    this.reader = reader;
    msl3Device = (MSL3Device)reader.getDevice();
    if( msl3Device.getPortType() == Port.PORT_TCPIP)
    {
      // The 4000 ms data timeout becomes 12000 ms for periods under 5, or 8000 ms for periods
      // under 15.
      if(msl3Device.getChannelConfig().getPeriod() < 5 )
        dataTimeOut *= 3;
      else if(msl3Device.getChannelConfig().getPeriod() < 15 )
        dataTimeOut *= 2;    
    }
    
    if( reader.getMyFrom() > 1000000L && reader.getMyTill() > reader.getMyFrom() )
    {
      try
      {
        // With 60 min at period 15, f = 4. With 2 analog, 1 digital, 3 MBus entries (giving 1) and
        // no Modbus, the header is 76 and each record is 20, so minBytes = 156.
        int d = (int)((reader.getMyTill()-reader.getMyFrom())/1000L/60L);
        int f = d/msl3Device.getChannelConfig().getPeriod();
        int digital = msl3Device.getChannelConfig().getTypeValuesDigital().size();
        int analog  = msl3Device.getChannelConfig().getTypeValuesAnalog().size();
        int mbus    = msl3Device.getChannelConfig().getTypeValuesMBus().size()/3;

        int modbus = msl3Device.getChannelConfig().getTypeValuesModbus().size();
        int header = 64+mbus*6+modbus*6+6;
        minBytes = header+(6+analog*2+digital*4+mbus*6+modbus*6)*f;
      }
      catch( Exception e)
      {
        minBytes = 999999999;
        e.printStackTrace();
      }  
    }
  }

  @Override
  public long getStartTimeOut()
  {
    return startTimeOut;
  }

  @Override
  public long getDataTimeOut()
  {
    return dataTimeOut;
  }

  @Override
  public long getMaxTimeOut()
  {
    return maxTimeOut;
  }
  
  long lastWrite = 0;
  /**
   * The CRC covers all but the last two bytes and is returned as 2 bytes, for comparison with the
   * trailer.
   */
  public synchronized byte[] getCRC(byte[] data )
  {
    short crc = 0;
    byte[] d = new byte[data.length-2];
    System.arraycopy(data,0, d, 0, d.length);
    crc = CRCCalculator.getCalcCRC( d);
    
    return BitTool.getBytes(crc);
  }
  
  public boolean checkCRC(byte[] data)
  {
    if( data.length > 2)
    {
      byte[] b1 = getCRC( data );
      byte[] b2 = new byte[2];
      System.arraycopy( data, data.length-2, b2, 0, 2);
      if( b1[0]== b2[0] && b1[1] == b2[1])
        return true;
      else
        return false;
    }
    else
      return false;
  }
  
  @Override
  public boolean isEnd(byte[] data)
  {
    boolean ret=false;
    if( System.currentTimeMillis()-lastWrite > 5000 &&  data != null && data.length > 2)
    {
      reader.write("read: "+data.length +" Bytes\r\n");
      lastWrite = System.currentTimeMillis();
    }
    if( data != null && data.length > minBytes && checkCRC(data) )
      ret = true;
    return ret;
  }
}
