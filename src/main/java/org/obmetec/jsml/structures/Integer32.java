/*
 * Signed SML integer whose getVal narrows the decoded long to an int.
 */
package org.obmetec.jsml.structures;

/** Signed integer (nominal 32 bit). */
public class Integer32 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return true;
  }

  public int getVal()
  {
    return (int) value;
  }
}
