/*
 * Sets a box's clock from device.getTime(). The time is split in a GMT calendar into day, month,
 * century, two-digit year, hour, minute and second. The weekday goes into the upper bits of the
 * last byte, and all of it is sent with command 0x02. A WRITE_OK reply reports CHANGE_TIME; other
 * replies and exceptions log an error, and every path ends in stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxRequest;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class EABoxDateWriter
    extends EABoxBasicWriter {

  public EABoxDateWriter(EABoxDevice device) {
    super(device, "EABoxDateWriter_" + device.getName());
  }

  public byte[] getSequence() {
    char yearC = 0;
    char year = 0;
    char month = 0;
    char day = 0;
    char hour = 0;
    char minute = 0;
    char second = 0;
    char dst = 0;
      Calendar calendar = null;
      calendar = Toolbox.getGMTCalendar();
      calendar.setTimeInMillis(device.getTime());
      // The weekday lands in bits 5 to 7; Wednesday gives getWeekDay 4, and 4 << 5 = 128.
      dst = (char) (getWeekDay(calendar) << 5);
      day = (char) calendar.get(Calendar.DATE);
      // Calendar months count from 0, so adding 1 gives 1 to 12.
      month = (char) (calendar.get(Calendar.MONTH) + 1);
      // The year is split into century and remainder: 2024 gives yearC 20 and year 24.
      yearC = (char) (calendar.get(Calendar.YEAR) / 100);
      year = (char) (calendar.get(Calendar.YEAR) - yearC * 100);

      hour = (char) calendar.get(Calendar.HOUR_OF_DAY);
      minute = (char) calendar.get(Calendar.MINUTE);
      second = (char) calendar.get(Calendar.SECOND);

    char[] writeSequence = {
          'S', deviceAddress, 0x02, day, month, yearC, year, hour, minute,
          second, dst,};

    EABoxRequest para = new EABoxRequest(writeSequence);
    return para.getData();
  }

  /**
   * Calendar numbers Sunday 1 to Saturday 7; Saturday is mapped to 0, so the result runs 0
   * (Saturday) through 6 (Friday) with Sunday 1.
   */
  public int getWeekDay(Calendar calendar) {
    int day = calendar.get(Calendar.DAY_OF_WEEK);
    if (day == 7) {
      day = 0;
    }
    return day;
  }

  public void deviceReceive(byte[] data) {
    if (data == null || data.length <= 0) {
      writeError(this, 0, "set time failed");
      stopIt();
      return;
    }
    try {
      if (uInt(data[0]) == WRITE_OK) {
        received = true;

        device.dataChanged(this, EABoxDevice.CHANGE_TIME);
        write("OK\r\n");
      }
      else {
        writeError(this, 0, "set time failed");
      }
    }
    catch (Exception ex) {
      writeError(this, 0, "set time failed");
      ex.printStackTrace();
    }

    stopIt();
  }
}
