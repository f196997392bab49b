/*
 * Dialog that lists a job's log in a table whose model is built by JobLogTableModel from the given
 * Job, with a close button. The constructor stores the job before jbInit, because jbInit creates
 * the model from it.
 */
package torronex.Gui.Device.Job;

import frontoffice.Database.Service.Job;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows the log of a job (its runs and their results) from the database.
 */
public class JobLogDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable1 = new JTable();
  JPanel jPButtons = new JPanel();
  JButton jBClose = new JButton();
  Job job = null;

  public JobLogDialog(JFrame frame, String title, boolean modal, Job job) {
    super(frame, title, modal);
    // Must be set before jbInit runs, which passes it to the table model.
    this.job = job;
    try {
      jbInit();
    }
    catch (Exception e) {
      // Build errors are only printed; the dialog still exists with whatever was added before the
      // error.
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jTable1.setModel(new JobLogTableModel(job));
    // The table goes into the scroll pane's viewport, so long logs scroll and the column header
    // shows above them.
    jScrollPane1.getViewport().add(jTable1);
    jPButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    jBClose.setText("Schließen");
    jBClose.addActionListener(new JobLogDialog_jBClose_actionAdapter(this));
    jPButtons.add(jBClose);
    panel1.add(jScrollPane1, BorderLayout.CENTER);
    panel1.add(jPButtons, BorderLayout.SOUTH);
    getContentPane().add(panel1);
  }

  public void jBClose_actionPerformed(ActionEvent e) {
    // Only releases the window; closing triggers no other action.
    dispose();
  }
}

/**
 * Passes the close button's click to the dialog.
 */
class JobLogDialog_jBClose_actionAdapter implements ActionListener {
  private JobLogDialog adaptee;

  JobLogDialog_jBClose_actionAdapter(JobLogDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBClose_actionPerformed(e);
  }
}
