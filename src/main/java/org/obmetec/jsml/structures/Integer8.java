/*
 * Signed SML integer whose getVal narrows the decoded long to a byte.
 */
package org.obmetec.jsml.structures;

/** Signed integer (nominal 8 bit). */
public class Integer8 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return true;
  }

  public byte getVal()
  {
    return (byte) value;
  }
}
