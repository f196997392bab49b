/*
 * Adds nothing of its own, because EABox2TreePanel.fillTree checks for an AD08Device itself and
 * builds AD08SubChannel nodes.
 */
package torronex.Gui.SimpleTree;

import torronex.Device.AD08.AD08Device;

/**
 * Tree of an AD08 for the chart: the EA-Box 2 tree (EABox2TreePanel), whose curves are
 * AD08SubChannels.
 */
public class AD08TreePanel extends EABox2TreePanel {

  private static final long serialVersionUID = 1L;

  public AD08TreePanel(AD08Device device) {
    super(device);
  }
}
