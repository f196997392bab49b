/*
 * Runs the stop command on its own thread, reusing the exec and write helpers and the serviceFrame
 * field it inherits from StartServiceThread.
 */
package torronex.Gui.Service;

import torronex.Tools.WriteListener;

import java.io.IOException;

/**
 * Stops the comserver service ("net stop comserver") and streams the command output to the
 * listener; the frame closes after "FERTIG".
 */
public class StopServiceThread extends StartServiceThread {

  public StopServiceThread(ServiceFrame serviceFrame, WriteListener listener) {
    super(serviceFrame, listener);
  }

  public void run() {
    try {
      exec("net stop comserver");
      // isReady closes the frame only once it finds this text.
      write(this, "\nFERTIG");
      serviceFrame.isReady();
    }
    catch (IOException ex) {
      ex.printStackTrace();
      write(this, "\n" + ex.getMessage());
    }
  }
}
