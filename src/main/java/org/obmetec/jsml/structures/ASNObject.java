/*
 * Base for the decoders of SML values: the public decode reads the TL field, marks an absent
 * optional value as unselected, and otherwise hands the field to the subclass decode that reads
 * the value.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of every decoded SML value. An optional value that was absent (TL 0x01) stays unselected.
 */
public abstract class ASNObject
{
  /**
   * Only decode sets this, and only to false, so an object that once met an absent value stays
   * unselected.
   */
  boolean selected = true;

  public boolean isSelected()
  {
    return selected;
  }

  /** Reads the TL field and the value; false when the value does not have the expected form. */
  public boolean decode(DataInputStream is) throws IOException
  {
    TLField tl = TLField.read(is);
    if (tl.isAbsent())
    {
      selected = false;
      return true;
    }
    return decode(tl, is);
  }

  abstract boolean decode(TLField tl, DataInputStream is) throws IOException;
}
