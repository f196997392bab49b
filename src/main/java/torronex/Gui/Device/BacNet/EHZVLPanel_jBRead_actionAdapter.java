/*
 * Forwards the read button's action events to BacNetDataPanel.jBRead_actionPerformed.
 */
package torronex.Gui.Device.BacNet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EHZVLPanel_jBRead_actionAdapter implements ActionListener {
  private BacNetDataPanel adaptee;
  EHZVLPanel_jBRead_actionAdapter(BacNetDataPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}
