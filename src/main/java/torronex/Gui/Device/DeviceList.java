/*
 * A single-selection JList filled from BasicDevice.list when it is built. add and remove change
 * only the list model, not the stored devices. If the listing throws, the list keeps the devices
 * added so far.
 */
package torronex.Gui.Device;

import torronex.Device.Common.BasicDevice;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List of all devices (left side of the DeviceMainPanel).
 */
public class DeviceList extends JList<BasicDevice> {

  private static final long serialVersionUID = 1L;
  DefaultListModel<BasicDevice> model = new DefaultListModel<BasicDevice>();

  public DeviceList() {
    super();
    setModel(model);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    try {
      for (BasicDevice d : BasicDevice.list()) {
        model.addElement(d);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public BasicDevice getSelected() {
    return getSelectedValue();
  }

  public void add(BasicDevice device) {
    model.addElement(device);
  }

  public void remove(BasicDevice device) {
    model.removeElement(device);
  }
}
