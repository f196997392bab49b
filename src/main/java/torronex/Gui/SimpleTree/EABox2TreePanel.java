package torronex.Gui.SimpleTree;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AD08SubChannel;
import torronex.Device.EABox2.EABox2BasicDevice;
import torronex.Device.EABox2.EABox2SubChannel;

/**
 * Tree of an EA-Box 2 or AD08 for the chart: one node per analog channel, below it one node per kind of
 * value the load-profile memory holds (EABox2SubChannel).
 */
public class EABox2TreePanel extends SimpleTreePanel {

  private static final long serialVersionUID = 1L;
  EABox2BasicDevice device = null;

  public EABox2TreePanel(EABox2BasicDevice device) {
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
      SimpleNode n = new SimpleNode(EABox2SubChannel.channelNames(device)[i]);
      root.add(n);
      for (int t = 0; t < types.length; t++) {
        if (types[t]) {
          n.add(new SimpleNode(device instanceof AD08Device ? new AD08SubChannel((AD08Device) device, i, t)
              : new EABox2SubChannel(device, i, t)));
        }
      }
    }
  }
}
