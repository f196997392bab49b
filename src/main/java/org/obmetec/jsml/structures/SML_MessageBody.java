/*
 * Decodes a two-element message body: the tag picks the decoder for the second element. For tags
 * without a decoder, that element is read over and choice stays null.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Message body: the tag (0x0100 open request ... 0x0701 get-list response) and the body it
 * selects. Bodies of other tags are read over; their choice stays null.
 */
public class SML_MessageBody extends ASNObject
{
  public static final int OPEN_REQUEST = 0x0100;
  public static final int GET_LIST_RESPONSE = 0x0701;

  Unsigned32 tag = new Unsigned32();
  ASNObject choice = null;

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.LIST || tl.length != 2)
    {
      tl.skip(is);
      return false;
    }
    // Without a tag no decoder can be chosen, so the method returns before the second element.
    if (!tag.decode(is))
    {
      return false;
    }
    switch (tag.getVal())
    {
      case OPEN_REQUEST:
        choice = new SML_PublicOpenReq();
        return choice.decode(is);
      case GET_LIST_RESPONSE:
        choice = new SML_GetListRes();
        return choice.decode(is);
      default:
        // Unknown bodies still return true, so messages of other kinds do not make decode report a
        // failure.
        TLField.skipElement(is);
        return true;
    }
  }

  public Unsigned32 getTag()
  {
    return tag;
  }

  public ASNObject getChoice()
  {
    return choice;
  }
}
