/*
 * Forwards component resize events to ILonLPPanel.this_componentResized so that the split divider
 * is kept at its ratio.
 */
package torronex.Gui.Device.ILon;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ILonLPPanel_this_componentAdapter extends ComponentAdapter {
  private ILonLPPanel adaptee;
  ILonLPPanel_this_componentAdapter(ILonLPPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void componentResized(ComponentEvent e) {
    adaptee.this_componentResized(e);
  }
}
