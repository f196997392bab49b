/*
 * Picks the decoder from the TL type and, for integers, from the byte count. It then passes the TL
 * field it has already read, so the field is not read twice.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The value of a list entry: a choice, implied by its TL field, of boolean, octet string, signed
 * or unsigned integer (the class follows the byte count).
 */
public class SML_Value extends ASNObject
{
  ASNObject choice = null;

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    switch (tl.type)
    {
      case TLField.OCTET_STRING:
        choice = new OctetString();
        break;
      case TLField.BOOLEAN:
        choice = new SML_Boolean();
        break;
      case TLField.SIGNED:
        // The byte count alone decides the class: 3 bytes give Integer32 and 5 bytes give
        // Integer64.
        choice = tl.length <= 1 ? new Integer8() : tl.length <= 2 ? new Integer16()
            : tl.length <= 4 ? new Integer32() : new Integer64();
        break;
      case TLField.UNSIGNED:
        choice = tl.length <= 1 ? new Unsigned8() : tl.length <= 2 ? new Unsigned16()
            : tl.length <= 4 ? new Unsigned32() : new Unsigned64();
        break;
      default:
        // Lists and unknown types are read over and reported false.
        tl.skip(is);
        return false;
    }
    return choice.decode(tl, is);
  }

  public ASNObject getChoice()
  {
    return choice;
  }
}
