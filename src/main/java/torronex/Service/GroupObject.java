/*
 * Records a channel together with its creation time. toRemove reports true once more than MAX_AGE,
 * which is 200000 ms or 200 s, has passed since construction.
 */
package torronex.Service;

import frontoffice.Database.Communication.Channel;

/**
 * Sperre eines Kanals, solange ein Quellgruppen-Auftrag ihn schaltet. Ein Eintrag, der länger
 * als ein Auftrag dauern darf (100 s) stehen bleibt, wird bei der nächsten Anfrage entfernt.
 */
public class GroupObject {
  static final long MAX_AGE = 200000L;
  Channel channel = null;
  long created = 0;

  public GroupObject(Channel channel) {
    this.channel = channel;
    this.created = System.currentTimeMillis();
  }

  public Channel getChannel() {
    return channel;
  }

  /**
   * Compares against the wall clock, so changing the system clock shifts the computed age.
   */
  public boolean toRemove() {
    return System.currentTimeMillis() - created > MAX_AGE;
  }
}
