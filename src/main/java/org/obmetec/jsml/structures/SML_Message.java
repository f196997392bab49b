/*
 * Decodes one six-element SML message and then checks the end-of-message byte that follows the
 * crc. Every field is decoded even after an earlier failure, so the stream ends past the message.
 */
package org.obmetec.jsml.structures;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One SML message: transactionId, groupNo, abortOnError, messageBody, crc16, endOfSmlMsg (0x00).
 */
public class SML_Message extends ASNObject
{
  OctetString transactionId = new OctetString();
  Unsigned8 groupNo = new Unsigned8();
  Unsigned8 abortOnError = new Unsigned8();
  SML_MessageBody messageBody = new SML_MessageBody();
  Unsigned16 crc16 = new Unsigned16();

  @Override
  boolean decode(TLField tl, DataInputStream is) throws IOException
  {
    if (tl.type != TLField.LIST || tl.length != 6)
    {
      return false;
    }
    boolean ok = transactionId.decode(is);
    ok = groupNo.decode(is) && ok;
    ok = abortOnError.decode(is) && ok;
    ok = messageBody.decode(is) && ok;
    ok = crc16.decode(is) && ok;
    // The end byte is read directly rather than through TLField, and it is read before ok is
    // consulted, so it is consumed even when a field failed.
    return is.readUnsignedByte() == 0x00 && ok;
  }

  public SML_MessageBody getMessageBody()
  {
    return messageBody;
  }
}
