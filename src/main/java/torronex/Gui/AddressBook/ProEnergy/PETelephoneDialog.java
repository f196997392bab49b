/*
 * Collects server, database, user and password in a dialog with fixed component positions and, on
 * Start, hands them to a new TelephoneCreator, which reports progress back through setText into
 * the status label. The two adapter classes at the end route the button clicks to
 * jBStart_actionPerformed and jBClose_actionPerformed. setText posts the label change to the event
 * dispatch thread, so it may be called from whatever thread the creator reports on. Closing by the
 * window or by the close button disposes the dialog.
 */
package torronex.Gui.AddressBook.ProEnergy;

import torronex.Gui.Common.MyTextField;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Builds the ProEnergy address book (adressbuch.txt) from the ProEnergy database: server,
 * database, user and password are entered here, the TelephoneCreator does the work and reports
 * through setText.
 */
public class PETelephoneDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  JPanel panel1 = new JPanel();
  JLabel jLServer = new JLabel();
  MyTextField jTFServer = new MyTextField();
  JLabel jLDatabase = new JLabel();
  MyTextField jTFDatabase = new MyTextField();
  JLabel jLUser = new JLabel();
  MyTextField jTFUser = new MyTextField();
  JLabel jLPassword = new JLabel();
  JPasswordField jPFPassword = new JPasswordField();
  JButton jBStart = new JButton();
  JButton jBClose = new JButton();
  JLabel jLState = new JLabel();
  /**
   * Set on each Start click; a second click replaces the reference with a new creator and does
   * nothing to the earlier one.
   */
  TelephoneCreator creator = null;

  public PETelephoneDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      // Disposing on close matches what the close button does, so both ways release the dialog.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      jbInit();
    }
    catch (Exception e) {
      // A failure while building the components is only printed, and the dialog is still
      // constructed.
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // With no layout manager every component is placed by the absolute bounds below: labels at x
    // 15, fields at x 120, rows 30 pixels apart from y 15.
    panel1.setLayout(null);
    jLServer.setText("Server:");
    jLServer.setBounds(new Rectangle(15, 15, 100, 20));
    // Server and database start with text filled in; user and password start empty.
    jTFServer.setText("localhost");
    jTFServer.setBounds(new Rectangle(120, 15, 200, 22));
    jLDatabase.setText("Datenbank:");
    jLDatabase.setBounds(new Rectangle(15, 45, 100, 20));
    jTFDatabase.setText("EBOX");
    jTFDatabase.setBounds(new Rectangle(120, 45, 200, 22));
    jLUser.setText("Benutzer:");
    jLUser.setBounds(new Rectangle(15, 75, 100, 20));
    jTFUser.setBounds(new Rectangle(120, 75, 200, 22));
    jLPassword.setText("Passwort:");
    jLPassword.setBounds(new Rectangle(15, 105, 100, 20));
    jPFPassword.setBounds(new Rectangle(120, 105, 200, 22));
    jBStart.setText("Start");
    jBStart.setBounds(new Rectangle(15, 145, 140, 26));
    jBStart.addActionListener(new PETelephoneDialog_jBStart_actionAdapter(this));
    jBClose.setText("Beenden");
    jBClose.setBounds(new Rectangle(180, 145, 140, 26));
    jBClose.addActionListener(new PETelephoneDialog_jBClose_actionAdapter(this));
    // The status label runs from x 15 to x 415, past the right edge of the field column at x 320.
    jLState.setBounds(new Rectangle(15, 185, 400, 20));
    panel1.add(jLServer, null);
    panel1.add(jTFServer, null);
    panel1.add(jLDatabase, null);
    panel1.add(jTFDatabase, null);
    panel1.add(jLUser, null);
    panel1.add(jTFUser, null);
    panel1.add(jLPassword, null);
    panel1.add(jPFPassword, null);
    panel1.add(jBStart, null);
    panel1.add(jBClose, null);
    panel1.add(jLState, null);
    getContentPane().add(panel1);
  }

  /**
   * Posts the change with invokeLater, so the label is only touched on the event dispatch thread
   * even when the caller runs elsewhere; texts appear in the order they were posted.
   */
  public void setText(final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        jLState.setText(text);
      }
    });
  }

  /**
   * Server, database and user are trimmed, but the password is not, so spaces at its ends are
   * passed on as typed.
   */
  public void jBStart_actionPerformed(ActionEvent e) {
    creator = new TelephoneCreator(this, jTFServer.getText().trim(), jTFDatabase.getText().trim(),
                                   jTFUser.getText().trim(), new String(jPFPassword.getPassword()));
    creator.start();
  }

  /**
   * Only disposes the dialog; a creator that was started is not touched.
   */
  public void jBClose_actionPerformed(ActionEvent e) {
    dispose();
  }
}

/**
 * Forwards Start clicks to the dialog; the Close adapter below does the same for jBClose.
 */
class PETelephoneDialog_jBStart_actionAdapter implements ActionListener {
  private PETelephoneDialog adaptee;

  PETelephoneDialog_jBStart_actionAdapter(PETelephoneDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBStart_actionPerformed(e);
  }
}

class PETelephoneDialog_jBClose_actionAdapter implements ActionListener {
  private PETelephoneDialog adaptee;

  PETelephoneDialog_jBClose_actionAdapter(PETelephoneDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBClose_actionPerformed(e);
  }
}
