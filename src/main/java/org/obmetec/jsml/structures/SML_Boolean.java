/*
 * Decodes an SML boolean: only a boolean TL field of exactly one data byte is accepted, and any
 * nonzero byte means true. Anything else is read over and reported false.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/** SML boolean (one byte, 0 = false). */
public class SML_Boolean extends ASNObject
{
  boolean value = false;

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.BOOLEAN || tl.length != 1)
    {
      tl.skip(is);
      return false;
    }
    value = is.readUnsignedByte() != 0;
    return true;
  }

  public boolean getVal()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return "" + value;
  }
}
