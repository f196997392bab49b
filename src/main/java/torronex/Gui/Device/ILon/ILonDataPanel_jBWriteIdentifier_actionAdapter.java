/*
 * Forwards action events from the write-identifier button to
 * ILonDataPanel.jBWriteIdentifier_actionPerformed on the panel given at construction.
 */
package torronex.Gui.Device.ILon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ILonDataPanel_jBWriteIdentifier_actionAdapter implements ActionListener {
  private ILonDataPanel adaptee;
  ILonDataPanel_jBWriteIdentifier_actionAdapter(ILonDataPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBWriteIdentifier_actionPerformed(e);
  }
}
