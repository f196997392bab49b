/*
 * Decodes a seven-element public open request and keeps only clientId, its second element.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Public open request (tag 0x0100): codepage?, clientId, reqFileId, serverId?, username?,
 * password?, smlVersion?.
 */
public class SML_PublicOpenReq extends ASNObject
{
  OctetString clientId = new OctetString();

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.LIST || tl.length != 7)
    {
      tl.skip(is);
      return false;
    }
    TLField.skipElement(is); // codepage
    boolean ok = clientId.decode(is);
    // Starts at 2 because codepage and clientId are already read. The loop reads over the five
    // remaining elements so the stream ends past the request.
    for (int i = 2; i < 7; i++)
    {
      TLField.skipElement(is);
    }
    return ok;
  }

  public OctetString getClientId()
  {
    return clientId;
  }
}
