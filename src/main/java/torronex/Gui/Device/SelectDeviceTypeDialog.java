/*
 * Dialog listing every type from BasicDeviceType.getDefault().list() in a single-selection list.
 * OK or a double click stores the selected type and closes the dialog; Cancel clears the choice
 * and closes it. Callers read getDeviceType after the dialog closes. When modal, the call that
 * shows the dialog returns only after it is closed.
 */
package torronex.Gui.Device;

import torronex.Device.Common.BasicDeviceType;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user choose the type of a new device; getDeviceType is null when the dialog was
 * cancelled.
 */
public class SelectDeviceTypeDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JList<BasicDeviceType> jLTypes = new JList<BasicDeviceType>();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPButtons = new JPanel();
  JButton jBOK = new JButton();
  JButton jBCancel = new JButton();
  BasicDeviceType deviceType = null;

  public SelectDeviceTypeDialog(MainFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jLTypes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The list data is filled once, when the dialog is built.
    jLTypes.setListData(BasicDeviceType.getDefault().list().toArray(new BasicDeviceType[0]));
    jLTypes.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // A double click reuses the OK logic with a null event, which that method never reads.
          jBOK_actionPerformed(null);
        }
      }
    });
    jScrollPane1.getViewport().add(jLTypes);
    jPButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    jBOK.setText("OK");
    jBOK.addActionListener(new SelectDeviceTypeDialog_jBOK_actionAdapter(this));
    jBCancel.setText("Abbrechen");
    jBCancel.addActionListener(new SelectDeviceTypeDialog_jBCancel_actionAdapter(this));
    jPButtons.add(jBOK);
    jPButtons.add(jBCancel);
    panel1.add(jScrollPane1, BorderLayout.CENTER);
    panel1.add(jPButtons, BorderLayout.SOUTH);
    getContentPane().add(panel1);
  }

  /**
   * Null unless OK succeeded with a selection; closing the window by other means leaves it null on
   * a fresh dialog.
   */
  public BasicDeviceType getDeviceType() {
    return deviceType;
  }

  public void jBOK_actionPerformed(ActionEvent e) {
    // With nothing selected, getSelectedValue gives null and the dialog stays open, so OK cannot
    // close it without a choice.
    deviceType = jLTypes.getSelectedValue();
    if (deviceType != null) {
      dispose();
    }
  }

  public void jBCancel_actionPerformed(ActionEvent e) {
    // Cleared so Cancel reports null whatever was stored before.
    deviceType = null;
    dispose();
  }
}

/**
 * Forwards OK clicks; the cancel adapter does the same for Cancel.
 */
class SelectDeviceTypeDialog_jBOK_actionAdapter implements ActionListener {
  private SelectDeviceTypeDialog adaptee;

  SelectDeviceTypeDialog_jBOK_actionAdapter(SelectDeviceTypeDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}

class SelectDeviceTypeDialog_jBCancel_actionAdapter implements ActionListener {
  private SelectDeviceTypeDialog adaptee;

  SelectDeviceTypeDialog_jBCancel_actionAdapter(SelectDeviceTypeDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}
