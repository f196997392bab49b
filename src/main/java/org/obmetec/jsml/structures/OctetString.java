/*
 * Decoder for an SML octet string: decode reads exactly the TL length of bytes into value, and the
 * text methods render those bytes as upper-case hex.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/** SML octet string (server ids, OBIS codes, texts). */
public class OctetString extends ASNObject
{
  /**
   * Empty until a decode succeeds, so an absent or mismatched string prints as an empty text.
   */
  byte[] value = new byte[0];

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.OCTET_STRING)
    {
      // Reads over the value so the stream stays at the next element.
      tl.skip(is);
      return false;
    }
    value = new byte[tl.length];
    is.readFully(value);
    return true;
  }

  public byte[] getOctetString()
  {
    return value;
  }

  /** The bytes as hex, separated by blanks, e.g. "01 00 01 08 00 FF". */
  public String getHexText()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length; i++)
    {
      if (i > 0)
      {
        sb.append(' ');
      }
      // Masking gives 0..255, so the byte -1 prints as FF.
      sb.append(String.format("%02X", value[i] & 0xff));
    }
    return sb.toString();
  }

  public void print()
  {
    System.out.println(getHexText());
  }

  @Override
  public String toString()
  {
    return getHexText();
  }
}
