/*
 * Builds a ModBusInputPanel for a fresh ModBusDevice, edits it, switches it to TCP and saves it.
 * The test checks how the connection type decides what save writes into the device: the pool modem
 * is kept only for a modem connection, and the TCP address becomes both the TCP address and the
 * port name. It also checks that the changed flag goes up on an edit and down again on save.
 */
package torronex.Gui.Device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Gui.Device.ModBus.ModBusInputPanel;
import torronex.Port;
import torronex.ProEnergy.PEAddress;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The "Gerät" tab writes the connection into the device: the pool modem belongs to a modem
 * connection only, the TCP address is the port of a TCP connection, and an edit is reported
 * until it is saved.
 */
class DeviceInputPanelTest {


  @Test
  void connectionTypeDecidesWhatIsWrittenIntoTheDevice() throws Exception {
    Path home = Files.createTempDirectory("mainwindow");
    System.setProperty("user.home", home.toString());
    Address.reloadList();
    BasicDevice.relodedList();
    // Fresh lists on a fresh home so the new address and device do not meet entries from other
    // tests.
    Address address = PEAddress.createNew("Halle 2");
    ModBusDevice device = (ModBusDevice) address.createDevice(
        BasicDeviceType.getDefault().get(29, 0), null, "Zaehler 7");
    // A new device starts with the pool modem on, which is why the panel opens on a modem
    // connection.
    assertTrue(device.usePoolModem());
    SwingUtilities.invokeAndWait(() -> {
      // Built on the event thread with no frame and no main panel; the panel needs only the device
      // here.
      DeviceInputPanel p = new ModBusInputPanel(null, null, device);
      // a pool-modem device is shown with a modem connection
      assertEquals(Port.PORT_MODEM, p.getPortType());
      assertTrue(p.jCBPoolModem.isSelected());
      assertFalse(p.dataHasChanged());

      p.jTFName.setText("Zaehler 8");
      assertTrue(p.dataHasChanged());
      p.tcpPanel.setIP("127.0.0.1:5020");
      // setActive switches the panel to a TCP connection before save, so save writes TCP and drops
      // the pool modem.
      p.setActive(Port.PORT_TCPIP);
      p.save();
      assertFalse(p.dataHasChanged());
    });
    assertEquals("Zaehler 8", device.getName());
    assertEquals(Port.PORT_TCPIP, device.getPortType());
    assertFalse(device.usePoolModem(), "no pool modem without a modem connection");
    assertEquals("127.0.0.1:5020", device.getTCPAddress());
    assertEquals("127.0.0.1:5020", device.getPortName());
  }
}
