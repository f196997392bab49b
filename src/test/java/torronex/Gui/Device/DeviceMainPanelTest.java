/*
 * Builds a DeviceMainPanel on a new MainFrame and presses its "new" buttons in turn: the plain one
 * makes an SMS2Device, and the others make an MSLDevice and an ABBDevice named from the resource
 * bundle. Each new device is expected to be selected in the list and shown in the input panel. The
 * SMS2 and MSL devices are saved to their files.
 */
package torronex.Gui.Device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.Device.ABB.ABBDevice;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.SMS2.SMS2Device;
import torronex.Gui.MainFrame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The device list editor of the SMS flavours: its "new" buttons make a device, show its tabs and
 * save it.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DeviceMainPanelTest {


  @Test
  void newButtonsMakeDevicesThatAreShownAndSaved() throws Exception {
    Path home = Files.createTempDirectory("mainwindow");
    System.setProperty("user.home", home.toString());
    Address.reloadList();
    BasicDevice.relodedList();
    ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Res");
    MainFrame[] frame = new MainFrame[1];
    DeviceMainPanel[] panel = new DeviceMainPanel[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new MainFrame();
      // Frame and panel are created on the event thread and handed out through one-element arrays.
      panel[0] = new DeviceMainPanel(frame[0]);
    });
    DeviceMainPanel p = panel[0];
    // The list may already hold devices, so growth is measured against this count.
    int before = p.deviceList.getModel().getSize();

    // invokeAndWait is enough here because the button opens no dialog: the device is made,
    // selected and shown within the click.
    SwingUtilities.invokeAndWait(() -> p.jBNew.doClick());
    assertEquals(before + 1, p.deviceList.getModel().getSize());
    BasicDevice sms = p.deviceList.getSelected();
    assertTrue(sms instanceof SMS2Device);
    assertSame(sms, p.deviceInputPanel.getDevice());
    assertEquals(res.getString("geraet"), p.jTabbedPane1.getTitleAt(0));
    // One tab for "Gerät" plus one per sub panel of the device.
    assertEquals(1 + p.deviceInputPanel.subPanels().size(), p.jTabbedPane1.getTabCount());
    SwingUtilities.invokeAndWait(() -> p.jBSave.doClick());
    assertTrue(sms.getFile().exists());

    SwingUtilities.invokeAndWait(() -> p.jBNewMSL.doClick());
    BasicDevice msl = p.deviceList.getSelected();
    assertTrue(msl instanceof MSLDevice);
    assertEquals(res.getString("neues_msl_geraet"), msl.getName());
    assertSame(msl, p.deviceInputPanel.getDevice());
    SwingUtilities.invokeAndWait(() -> p.jBSave.doClick());
    assertTrue(msl.getFile().exists());

    // The ABB device is only checked as selected and shown; it is not saved before the frame is
    // disposed.
    SwingUtilities.invokeAndWait(() -> p.jBNewABB.doClick());
    BasicDevice abb = p.deviceList.getSelected();
    assertTrue(abb instanceof ABBDevice);
    assertEquals(res.getString("neues_abb_geraet"), abb.getName());
    assertSame(abb, p.deviceInputPanel.getDevice());
    SwingUtilities.invokeAndWait(() -> frame[0].dispose());
  }
}
