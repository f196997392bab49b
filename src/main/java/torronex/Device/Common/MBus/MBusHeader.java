/*
 * Holds the header values of one device entry, identified by a bus address, as plain get/set
 * fields. The manufacturer is kept twice, as a packed number and as three letters, and each of the
 * two setters recomputes the other form through calcNR or calcText. The two forms agree only when
 * changed through those setters. getMediumText names one medium code and shows every other code as
 * its number.
 */
package torronex.Device.Common.MBus;

import torronex.Debug;

public class MBusHeader
{
  int             serialNr         = 0;
  /**
   * Packed three-letter code; see calcNR for the layout.
   */
  int             manufacturer     = 0;
  int             generation       = 0;
  int             medium           = 0;
  int             accessMeter      = 0;
  int             status           = 0;
  int             signature        = 0;
  long            rechenWerksNr    = 0L;
  /**
   * Starts as "" so getManufacturerText returns an empty string until a manufacturer setter runs.
   */
  String          manufacturerText = "";
  int             address          = 0;

  /**
   * Only the address is set here; every other value keeps its field default until its setter is
   * called.
   */
  public MBusHeader(final int address)
  {
    this.address = address;
  }

  public int getSerialNr()
  {
    return serialNr;
  }

  public void setSerialNr(final int serialNr)
  {
    this.serialNr = serialNr;
  }

  public int getSignature()
  {
    return signature;
  }

  public void setSignature(final int signature)
  {
    this.signature = signature;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(final int status)
  {
    this.status = status;
  }

  public int getAccessMeter()
  {
    return accessMeter;
  }

  public void setAccessMeter(final int accessMeter)
  {
    this.accessMeter = accessMeter;
  }

  public int getMedium()
  {
    return medium;
  }

  public String getMediumText()
  {
    // Any code other than 2 comes back as its decimal string, e.g. 7 gives "7".
    final String ret = "" + getMedium();
    // medium code 2 = electricity
    if (getMedium() == 2)
    {
      return "Elektrizität";
    }
    return ret;
  }

  public void setMedium(final int medium)
  {
    this.medium = medium;
  }

  public int getGeneration()
  {
    return generation;
  }

  public void setGeneration(final int generation)
  {
    this.generation = generation;
  }

  public int getManufacturer()
  {
    return manufacturer;
  }

  public String getManufacturerText()
  {
    return manufacturerText;
  }

  public void setManufacturer(final int manufacturer)
  {
    this.manufacturer = manufacturer;
    // Keeps the text form in step with the number.
    manufacturerText = calcText(manufacturer);
  }

  public void setManufacturerText(final String manufacturerText)
  {
    this.manufacturerText = manufacturerText;
    // Keeps the numeric form in step with the text.
    manufacturer = calcNR(manufacturerText);
  }

  public long getRechenWerksNr()
  {
    return rechenWerksNr;
  }

  /**
   * Packs the first three characters into 5-bit fields, each being the char minus 64: "ABC" gives
   * 1*1024 + 2*32 + 3 = 1091. The text must have at least three characters or charAt throws, and
   * extra characters are ignored. Each character must map to 1..31 for calcText to give it back.
   */
  public static int calcNR(final String text)
  {
    int ret = 0;
    final char c1 = text.charAt(0);
    final char c2 = text.charAt(1);
    final char c3 = text.charAt(2);
    final int v1 = (c1 - 64) * 32 * 32;
    final int v2 = (c2 - 64) * 32;
    final int v3 = (c3 - 64);
    ret = v1 + v2 + v3;
    return ret;
  }

  /**
   * Reverses calcNR by splitting the number into 5-bit groups: 1091 / 1024 = 1 with rest 67, and
   * 67 / 32 = 2 with rest 3, which gives 'A','B','C'.
   */
  public static String calcText(final int nr)
  {
    String ret = "";
    final int v1 = nr / (32 * 32);
    final int r1 = nr - (v1 * (32 * 32));
    final int v2 = r1 / 32;
    final int r2 = r1 - (v2 * 32);
    final char c1 = (char) (v1 + 64);
    final char c2 = (char) (v2 + 64);
    final char c3 = (char) (r2 + 64);
    // The brackets turn c2 into a String first, so c1 is appended as a character instead of being
    // added numerically to c2.
    ret = c1 + (c2 + String.valueOf(c3));
    return ret;
  }

  public void setRechenWerksNr(final long rechenWerksNr)
  {
    this.rechenWerksNr = rechenWerksNr;
  }

  public int getAddress()
  {
    return address;
  }

  public void setAddress(final int address)
  {
    this.address = address;
  }

  /**
   * Repeats the calcNR arithmetic inline for one sample code and prints the packed number.
   */
  public static void main(String[] args)
  {
    Debug.init();
    final String text = "RKE";
    int ret = 0;
    final char c1 = text.charAt(0);
    final char c2 = text.charAt(1);
    final char c3 = text.charAt(2);
    final int v1 = (c1 - 64) * 32 * 32;
    final int v2 = (c2 - 64) * 32;
    final int v3 = (c3 - 64);
    ret = v1 + v2 + v3;
    Debug.println("RKE:" + ret);

  }
}
