/*
 * Holds, in arrival order, the messages decoded from one transport packet. getMessages returns the
 * field itself, not a copy.
 */
package org.obmetec.jsml.structures;

import java.util.ArrayList;
import java.util.List;

/** The messages of one SML transport packet. */
public class SML_File
{
  List<SML_Message> messages = new ArrayList<SML_Message>();

  public void add(SML_Message message)
  {
    messages.add(message);
  }

  public List<SML_Message> getMessages()
  {
    return messages;
  }
}
