/*
 * Unsigned SML integer whose getVal returns the inherited value unchanged, as long.
 */
package org.obmetec.jsml.structures;

/** Unsigned integer (nominal 64 bit). */
public class Unsigned64 extends SMLInteger
{
  @Override
  boolean isSigned()
  {
    return false;
  }

  public long getVal()
  {
    return value;
  }
}
