/*
 * Modal dialog that edits the backup folder kept in Config. The field starts with the current
 * folder, and the ... button can fill it from a directory chooser. Save writes the trimmed text
 * back to Config and saves the configuration. The dialog closes only when saving succeeds; a
 * failure is shown in a message box and the dialog stays open for another try. All visible texts
 * except the ... button are read from BackupDialog.res when the fields are initialised.
 */
package torronex.Gui.Backup;

import torronex.Config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Backup settings: the folder the backups are written to (Config "BackupFolder").
 */
public class BackupOptionDialog extends JDialog
{
  BackupDialog dialog = null;
  JTextField jTFFolder = new JTextField(30);
  JButton jBSelect = new JButton("...");
  JButton jBSave = new JButton(BackupDialog.res.getString("speichern"));
  JButton jBCancel = new JButton(BackupDialog.res.getString("beenden"));

  public BackupOptionDialog(BackupDialog dialog)
  {
    // Modal, with the backup dialog as owner: showing it blocks input to the owner until it is
    // disposed.
    super(dialog, BackupDialog.res.getString("einstellungen"), true);
    this.dialog = dialog;
    jbInit();
    // pack sizes the window to the two flow panels before it is centred on the owner.
    pack();
    setLocationRelativeTo(dialog);
  }

  private void jbInit()
  {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.add(new JLabel(BackupDialog.res.getString("ordner_")));
    // The field starts with the folder currently stored, so Save without an edit writes the same
    // folder back.
    jTFFolder.setText(Config.getDefault().getBackupFolder());
    p.add(jTFFolder);
    jBSelect.addActionListener(new BackupOptionDialog_jBSelect_actionAdapter(this));
    p.add(jBSelect);
    JPanel b = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    jBSave.addActionListener(new BackupOptionDialog_jBSave_actionAdapter(this));
    jBCancel.addActionListener(new BackupOptionDialog_jBCancel_actionAdapter(this));
    b.add(jBSave);
    b.add(jBCancel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(p, BorderLayout.CENTER);
    getContentPane().add(b, BorderLayout.SOUTH);
  }

  public void jBSelect_actionPerformed(ActionEvent e)
  {
    // The chooser starts from the path currently typed in the field and offers folders only.
    JFileChooser c = new JFileChooser(jTFFolder.getText());
    c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    if (c.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      // Only an approved choice replaces the text; cancelling keeps what was typed.
      jTFFolder.setText(c.getSelectedFile().getAbsolutePath());
    }
  }

  public void jBSave_actionPerformed(ActionEvent e)
  {
    Config c = Config.getDefault();
    // The folder is set before saving, so after a failed save Config still holds the new folder in
    // memory.
    c.setBackupFolder(jTFFolder.getText().trim());
    try
    {
      c.save();
      // Reached only if save threw nothing.
      dispose();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // After the error is shown, the dialog stays open with the entered text.
      JOptionPane.showMessageDialog(this, ex.toString());
    }
  }

  public void jBCancel_actionPerformed(ActionEvent e)
  {
    // Closing this way leaves Config untouched and discards any edit in the field.
    dispose();
  }
}

/**
 * The three adapters forward the button events to the matching handlers of the dialog.
 */
class BackupOptionDialog_jBSelect_actionAdapter implements ActionListener
{
  private BackupOptionDialog adaptee;

  BackupOptionDialog_jBSelect_actionAdapter(BackupOptionDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBSelect_actionPerformed(e);
  }
}

class BackupOptionDialog_jBSave_actionAdapter implements ActionListener
{
  private BackupOptionDialog adaptee;

  BackupOptionDialog_jBSave_actionAdapter(BackupOptionDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBSave_actionPerformed(e);
  }
}

class BackupOptionDialog_jBCancel_actionAdapter implements ActionListener
{
  private BackupOptionDialog adaptee;

  BackupOptionDialog_jBCancel_actionAdapter(BackupOptionDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.jBCancel_actionPerformed(e);
  }
}
