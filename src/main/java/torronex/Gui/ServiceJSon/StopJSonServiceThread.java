/*
 * Runs the stop command on its own thread, reusing the exec and write helpers and the serviceFrame
 * field it inherits from StartJSonServiceThread.
 */
package torronex.Gui.ServiceJSon;

import torronex.Tools.WriteListener;

import java.io.IOException;

/**
 * Stops the JSON service ("net stop JSonComServer") and streams the command output to the
 * listener; the frame closes after "FERTIG".
 */
public class StopJSonServiceThread extends StartJSonServiceThread {

  public StopJSonServiceThread(JSonServiceFrame serviceFrame, WriteListener listener) {
    super(serviceFrame, listener);
  }

  public void run() {
    try {
      exec("net stop JSonComServer");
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
