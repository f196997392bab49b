/*
 * Computes 16-bit CRCs byte by byte. calcCRC walks a byte range and feeds each byte to updateCRC
 * (high bit first) or to updateCRCr (reflected, low bit first). getCalcCRC and getCRC_FW fix the
 * mask to MASK_CCITT and the mode to CRC_L. No state is kept between calls, and every sum starts
 * from 0.
 */
package torronex.Device.Common;

/**
 * 16-bit CRC of the firmware update and load profile frames: polynomial (mask) 0x1021, start
 * value 0, processed high bit first (mode CRC_L, i.e. CRC-16/XMODEM) or reflected, low bit first
 * (mode CRC_R, e.g. with mask 0xA001).
 */
public final class CRCCalculator {

  public static final int CRC_L = 0;
  public static final int CRC_R = 1;
  public static final short MASK_CCITT = 0x1021;

  private CRCCalculator() {
  }

  /**
   * CRC over data[from .. end-1].
   */
  public static short calcCRC(byte[] data, int from, int end, short mask, int mode) {
    // The sum starts at 0, so an empty range (from >= end) returns 0.
    short crc = 0;
    // The loop also stops at data.length, so an end past the array shortens the range instead of
    // throwing.
    for (int i = from; i < end && i < data.length; i++) {
      if (mode == CRC_R) {
        crc = updateCRCr(crc, (short) (data[i] & 0xff), mask);
      }
      else {
        crc = updateCRC(crc, (short) (data[i] & 0xff), mask);
      }
    }
    return crc;
  }

  static short updateCRC(short crc, short ch, short mask) {
    // Moving the byte into bits 8..15 lines its top bit up with bit 15 of the CRC; the loop tests
    // that bit against 0x8000 and then shifts both together.
    ch <<= 8;
    for (int i = 0; i < 8; i++) {
      if (((crc ^ ch) & 0x8000) != 0) {
        crc = (short) ((crc << 1) ^ mask);
      }
      else {
        crc = (short) (crc << 1);
      }
      ch <<= 1;
    }
    return crc;
  }

  static short updateCRCr(short crc, short ch, short mask) {
    for (int i = 0; i < 8; i++) {
      // Compares the lowest CRC bit with the lowest data bit; ch moves right after each step, so
      // the next data bit comes down to bit 0.
      if (((crc ^ ch) & 1) != 0) {
        // Masking with 0xffff before the unsigned shift keeps the sign of the short from being
        // shifted back into bit 15.
        crc = (short) (((crc & 0xffff) >>> 1) ^ mask);
      }
      else {
        crc = (short) ((crc & 0xffff) >>> 1);
      }
      ch >>= 1;
    }
    return crc;
  }

  /** CRC (mask 0x1021, high bit first) over the whole array. */
  public static short getCalcCRC(byte[] data) {
    return calcCRC(data, 0, data.length, MASK_CCITT, CRC_L);
  }

  /**
   * CRC of a firmware frame [STX, data..., crcHigh, crcLow, ETX]: over all bytes before the two
   * CRC bytes, high byte first.
   */
  public static byte[] getCRC_FW(byte[] frame) {
    // frame.length - 3 leaves out the two CRC bytes and the end byte; a frame of 3 bytes or fewer
    // gives end <= 0 and so CRC 0.
    return BitTool.getBytes(calcCRC(frame, 0, frame.length - 3, MASK_CCITT, CRC_L));
  }
}
