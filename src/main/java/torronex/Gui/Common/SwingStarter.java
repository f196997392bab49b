/*
 * Runs the thread's run() on the event dispatch thread, at once if already there, else queued; the
 * thread is never started itself.
 */
package torronex.Gui.Common;

import javax.swing.SwingUtilities;

/**
 * Runs the work of a thread on the event dispatch thread.
 */
public class SwingStarter {

  public static void start(Thread t) {
    if (SwingUtilities.isEventDispatchThread()) {
      t.run();
    }
    else {
      SwingUtilities.invokeLater(t);
    }
  }
}
