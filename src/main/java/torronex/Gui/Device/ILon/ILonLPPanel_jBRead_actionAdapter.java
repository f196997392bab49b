/*
 * Forwards action events from the read button to ILonLPPanel.jBRead_actionPerformed on the panel
 * given at construction.
 */
package torronex.Gui.Device.ILon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ILonLPPanel_jBRead_actionAdapter implements ActionListener {
  private ILonLPPanel adaptee;
  ILonLPPanel_jBRead_actionAdapter(ILonLPPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}
