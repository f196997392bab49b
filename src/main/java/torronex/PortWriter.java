/*
 * Performs one write on its own thread. It tells the reader a write is coming, writes and flushes
 * the frame, and adds the frame's length to the port's byte counter. In a finally block it always
 * tells the reader the write is over and marks itself inactive.
 */
package torronex;

import java.io.OutputStream;

/**
 * Writes one frame to the output stream of a serial port. The reader drops old input before and
 * takes up events again after the write.
 */
public class PortWriter extends Thread {

  PortControl port = null;
  PortReader portReader = null;
  OutputStream out = null;
  byte[] data = null;
  boolean active = true;

  public PortWriter(PortControl port, PortReader portReader, OutputStream out, byte[] data) {
    super("PortWriter");
    this.port = port;
    this.portReader = portReader;
    this.out = out;
    this.data = data;
  }

  @Override
  public void run() {
    try {
      if (portReader != null) {
        portReader.preWrite();
      }
      // If stopIt ran before this check, no bytes are written, but preWrite and pastWrite still
      // run.
      if (active && out != null && data != null) {
        out.write(data);
        out.flush();
        // The counter grows by data.length only after a flush that did not throw.
        port.setTransferredBytes(port.getTransferredBytes() + data.length);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      if (port != null) {
        port.writeError(this, 1, "WRITE " + port.getName() + ": " + e.getMessage());
      }
    }
    finally {
      if (portReader != null) {
        portReader.pastWrite();
      }
      active = false;
    }
  }

  public boolean isActive() {
    return active;
  }

  public void stopIt() {
    active = false;
  }
}
