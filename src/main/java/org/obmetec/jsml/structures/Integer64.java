/*
 * Signed SML integer whose getVal returns the decoded long unchanged.
 */
package org.obmetec.jsml.structures;

/** Signed integer (nominal 64 bit). */
public class Integer64 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return true;
  }

  public long getVal()
  {
    return value;
  }
}
