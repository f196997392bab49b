/*
 * The constructor builds the test panel on the port, adds it to the window, then opens the port
 * with that panel and the address. The open result is kept in openState and, when it is not
 * PORT_OK, shown after the port name in the title.
 */
package torronex.Gui.Device;

import torronex.Port;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * Window of the port test: opens the port with the given address (baud:bits:stop:parity, the
 * telephone number or host:port) and shows the DeviceTestPanel; its close button closes the port.
 */
public class DeviceFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  DeviceTestPanel deviceTestPanel = null;
  int openState = Port.PORT_NOT_OK;

  public DeviceFrame(Port port, String address) {
    super("Test " + port.getName());
    deviceTestPanel = new DeviceTestPanel(this, port);
    getContentPane().add(deviceTestPanel, BorderLayout.CENTER);
    openState = port.open(deviceTestPanel, address);
    setTitle("Test " + port.getName() + (openState == Port.PORT_OK ? "" : " (" + openState + ")"));
  }
}
