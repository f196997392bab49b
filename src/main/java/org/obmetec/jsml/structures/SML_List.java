/*
 * Decodes a list whose TL length is its entry count, creating and decoding one SML_ListEntry per
 * element.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/** Sequence of list entries. */
public class SML_List extends ASNObject
{
  SML_ListEntry[] entries = new SML_ListEntry[0];

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.LIST)
    {
      tl.skip(is);
      return false;
    }
    entries = new SML_ListEntry[tl.length];
    boolean ok = true;
    for (int i = 0; i < entries.length; i++)
    {
      entries[i] = new SML_ListEntry();
      // With ok on the right of &&, every later entry is still decoded after a failed one, so the
      // stream ends past the whole list.
      ok = entries[i].decode(is) && ok;
    }
    return ok;
  }

  public SML_ListEntry[] getValListEntry()
  {
    return entries;
  }
}
