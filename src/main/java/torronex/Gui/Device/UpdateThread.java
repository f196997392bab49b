/*
 * Runs in the background after a device is opened. It first calls initComponents on each sub panel
 * that has not yet built its components, in list order, and marks each one done even if it failed.
 * It then posts a validate and repaint of the main panel to the Swing event thread. After that it
 * posts inputPanel.checkState to the event thread once a second until stopIt is called or the
 * thread is interrupted.
 */
package torronex.Gui.Device;

import javax.swing.SwingUtilities;

/**
 * Builds the tabs of the device just opened (initComponents of every sub panel, in their order)
 * and then, until it is stopped, shows every second whether the device's connection is open.
 */
public class UpdateThread extends Thread {

  AddressDeviceMainPanel mainPanel = null;
  DeviceInputPanel inputPanel = null;
  /**
   * Volatile because stopIt sets it from another thread while run reads it.
   */
  volatile boolean stopped = false;

  public UpdateThread(AddressDeviceMainPanel mainPanel, DeviceInputPanel inputPanel) {
    super("UpdateThread");
    this.mainPanel = mainPanel;
    this.inputPanel = inputPanel;
  }

  public void stopIt() {
    stopped = true;
  }

  @Override
  public void run() {
    for (DeviceSubPanel p : inputPanel.subPanels()) {
      if (stopped) {
        return;
      }
      // A panel already marked is skipped, so components are built once per panel.
      if (!p.hasInitComponents()) {
        try {
          p.initComponents();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        // Marked done even after an exception, so a failing panel is not tried again.
        p.setInitComponentsDone(true);
      }
    }
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        mainPanel.validate();
        mainPanel.repaint();
      }
    });
    while (!stopped) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Checked again here because the task runs later on the event thread and stopIt may have
          // been called in between.
          if (!stopped) {
            inputPanel.checkState();
          }
        }
      });
      try {
        sleep(1000);
      }
      catch (InterruptedException e) {
        // An interrupt ends the thread at once, just like stopIt.
        return;
      }
    }
  }
}
