/*
 * Forwards action events from the read-time button to ILonDataPanel.jBReadTime_actionPerformed on
 * the panel given at construction.
 */
package torronex.Gui.Device.ILon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ILonDataPanel_jBReadTime_actionAdapter implements ActionListener {
  private ILonDataPanel adaptee;
  ILonDataPanel_jBReadTime_actionAdapter(ILonDataPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBReadTime_actionPerformed(e);
  }
}
