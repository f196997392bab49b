/*
 * Turns a reader into a writer: the reader's startReading entry point is routed to startWriting,
 * which subclasses fill in.
 */
package torronex.Device.Common;

/**
 * Base of the writers: a reader whose work is writing. BasicReader.startReader runs it like any
 * reader; startReading calls startWriting, which the writers override (or their family base does).
 */
public abstract class BasicWriter extends BasicReader {

  public BasicWriter() {
    super();
  }

  public BasicWriter(BasicDevice device, String name) {
    super(device, name);
  }

  /**
   * A subclass that overrides startReading again would bypass startWriting.
   */
  @Override
  public void startReading() {
    startWriting();
  }

  /**
   * Writes to the device. A writer that does not override it writes nothing.
   */
  public void startWriting() {
  }
}
