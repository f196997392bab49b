/*
 * Shows a modal dialog with the server address taken from Config and two fields for serial number
 * and name. OK checks the serial number, builds a ConnectDevice and disposes the dialog; Cancel
 * clears the result and disposes it. The caller reads the outcome through getConnectDevice once
 * the dialog has closed.
 */
package torronex.Gui.Device.ConnectServer;

import torronex.Config;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Chooses the device that is reached through the connection server (Config ConnectServer):
 * its serial number at the server and its name. getConnectDevice is null when cancelled.
 */
public class ConnectServerDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  JPanel panel1 = new JPanel();
  JLabel jLServer = new JLabel();
  JLabel jLSerialNr = new JLabel();
  MyTextField jTFSerialNr = new MyTextField();
  JLabel jLName = new JLabel();
  MyTextField jTFName = new MyTextField();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  ConnectDevice connectDevice = null;

  public ConnectServerDialog(MainFrame frame) {
    // Modal, so showing it blocks the caller until the dialog closes; closing it by the window
    // frame leaves connectDevice null, as only OK sets it.
    super(frame, "Verbindungsserver", true);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Null layout: every component is placed by the fixed bounds below.
    panel1.setLayout(null);
    // The server text is built once here, so a Config change while the dialog is open does not
    // update it.
    jLServer.setText("Server: " + Config.getDefault().getConnectServerWithOutPort() + ":"
                     + Config.getDefault().getConnectPort());
    jLServer.setBounds(new Rectangle(15, 15, 500, 20));
    jLSerialNr.setText("Seriennummer:");
    jLSerialNr.setBounds(new Rectangle(15, 50, 120, 20));
    jTFSerialNr.setBounds(new Rectangle(140, 50, 200, 22));
    jLName.setText("Name:");
    jLName.setBounds(new Rectangle(15, 80, 120, 20));
    jTFName.setBounds(new Rectangle(140, 80, 300, 22));
    jBOK.setText("OK");
    jBOK.setBounds(new Rectangle(15, 125, 120, 26));
    jBOK.addActionListener(new ConnectServerDialog_jBOK_actionAdapter(this));
    jBCancel.setText("Abbrechen");
    jBCancel.setBounds(new Rectangle(150, 125, 120, 26));
    jBCancel.addActionListener(new ConnectServerDialog_jBCancel_actionAdapter(this));
    panel1.add(jLServer, null);
    panel1.add(jLSerialNr, null);
    panel1.add(jTFSerialNr, null);
    panel1.add(jLName, null);
    panel1.add(jTFName, null);
    panel1.add(jBOK, null);
    panel1.add(jBCancel, null);
    getContentPane().add(panel1);
  }

  public ConnectDevice getConnectDevice() {
    return connectDevice;
  }

  public void jBOK_actionPerformed(ActionEvent e) {
    String serialNr = jTFSerialNr.getText().trim();
    // An empty or blank serial number shows a message and keeps the dialog open with no result
    // set.
    if (serialNr.length() == 0) {
      JOptionPane.showMessageDialog(this, "Bitte die Seriennummer eingeben.");
      return;
    }
    String name = jTFName.getText().trim();
    // A blank name falls back to the serial number: serial 1234 with an empty name gives a device
    // named 1234.
    connectDevice = new ConnectDevice(serialNr, name.length() == 0 ? serialNr : name);
    dispose();
  }

  public void jBCancel_actionPerformed(ActionEvent e) {
    connectDevice = null;
    dispose();
  }
}

/**
 * Forwards the OK button's clicks to the dialog; the cancel adapter below does the same for
 * Cancel.
 */
class ConnectServerDialog_jBOK_actionAdapter implements ActionListener {
  private ConnectServerDialog adaptee;

  ConnectServerDialog_jBOK_actionAdapter(ConnectServerDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}

class ConnectServerDialog_jBCancel_actionAdapter implements ActionListener {
  private ConnectServerDialog adaptee;

  ConnectServerDialog_jBCancel_actionAdapter(ConnectServerDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
