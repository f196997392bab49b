/*
 * Reads one pushed SML file and turns its get-list responses into SMLData. startReading sends
 * nothing and waits until SMLEndFinder sees a whole file; meanwhile deviceReceive keeps the first
 * block it is given. The jSML extractor and message decoder then walk that block. Every list entry
 * becomes one SMLData numbered from 1, and the entries are logged and handed to the device as one
 * list.
 */
package torronex.Device.SML;

import torronex.Device.Common.BasicReader;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

import org.obmetec.jsml.structures.ASNObject;
import org.obmetec.jsml.structures.Integer16;
import org.obmetec.jsml.structures.Integer32;
import org.obmetec.jsml.structures.Integer64;
import org.obmetec.jsml.structures.Integer8;
import org.obmetec.jsml.structures.OctetString;
import org.obmetec.jsml.structures.SML_GetListRes;
import org.obmetec.jsml.structures.SML_ListEntry;
import org.obmetec.jsml.structures.SML_Message;
import org.obmetec.jsml.structures.Unsigned16;
import org.obmetec.jsml.structures.Unsigned32;
import org.obmetec.jsml.structures.Unsigned64;
import org.obmetec.jsml.structures.Unsigned8;
import org.obmetec.jsml.tl.SMLMessageExtractor;

/**
 * Listens for the next SML file the meter pushes, decodes its messages and hands the entries of
 * the get-list response to the device as SMLData (value × 10^scaler, DLMS unit as text).
 */
public class SMLReader extends BasicReader
{
  SMLDevice device = null;
  /**
   * Set once by deviceReceive from the first block received.
   */
  byte[] lastData = null;

  public SMLReader(SMLDevice device)
  {
    super(device, "SMLReader");
    this.device = device;
  }

  @Override
  public void startReading()
  {
    try
    {
      // The request is empty because the meter pushes on its own; the send only waits for the end
      // finder. A timeout is printed, and the method goes on to check lastData.
      device.send("", new SMLEndFinder(this));
    }
    catch (TimeOutException e)
    {
      e.printStackTrace();
    }
    // Nothing arrived before the timeouts ran out, so there is nothing to decode.
    if (lastData == null)
    {
      writeError(this, 0, "no data");
      return;
    }
    try
    {
      SMLMessageExtractor extractor = new SMLMessageExtractor(
          new DataInputStream(new ByteArrayInputStream(lastData)), 0L);
      // getSmlMessage yields the message bytes that the decoding loop below reads one message at a
      // time.
      DataInputStream is = new DataInputStream(new ByteArrayInputStream(extractor.getSmlMessage()));
      ArrayList<SMLData> list = new ArrayList<SMLData>();
      // Decodes messages one after another until the bytes run out. A message that fails to decode
      // ends the whole read with an error, and the device then gets nothing.
      while (is.available() > 0)
      {
        SML_Message message = new SML_Message();
        if (!message.decode(is))
        {
          throw new Exception("Could not decode message");
        }
        // All other message bodies are skipped.
        if (message.getMessageBody().getChoice() instanceof SML_GetListRes)
        {
          SML_GetListRes res = (SML_GetListRes) message.getMessageBody().getChoice();
          // Numbering starts at 1 in each get-list response and follows the entry order.
          int nr = 0;
          for (SML_ListEntry entry : res.getValList().getValListEntry())
          {
            list.add(createData(++nr, entry));
          }
        }
      }
      for (SMLData d : list)
      {
        write(d + "\r\n");
      }
      // The device gets the list only after every message has decoded; its listeners then fire
      // with CHANGE_VL.
      device.initSML(list);
      write("OK");
    }
    catch (Exception e)
    {
      writeError(this, 0, "SML: " + e.getMessage());
    }
  }

  SMLData createData(int nr, SML_ListEntry entry)
  {
    String name = getOBIS(entry.getObjName().getOctetString());
    ASNObject v = entry.getValue().getChoice();
    Double raw = null;
    // The value is widened to double according to its type. Any other choice, such as an octet
    // string or a boolean, leaves raw null.
    if (v instanceof Integer8) raw = (double) ((Integer8) v).getVal();
    else if (v instanceof Integer16) raw = (double) ((Integer16) v).getVal();
    else if (v instanceof Integer32) raw = (double) ((Integer32) v).getVal();
    else if (v instanceof Integer64) raw = (double) ((Integer64) v).getVal();
    else if (v instanceof Unsigned8) raw = (double) ((Unsigned8) v).getVal();
    else if (v instanceof Unsigned16) raw = (double) ((Unsigned16) v).getVal();
    else if (v instanceof Unsigned32) raw = (double) (((Unsigned32) v).getVal() & 0xffffffffL);
    else if (v instanceof Unsigned64) raw = (double) ((Unsigned64) v).getVal();
    // An entry without a numeric value or without a unit keeps its name but gets value 0, unit ""
    // and meterCount false.
    if (raw == null || !entry.getUnit().isSelected())
    {
      return new SMLData(nr, name, "", 0, false);
    }
    int unit = entry.getUnit().getVal();
    // The scaler is a power of ten. For example, raw 123456 with scaler -1 gives 12345.6.
    double value = raw * Math.pow(10, entry.getScaler().getVal());
    // An unknown unit code becomes "" through getUnit. meterCount is true only for codes 30 and
    // 13, which getUnit maps to Wh and m3.
    return new SMLData(nr, name, getUnit(unit), value, unit == 30 || unit == 13);
  }

  /** "A-B:C.D.E*F" of a 6-byte OBIS code, else the bytes as hex. */
  static String getOBIS(byte[] b)
  {
    // Any length other than 6, including 0, is printed as upper-case hex. For example, bytes 01 02
    // give "0102".
    if (b.length != 6)
    {
      StringBuilder sb = new StringBuilder();
      for (byte x : b)
      {
        sb.append(String.format("%02X", x & 0xff));
      }
      return sb.toString();
    }
    // Each byte is read unsigned. For example, bytes 01 00 01 08 00 FF give "1-0:1.8.0*255".
    return (b[0] & 0xff) + "-" + (b[1] & 0xff) + ":" + (b[2] & 0xff) + "." + (b[3] & 0xff) + "."
        + (b[4] & 0xff) + "*" + (b[5] & 0xff);
  }

  /** DLMS unit code as the text SMLJob understands; "" for units it cannot store. */
  static String getUnit(int code)
  {
    switch (code)
    {
      case 5: return "h";
      case 9: return "°C";
      case 13: return "m3";
      case 27: return "W";
      case 30: return "Wh";
      case 33: return "A";
      case 35: return "V";
      default: return "";
    }
  }

  @Override
  public void deviceReceive(byte[] data)
  {
    // Only the first call is kept, and it is copied, so later changes to the caller's array do not
    // reach lastData.
    if (lastData == null)
    {
      lastData = new byte[data.length];
      System.arraycopy(data, 0, lastData, 0, data.length);
    }
  }

  /** Ends once a whole SML file (start sequence to end sequence with CRC) has arrived. */
  static class SMLEndFinder extends EndFinder
  {
    SMLEndFinder(BasicReader reader)
    {
      super(reader);
      // The time-outs are fixed here rather than taken from the device.
      startTimeOut = 10000;
      dataTimeOut = 3000;
      maxTimeOut = 15000;
    }

    @Override
    public boolean isEnd(byte[] d)
    {
      if (d == null)
      {
        return false;
      }
      int start = -1;
      // Scans every offset that still has 8 bytes after it. A match jumps 7 bytes, so the loop's
      // i++ lands just after the 8-byte sequence.
      for (int i = 0; i + 8 <= d.length; i++)
      {
        // The start is four 0x1b bytes followed by four 0x01 bytes.
        if (start < 0 && esc(d, i) && d[i + 4] == 1 && d[i + 5] == 1 && d[i + 6] == 1 && d[i + 7] == 1)
        {
          start = i;
          i += 7;
        }
        else if (start >= 0 && (i - start) % 4 == 0 && esc(d, i))
        {
          // After the start, only offsets a multiple of 4 from it are checked. An escape there
          // followed by 0x1a is the end, and it counts only once all 8 of its bytes have arrived.
          // For example, with the start at 0, an escape at 40 with 0x1a at 44 ends the file once
          // bytes 40 to 47 are in.
          if (d[i + 4] == 0x1a)
          {
            return true;
          }
          // Any other escape sequence inside the file is stepped over whole, so its bytes are not
          // taken for data.
          i += 7;
        }
      }
      // Either no start has been found yet or the end sequence is not complete.
      return false;
    }

    static boolean esc(byte[] d, int i)
    {
      // Callers keep i+3 in range through their loop bound.
      return d[i] == 0x1b && d[i + 1] == 0x1b && d[i + 2] == 0x1b && d[i + 3] == 0x1b;
    }
  }
}
