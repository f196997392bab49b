/*
 * Decodes one seven-element list entry. It keeps the object name, unit, scaler and value, and
 * reads over status, time and signature in their fixed positions.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of a get-list response: objName (OBIS, 6 bytes), status?, valTime?, unit? (DLMS unit
 * code), scaler? (power of ten), value, valueSignature?.
 */
public class SML_ListEntry extends ASNObject
{
  OctetString objName = new OctetString();
  Unsigned8 unit = new Unsigned8();
  Integer8 scaler = new Integer8();
  SML_Value value = new SML_Value();

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.LIST || tl.length != 7)
    {
      tl.skip(is);
      return false;
    }
    boolean ok = objName.decode(is);
    TLField.skipElement(is); // status
    TLField.skipElement(is); // valTime
    // unit and scaler are optional. An absent one returns true but leaves isSelected false and
    // getVal at 0, so check isSelected before using them.
    ok = unit.decode(is) && ok;
    ok = scaler.decode(is) && ok;
    // Each field is decoded even after an earlier failure, so the entry is always read to its end.
    ok = value.decode(is) && ok;
    TLField.skipElement(is); // valueSignature
    return ok;
  }

  public OctetString getObjName()
  {
    return objName;
  }

  public Unsigned8 getUnit()
  {
    return unit;
  }

  public Integer8 getScaler()
  {
    return scaler;
  }

  public SML_Value getValue()
  {
    return value;
  }
}
