/*
 * Decodes a seven-element get-list response. It keeps only the server id and the value list and
 * reads over every other element in its fixed position.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Get-list response (tag 0x0701): clientId?, serverId, listName?, actSensorTime?, valList,
 * listSignature?, actGatewayTime?.
 */
public class SML_GetListRes extends ASNObject
{
  OctetString serverId = new OctetString();
  SML_List valList = new SML_List();

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.LIST || tl.length != 7)
    {
      tl.skip(is);
      return false;
    }
    // The elements are positional, so each unused one must still be read over for the next decode
    // to start at its own element.
    TLField.skipElement(is); // clientId
    boolean ok = serverId.decode(is);
    TLField.skipElement(is); // listName
    TLField.skipElement(is); // actSensorTime
    // With ok on the right of &&, valList is decoded even when serverId failed, so the stream
    // keeps its place.
    ok = valList.decode(is) && ok;
    TLField.skipElement(is); // listSignature
    TLField.skipElement(is); // actGatewayTime
    return ok;
  }

  public OctetString getServerId()
  {
    return serverId;
  }

  public SML_List getValList()
  {
    return valList;
  }
}
