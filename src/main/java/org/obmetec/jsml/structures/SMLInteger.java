/*
 * Shared decoding of SML integers: the bytes are folded big-endian into a long and, for signed
 * subclasses, sign-extended from the byte count actually sent.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Signed or unsigned integer of up to eight bytes, big endian; meters may send fewer bytes than
 * the nominal size (e.g. 3 or 5).
 */
abstract class SMLInteger extends ASNObject
{
  long value = 0;

  abstract boolean isSigned();

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if ((tl.type != TLField.SIGNED && tl.type != TLField.UNSIGNED) || tl.length > 8)
    {
      tl.skip(is);
      return false;
    }
    byte[] b = new byte[tl.length];
    is.readFully(b);
    long v = 0;
    for (int i = 0; i < b.length; i++)
    {
      v = (v << 8) | (b[i] & 0xff);
    }
    // Example: the 2 bytes FF FE fold to 65534, and 65534 - (1 << 16) gives -2. Eight bytes need
    // no correction because the long already holds the sign.
    if (isSigned() && b.length > 0 && b.length < 8 && (b[0] & 0x80) != 0)
    {
      v = v - (1L << (8 * b.length));
    }
    value = v;
    return true;
  }

  @Override
  public String toString()
  {
    return "" + value;
  }
}
