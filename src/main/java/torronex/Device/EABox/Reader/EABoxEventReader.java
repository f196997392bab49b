/*
 * Reads the box's event memory one position at a time, from 0 up to 110, and sends the position as
 * the fourth request byte. Each accepted reply goes to device.initEventData, whose result decides
 * through ready whether reading ends early. The device's event list is cleared first. Once the
 * loop ends, the number of collected events decides whether CHANGE_EVENT or 9999 is reported.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;
import torronex.TimeOutException;

public class EABoxEventReader
    extends EABoxBasicReader
{

  boolean checkSumError = false;
  boolean ready = false;
  char position = 0;

  public EABoxEventReader(EABoxDevice device)
  {
    super(device, "EABoxEventReader_" + device.getName());
  }


  public void startReading()
  {
    try
    {
      byte[] readSeq = null;
      int count = 0;
      device.eaBoxEventData().clear();
      ready = false;
      position = 0;
      // Uses its own end finder with the fixed values 3000 and 600 instead of the one built from
      // the device's timeouts.
      EABoxEndFinder endFinder = new EABoxEndFinder(this, 3000, 600);
      // The loop also ends when active turns false. received is cleared before each send, so a
      // success from the previous position isn't counted again.
      while (position < 111 && active && ! (ready))
      {
        received = false;
        write("Send readsequence. Wait...(max " + (endFinder.getMaxTimeOut() /
                                                 1000) + "sec ) \r\n");
        checkSumError = false;
        readSeq = getSequence();
        try
        {
          device.send(readSeq, endFinder);
          // count holds consecutive failed tries and is reset by an accepted reply; a corrupt or
          // short reply repeats the position like a timeout.
          if (received)
          {
            count = 0;
            position++;
          }
          else if (++count > 3)
          {
            position++;
          }
        }
        catch (TimeOutException t)
        {
          // skip the position after more than three timeouts
          count++;
          // The fourth consecutive failed try moves past this position. count is not reset, so
          // each later timeout advances as well.
          if (count > 3)
          {
            position++;
          }
        }
      } // while
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage());
    }
    finally
    {
      if (device.eaBoxEventData().size() > 0)
      {
        device.dataChanged(this, EABoxDevice.CHANGE_EVENT);
        write("OK\r\n");
      } else {
        device.dataChanged(this, 9999);
      }
    }
  }

  /**
   * getSequence
   *
   * @return byte[]
   */
  public byte[] getSequence()
  {
    char[] readSequence = new char[]
        {'S', deviceAddress, (char) 250, position};
    EABoxRequest para = new EABoxRequest(readSequence);
    return para.getData();
  }

  public void deviceReceive(byte[] data)
  {
    // The port's timeout listener is detached as soon as any reply arrives, before the reply is
    // checked.
    device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 5)
    {
      try
      {
        EABoxPara para = new EABoxPara(data, device);
        if (para.checkCRC_FW())
        {
          received = true;
          // received marks this position as read. ready takes whatever initEventData returns, and
          // a true value ends the loop.
          ready = device.initEventData(para);
        }
        else
        {
          writeError(this, 0, "CheckSum failed");
          checkSumError = true;
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        checkSumError = true;
      }
    }
    else
    {
      writeError(this, 0, "No data received");
      checkSumError = true;
    }
  }
}
