/*
 * Static conversions between protocol bytes and Java numbers, hex text and bit flags. Readers
 * build values by shifting in one byte at a time, masking each with 0xff to stop sign extension.
 * The byte-order variants copy their input into a new high-first array and delegate to readInt,
 * readLong4 or readFloat, so all decoding shares one path. Trace output goes through hexText to
 * Debug.p.
 */
package torronex.Device.Common;

import torronex.Debug;

/**
 * Byte and bit helpers for the device protocols. Multi-byte values are big-endian (high byte
 * first) unless the name says otherwise (LowHigh, Intel, Reverse, Rec: low byte first; CDAB: the
 * two 16-bit words swapped).
 */
public final class BitTool {

  /**
   * Only static methods, so no instances.
   */
  private BitTool() {
  }

  /** Maps a signed byte to 0..255, e.g. -1 gives 255. */
  public static int uInt(byte b) {
    return b & 0xff;
  }

  /**
   * Keeps the low 8 bits; for example, 300 gives 44.
   */
  public static byte convertToByte(int v) {
    return (byte) (v & 0xff);
  }

  public static char toChar(byte b) {
    return (char) (b & 0xff);
  }

  /** Two bytes, high byte first. */
  public static byte[] getBytes(short v) {
    // The 0xff mask drops the sign bits that >> copies in, so (short) -2 gives FF FE.
    return new byte[] {(byte) (v >> 8 & 0xff), (byte) (v & 0xff)};
  }

  /** Two bytes, high byte first. */
  public static byte[] getBytes(char v) {
    return new byte[] {(byte) (v >> 8 & 0xff), (byte) (v & 0xff)};
  }

  /** Four bytes, high byte first. */
  public static byte[] getBytes(int v) {
    return new byte[] {(byte) (v >> 24 & 0xff), (byte) (v >> 16 & 0xff), (byte) (v >> 8 & 0xff),
        (byte) (v & 0xff)};
  }

  /** High byte and low byte of the low 16 bits as chars. */
  public static char[] getChars(int v) {
    return new char[] {(char) (v >> 8 & 0xff), (char) (v & 0xff)};
  }

  /**
   * Eight decimal digits as four BCD bytes, lowest two digits first (M-Bus secondary address):
   * 12345678 gives 78 56 34 12.
   */
  public static char[] getBCDInt(int value) {
    char[] c = new char[4];
    int v = value;
    // Each pass takes two decimal digits, low digit in the low nibble. For 12345678, pass 0 takes
    // 8 and 7 giving 0x78, then 0x56, 0x34 and 0x12. Digits above the eighth are ignored.
    for (int i = 0; i < 4; i++) {
      int low = v % 10;
      v /= 10;
      int high = v % 10;
      v /= 10;
      c[i] = (char) (high << 4 | low);
    }
    return c;
  }

  /** One byte per char (the low 8 bits). */
  public static byte[] toBytes(char[] c) {
    byte[] b = new byte[c.length];
    for (int i = 0; i < c.length; i++) {
      b[i] = (byte) (c[i] & 0xff);
    }
    return b;
  }

  /** Hex text such as "05 03 0A" (blanks, commas or "0x" between the bytes) to bytes. */
  public static byte[] getBytesFromHex(String text) {
    // Example: "0x05,0x0A" becomes " 05  0A", is trimmed, then split on runs of blanks into 05 and
    // 0A. Text that is empty after cleaning gives an empty array. A part that is not hex throws
    // NumberFormatException, and "FF" is stored as byte -1.
    String t = text.replace("0x", " ").replace("0X", " ").replace(',', ' ').trim();
    if (t.length() == 0) {
      return new byte[0];
    }
    String[] parts = t.split("\\s+");
    byte[] b = new byte[parts.length];
    for (int i = 0; i < parts.length; i++) {
      b[i] = (byte) Integer.parseInt(parts[i], 16);
    }
    return b;
  }

  /** Hex text without separators ("05030A") to bytes. */
  public static byte[] getBytesFromHex2(String text) {
    String t = text.replaceAll("\\s", "");
    // Whitespace anywhere is removed first. With an odd digit count, the integer division drops
    // the last digit.
    byte[] b = new byte[t.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(t.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  /** Upper-case hex digits, two for a byte value, four for 16 bits, else eight. */
  public static String getHex(int v) {
    // Negative values match neither range and print as eight two's-complement digits; for example,
    // -1 gives FFFFFFFF.
    if (v >= 0 && v <= 0xff) {
      return String.format("%02X", v);
    }
    if (v >= 0 && v <= 0xffff) {
      return String.format("%04X", v);
    }
    return String.format("%08X", v);
  }

  public static String getHex(char v) {
    return getHex((int) v);
  }

  public static String getString(byte[] data, int start, int length) {
    // Clamps the length to the bytes left after start. For example, a 10-byte array with start 8
    // and length 5 yields 2 bytes, and a start past the end yields an empty string.
    int l = Math.max(0, Math.min(length, data.length - start));
    return new String(data, start, l);
  }

  public static boolean isPrintable(char c) {
    // Rejects control codes below blank, DEL (0x7f) and 0xff.
    return c >= 0x20 && c != 0x7f && c < 0xff;
  }

  /** Bit 0 is the lowest bit. */
  public static boolean isSet(int value, int bit) {
    // Example: isSet(5, 2) is true, because 5 is binary 101.
    return (value >> bit & 1) == 1;
  }

  public static byte set(byte value, int bit, boolean on) {
    if (on) {
      // The result is cut to 8 bits, so a bit above 7 leaves the byte unchanged.
      return (byte) (value | 1 << bit);
    }
    return (byte) (value & ~(1 << bit));
  }

  public static char readChar(byte[] b) {
    return readChar(b, 0);
  }

  public static char readChar(byte[] b, int idx) {
    // Without the masks, bytes 80 01 would sign-extend. With them, the result is 0x8001.
    return (char) ((b[idx] & 0xff) << 8 | b[idx + 1] & 0xff);
  }

  public static char readCharLowHigh(byte[] b) {
    return readCharLowHigh(b, 0);
  }

  public static char readCharLowHigh(byte[] b, int idx) {
    return (char) ((b[idx + 1] & 0xff) << 8 | b[idx] & 0xff);
  }

  public static short readShort(byte[] b) {
    // Unlike readChar, the result is signed: FF FE gives -2.
    return (short) ((b[0] & 0xff) << 8 | b[1] & 0xff);
  }

  /**
   * The bytes (up to four) as one number, high byte first: four bytes give a signed 32-bit value,
   * two bytes 0..65535.
   */
  public static int readInt(byte[] b) {
    int v = 0;
    // Uses at most the first four bytes, and an empty array gives 0. Fewer than four bytes are
    // never sign-extended, so FF FF gives 65535, while FF FF FF FF gives -1.
    for (int i = 0; i < b.length && i < 4; i++) {
      v = v << 8 | b[i] & 0xff;
    }
    return v;
  }

  /** Signed 32 bits, high byte first. */
  public static long readInt4Signt(byte[] b) {
    return readInt(b);
  }

  /** Signed 32 bits, high byte first. */
  public static int readIntHiLo(byte[] b) {
    return readInt(b);
  }

  /** Unsigned 32 bits, high byte first. */
  public static long readLong4(byte[] b) {
    // Widening with the mask makes the value unsigned: FF FF FF FF gives 4294967295 instead of -1.
    return readInt(b) & 0xffffffffL;
  }

  /** Unsigned 32 bits, high byte first. */
  public static long readLongHiLo4(byte[] b) {
    return readLong4(b);
  }

  /** Unsigned 32 bits with the low word first: C D A B. */
  public static long readLong4CDAB(byte[] b) {
    // Example: 00 01 00 02 (words 0x0001 and 0x0002) reads as 0x00020001.
    return readLong4(new byte[] {b[2], b[3], b[0], b[1]});
  }

  /** Unsigned 32 bits, low byte first. */
  public static long readLong4Rec(byte[] b) {
    return readLong4(new byte[] {b[3], b[2], b[1], b[0]});
  }

  /** IEEE 754 single precision, high byte first. */
  public static double readFloat(byte[] b) {
    // Reinterprets the 32 bits rather than converting the number; for example, 3F 80 00 00 gives
    // 1.0.
    return Float.intBitsToFloat(readInt(b));
  }

  /** IEEE 754 single precision, low byte first. */
  public static double readFloatIntel(byte[] b) {
    return readFloat(new byte[] {b[3], b[2], b[1], b[0]});
  }

  /** IEEE 754 single precision, low byte first. */
  public static double readFloatReverse(byte[] b) {
    return readFloatIntel(b);
  }

  /** IEEE 754 double precision, high byte first. */
  public static double readDouble(byte[] b) {
    // Needs at least eight bytes; a shorter array throws ArrayIndexOutOfBoundsException.
    long v = 0;
    for (int i = 0; i < 8; i++) {
      v = v << 8 | b[i] & 0xff;
    }
    return Double.longBitsToDouble(v);
  }

  public static String toBinaryString(byte b) {
    // Left-pads with zeros to a fixed width; for example, 5 gives 00000101.
    String s = Integer.toBinaryString(b & 0xff);
    while (s.length() < 8) {
      s = "0" + s;
    }
    return s;
  }

  public static String toBinaryString(char c) {
    String s = Integer.toBinaryString(c);
    while (s.length() < 16) {
      s = "0" + s;
    }
    return s;
  }

  public static String hexText(byte[] b) {
    StringBuilder sb = new StringBuilder();
    if (b != null) {
      for (byte x : b) {
        // Two digits and a blank per byte, with the last blank trimmed. A null array gives an
        // empty string.
        sb.append(String.format("%02X ", x & 0xff));
      }
    }
    return sb.toString().trim();
  }

  /** Traces the bytes as hex. */
  public static void show(byte[] b) {
    Debug.p(hexText(b));
  }

  public static void show(char[] c) {
    show(toBytes(c));
  }

  public static void showHex(byte[] b) {
    show(b);
  }
}
