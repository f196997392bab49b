/*
 * Parses SML type-length fields and reads over values by their TL. read combines the low nibbles
 * of all chained bytes, and skip recurses into lists so whole nested structures are passed.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One SML type-length field: bit 7 = another TL byte follows, bits 6-4 the type (0 octet string,
 * 4 boolean, 5 signed, 6 unsigned, 7 list), bits 3-0 the length. For a list the length is the
 * number of elements, otherwise the number of bytes including the TL bytes. 0x01 marks an absent
 * optional value, 0x00 the end of a message.
 */
class TLField
{
  static final int OCTET_STRING = 0;
  static final int BOOLEAN = 4;
  static final int SIGNED = 5;
  static final int UNSIGNED = 6;
  static final int LIST = 7;

  /**
   * The raw first byte, kept for isAbsent and for error texts.
   */
  int first = 0;
  int type = 0;
  int length = 0;

  static TLField read(DataInputStream is) throws IOException
  {
    TLField tl = new TLField();
    int b = is.readUnsignedByte();
    tl.first = b;
    tl.type = (b >> 4) & 0x07;
    int len = b & 0x0f;
    int count = 1;
    // Each extra byte adds its low nibble. Example: 0x83 0x02 gives len 0x32 = 50 and count 2.
    while ((b & 0x80) != 0)
    {
      b = is.readUnsignedByte();
      len = (len << 4) | (b & 0x0f);
      count++;
    }
    // In the example above, a non-list type keeps 50 - 2 = 48 data bytes, while a list would have
    // 50 elements.
    tl.length = tl.type == LIST ? len : len - count;
    if (tl.length < 0)
    {
      // Example: a lone 0x00 gives 0 - 1 = -1 and throws, so the end-of-message byte has to be
      // read without read.
      throw new IOException("invalid TL field " + Integer.toHexString(tl.first));
    }
    return tl;
  }

  boolean isAbsent()
  {
    // By its nibbles 0x01 is an empty octet string, so absence is recognised only from the raw
    // byte.
    return first == 0x01;
  }

  /** Reads over the value of this field (lists with all their elements). */
  void skip(DataInputStream is) throws IOException
  {
    if (type == LIST)
    {
      for (int i = 0; i < length; i++)
      {
        // Each element's own TL is read first, so nested lists are skipped to any depth.
        read(is).skip(is);
      }
    }
    else
    {
      is.readFully(new byte[length]);
    }
  }

  /** Reads over one element of a list, whatever its type. */
  static void skipElement(DataInputStream is) throws IOException
  {
    read(is).skip(is);
  }

  static TLField readList(DataInputStream is, int count) throws IOException
  {
    TLField tl = read(is);
    if (tl.type != LIST || tl.length != count)
    {
      throw new IOException("list of " + count + " expected, TL " + Integer.toHexString(tl.first));
    }
    return tl;
  }
}
