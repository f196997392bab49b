/*
 * Signed SML integer whose getVal narrows the decoded long to a short.
 */
package org.obmetec.jsml.structures;

/** Signed integer (nominal 16 bit). */
public class Integer16 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return true;
  }

  public short getVal()
  {
    return (short) value;
  }
}
