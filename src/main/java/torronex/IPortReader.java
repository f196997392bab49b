/*
 * Adds only a constructor that passes the thread name on to Thread.
 */
package torronex;

/**
 * Base of the threads that read from a serial port (PortReader); panels recognise the port's own
 * echo text by this type.
 */
public abstract class IPortReader extends Thread {

  public IPortReader(String name) {
    super(name);
  }
}
