/*
 * Modal dialog that asks for one M-Bus ID and hands it back through getMBusID after it closes.
 * Enter in the field and the Suchen button share one handler, which stores the trimmed text and
 * disposes the dialog. Abbrechen stores null. Closing the window by its frame leaves the field at
 * its initial null, the same as cancelling. Because the dialog is modal, a caller's
 * setVisible(true) returns only after one of these paths ran, so getMBusID must be read
 * afterwards.
 */
package torronex.Gui.Search;

import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * "MBus-Gerätesuche" of the address tree: asks for the M-Bus ID (serial number) of a meter; the
 * address tree then looks for the MSL3 whose M-Bus configuration holds it.
 */
public class MBusSearchDialog extends JDialog
{
  JTextField jTFMBusID = new JTextField(16);
  JButton jBOK = new JButton("Suchen");
  JButton jBCancel = new JButton("Abbrechen");
  /**
   * Stays null until OK is pressed. An empty field yields "" rather than null, so callers must
   * tell the two apart.
   */
  String mBusID = null;

  public MBusSearchDialog(MainFrame frame)
  {
    // true makes the dialog modal, so setVisible blocks the caller until dispose runs.
    super(frame, "MBus-Gerätesuche", true);
    jbInit();
    pack();
    setLocationRelativeTo(frame);
  }

  private void jbInit()
  {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.add(new JLabel("M-Bus ID:"));
    p.add(jTFMBusID);
    // Enter in the field uses the same adapter as the button, so both store the ID the same way.
    jTFMBusID.addActionListener(new MBusSearchDialog_jBOK_actionAdapter(this));
    JPanel b = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    jBOK.addActionListener(new MBusSearchDialog_jBOK_actionAdapter(this));
    jBCancel.addActionListener(new MBusSearchDialog_jBCancel_actionAdapter(this));
    b.add(jBOK);
    b.add(jBCancel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(p, BorderLayout.CENTER);
    getContentPane().add(b, BorderLayout.SOUTH);
  }

  /**
   * The ID typed in, trimmed; null when the dialog was cancelled.
   */
  public String getMBusID()
  {
    return mBusID;
  }

  public void jBOK_actionPerformed(ActionEvent e)
  {
    // Surrounding blanks are dropped, e.g. " 12345678 " becomes "12345678". A field holding only
    // blanks gives "".
    mBusID = jTFMBusID.getText().trim();
    dispose();
  }

  public void jBCancel_actionPerformed(ActionEvent e)
  {
    mBusID = null;
    dispose();
  }
}

class MBusSearchDialog_jBOK_actionAdapter implements ActionListener
{
  private MBusSearchDialog adaptee;

  MBusSearchDialog_jBOK_actionAdapter(MBusSearchDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBOK_actionPerformed(e);
  }
}

class MBusSearchDialog_jBCancel_actionAdapter implements ActionListener
{
  private MBusSearchDialog adaptee;

  MBusSearchDialog_jBCancel_actionAdapter(MBusSearchDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
