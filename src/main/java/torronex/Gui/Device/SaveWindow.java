/*
 * Borderless window showing a centred "Speichern..." label on a white panel with a grey line
 * border; it sets no size or position of its own.
 */
package torronex.Gui.Device;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Small window that tells the user that the data are being saved.
 */
public class SaveWindow extends JWindow {

  private static final long serialVersionUID = 1L;
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();

  public SaveWindow() {
    super();
    // Any exception while building the content is printed, and the window is still created,
    // possibly empty.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    jPanel1.setLayout(new BorderLayout());
    jPanel1.setBackground(Color.white);
    jPanel1.setBorder(BorderFactory.createLineBorder(Color.gray));
    jLabel1.setText("Speichern...");
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel1.add(jLabel1, BorderLayout.CENTER);
    getContentPane().add(jPanel1, BorderLayout.CENTER);
  }
}
