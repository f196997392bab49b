/*
 * Writes the device's time to the meter as a five-byte packed date in a long frame with control
 * field 0x53 and CI 0x51. getSequence reads the timestamp from device.getDeviceTime and packs it
 * with getDate5Byte. deviceReceive marks the write as received only when the first reply byte is
 * 0xE5.
 */
package torronex.Device.MBus.Writer;

import torronex.Device.MBus.MBusDevice;

import java.util.Calendar;

public class MBusDateWriter extends MBusBasicWriter {
  public MBusDateWriter(MBusDevice device) {
    super(device, "MBusDateWriter" +device.getName());
  }


  public void deviceReceive(byte[] data) {
    device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 0) {
      try {
    	// The constant is cast to byte because data[0] is signed: 0xE5 arrives as -27, and
    	// (byte)0xE5 is also -27.
    	if(data[0]==(byte)MBusBasicWriter.WRITE_OK)
    	{
    	  received = true;
      }
      else
      {

    	writeError(this, 0, "");

        stopIt();
      }
      }
      catch (Exception ex) {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
    else {
      writeError(this, 0, "CheckSum failed");
      stopIt();
    }
  }


  /**
   * getSequence
   *
   * @return byte[]
   */
  public byte[] getSequence() {


    byte[] b = null;
	char[] d = getDate5Byte();


	b = getLongRequest(0x53, device.getDeviceAddress(),0x51,d);

   return b;


  }


  /**
   * Packs four bytes: the minute; the hour with bit 7 set in daylight time; the day with the low
   * three year bits in bits 5-7; and the month with year bits 3-6 in bits 4-7. A year value of 23
   * puts 0xE0 into byte 2 and 0x20 into byte 3.
   */
  public char[] getDate4Byte()
  {
	  char[] ret = new char[4];
      Calendar c = Calendar.getInstance();
	  c.setTimeInMillis(device.getDeviceTime());
      int dst = 0;
      if (c.getTimeZone().inDaylightTime(c.getTime())) {
        dst = 128;
      }

      int minute = c.get(Calendar.MINUTE);
      int hour = c.get(Calendar.HOUR_OF_DAY);
      int day = c.get(Calendar.DATE);
      int month = c.get(Calendar.MONTH) + 1;
      int year = c.get(Calendar.YEAR) - 2000;

      ret[0] = (char) minute;
      ret[1] = (char) (dst | hour);
      ret[2] = (char) (((year & 7) << 5) | day);
	  ret[3] =(char) (((year & 0x78) << 1) | month);
	  return ret;
  }

  public char[] getDate5Byte()
  {
	  char[] ret = new char[5];
      Calendar c = Calendar.getInstance();
	  c.setTimeInMillis(device.getDeviceTime());
      int dst = 0;
      if (c.getTimeZone().useDaylightTime()) {
        dst = 128;
      }

      int sec = c.get(Calendar.SECOND);
      int minute = c.get(Calendar.MINUTE);
      int hour = c.get(Calendar.HOUR_OF_DAY);
      int day = c.get(Calendar.DATE);
      int month = c.get(Calendar.MONTH) + 1;
      int year = c.get(Calendar.YEAR) - 2000;

	  // Stores 0x88 plus twice the seconds; 59 seconds gives 254, the largest possible value.
	  ret[0] = (char) (0x88+sec*2);
      ret[1] = (char) minute;
      // The low nibble holds hour bits 0-3 and the high nibble day bits 0-3. Hour bit 4 goes to
      // bit 3 of byte 4, so hour 18 gives 0x2 here and 0x8 there.
      ret[2] = (char) ((hour & 0xf) | ((day << 4) & 0xf0));
      // Bit 0 holds day bit 4. The year is offset by 8: a year value of 23 becomes 31, whose low
      // three bits fill bits 1-3 here and whose bits 3-5 (value 3) fill byte 4.
      ret[3] = (char) (((day >> 4) & 0x1) | (((year+8) << 1) & 0x000f)| ((month << 4) & 0xf0)) ;
      ret[4] =(char) (((hour >> 1) & 0x8) |( ((year+8) >> 3) & 0x07 ));

        return ret;
  }

}
