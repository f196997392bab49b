package torronex.Gui.SimpleTree;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AD08SubChannel;

/**
 * Tree of an AD08 for the chart: one node per analog channel, below it one node per kind of
 * value the load-profile memory holds (AD08SubChannel).
 */
public class AD08TreePanel extends SimpleTreePanel {

  private static final long serialVersionUID = 1L;
  AD08Device device = null;

  public AD08TreePanel(AD08Device device) {
    super();
    this.device = device;
    root.setUserObject(device);
    reloadTree();
  }

  @Override
  protected void fillTree(SimpleNode root) {
    if (device == null) return;
    boolean[] types = {device.getLPConfig().isMax(), device.getLPConfig().isMin(),
        device.getLPConfig().isMittel(), device.getLPConfig().isMomentan()};
    for (int i = 0; i < 8; i++) {
      SimpleNode n = new SimpleNode(device.getAnalogValue().getChannelName()[i]);
      root.add(n);
      for (int t = 0; t < types.length; t++) {
        if (types[t]) {
          n.add(new SimpleNode(new AD08SubChannel(device, i, t)));
        }
      }
    }
  }
}
