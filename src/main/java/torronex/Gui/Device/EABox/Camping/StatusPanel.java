/*
 * A one-line label inside a lowered bevel. Null or empty text becomes a single space so the label
 * keeps the height of a line, and getText trims, so that space reads back as an empty string.
 */
package torronex.Gui.Device.EABox.Camping;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status line of the camping frame.
 */
public class StatusPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel jLText = new JLabel();

  public StatusPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    this.setBorder(BorderFactory.createLoweredBevelBorder());
    jLText.setText(" ");
    this.add(jLText, BorderLayout.CENTER);
  }

  public void setText(String text) {
    jLText.setText(text == null || text.length() == 0 ? " " : text.trim());
  }

  public String getText() {
    return jLText.getText().trim();
  }
}
