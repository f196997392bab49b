/*
 * A one-method callback through which code that removes objects notifies whoever registered
 * interest.
 */
package torronex;

/**
 * Told when a BasicObject (address, device) has been deleted.
 */
public interface IFStateListener {
  public void objectDeleted(BasicObject object);
}
