/*
 * Reads one SML transport packet from a stream. findStart waits for the start sequence;
 * getSmlMessage then reads 4-byte blocks, adds each to a running CRC, unescapes them into the
 * payload and returns it once the end block's CRC and padding pass. The deadline is set per call
 * and tested before every byte.
 */
package org.obmetec.jsml.tl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * SML transport protocol version 1: finds the start sequence 1B1B1B1B 01010101, collects the
 * 4-byte blocks (an escaped 1B1B1B1B stands twice), ends at 1B1B1B1B 1A nn c1 c2, drops the nn
 * padding bytes and checks the CRC-16/X.25 over the packet from the start sequence through nn
 * (either byte order). A timeout of 0 means no timeout.
 */
public class SMLMessageExtractor
{
  static final byte[] ESCAPE = { 0x1b, 0x1b, 0x1b, 0x1b };
  static final byte[] START = { 0x1b, 0x1b, 0x1b, 0x1b, 0x01, 0x01, 0x01, 0x01 };

  DataInputStream is = null;
  long timeout = 0;
  /**
   * Absolute end time for the current getSmlMessage call; 0 turns off the check in read.
   */
  long deadline = 0;

  public SMLMessageExtractor(DataInputStream is, long timeout)
  {
    this.is = is;
    this.timeout = timeout;
  }

  public byte[] getSmlMessage() throws IOException
  {
    deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
    findStart();
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    // The CRC starts over the start sequence because the check covers the packet from there.
    int crc = crc(0xffff, START, START.length);
    byte[] block = new byte[4];
    byte[] next = new byte[4];
    while (true)
    {
      readBlock(block);
      // Every block, escape blocks included, enters the CRC before it is classified.
      crc = crc(crc, block, 4);
      if (!isEscape(block))
      {
        payload.write(block);
        continue;
      }
      readBlock(next);
      if (isEscape(next))
      {
        // An escaped escape enters the CRC twice but the payload once.
        crc = crc(crc, next, 4);
        payload.write(next);
      }
      else if (next[0] == 0x1a)
      {
        // Only 1A and the padding count enter the CRC, not the two CRC bytes; the final xor with
        // 0xffff completes the X.25 value.
        crc = crc(crc, next, 2) ^ 0xffff;
        int wire = ((next[2] & 0xff) << 8) | (next[3] & 0xff);
        int swapped = ((next[3] & 0xff) << 8) | (next[2] & 0xff);
        // Either byte order passes. Example: a computed 0x1234 matches wire bytes 12 34 or 34 12.
        if (wire != crc && swapped != crc)
        {
          throw new IOException("wrong crc: " + Integer.toHexString(wire) + " expected "
              + Integer.toHexString(crc));
        }
        byte[] data = payload.toByteArray();
        int padding = next[1] & 0xff;
        // Padding only fills the last 4-byte block, so more than 3 bytes, or more than the payload
        // holds, is rejected.
        if (padding > 3 || padding > data.length)
        {
          throw new IOException("wrong padding: " + padding);
        }
        byte[] ret = new byte[data.length - padding];
        System.arraycopy(data, 0, ret, 0, ret.length);
        return ret;
      }
      else if (next[0] == 0x01 && next[1] == 0x01 && next[2] == 0x01 && next[3] == 0x01)
      {
        // a new packet starts: what came before was incomplete
        payload.reset();
        // Continues as if findStart had just matched the new start sequence.
        crc = crc(0xffff, START, START.length);
      }
      else
      {
        throw new IOException("invalid escape sequence");
      }
    }
  }

  void findStart() throws IOException
  {
    // matched counts the bytes of START seen so far.
    int matched = 0;
    while (matched < START.length)
    {
      int b = read();
      if (b == (START[matched] & 0xff))
      {
        matched++;
      }
      else if (b == 0x1b)
      {
        // A 0x1b only reaches this branch after four 0x1b. With no 01 byte yet, the last four
        // still form the escape, so matched stays 4; after some 01 bytes, the 0x1b begins a new
        // match at 1.
        matched = matched < 4 ? matched + 1 : (matched == 4 ? 4 : 1);
      }
      else
      {
        matched = 0;
      }
    }
  }

  int read() throws IOException
  {
    // The deadline is tested before each byte, so a read that is already blocking is not cut short
    // by it.
    if (deadline > 0 && System.currentTimeMillis() > deadline)
    {
      throw new IOException("timeout");
    }
    return is.readUnsignedByte();
  }

  void readBlock(byte[] b) throws IOException
  {
    for (int i = 0; i < b.length; i++)
    {
      b[i] = (byte) read();
    }
  }

  static boolean isEscape(byte[] b)
  {
    return b[0] == 0x1b && b[1] == 0x1b && b[2] == 0x1b && b[3] == 0x1b;
  }

  /** CRC-16/X.25 step (reflected polynomial 0x8408), without the final xor. */
  static int crc(int crc, byte[] b, int len)
  {
    for (int i = 0; i < len; i++)
    {
      crc ^= b[i] & 0xff;
      for (int k = 0; k < 8; k++)
      {
        // Reflected bitwise step: shift right, then xor the polynomial when the dropped bit was 1.
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
      }
    }
    return crc;
  }
}
