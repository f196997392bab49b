/*
 * A single-method interface, so any class that opens a port can supply a name for itself.
 */
package torronex;

/**
 * Whoever opens a port: a device, job or panel, named in the port's log.
 */
public interface PortOwner {
  public String getOwnerName();
}
