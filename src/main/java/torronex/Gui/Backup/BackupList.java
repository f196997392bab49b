/*
 * Lists the Backup_*.zip files of the configured backup folder by name, newest first, and passes a
 * finished single selection to the BackupDialog through change. init reads the folder and rebuilds
 * both the files array and the list model. The two must stay aligned by index, because
 * getSelectedFile maps the selected row to files by that index. The adapter class routes selection
 * events to valueChanged.
 */
package torronex.Gui.Backup;

import torronex.Config;

import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The backups (Backup_*.zip) in the backup folder of Config, newest first; a selection is passed to
 * the dialog (BackupDialog.change).
 */
public class BackupList extends JList
{
  BackupDialog dialog = null;
  /**
   * Parallel to the model: row i of the list shows files[i].getName().
   */
  File[] files = new File[0];

  public BackupList(BackupDialog dialog)
  {
    this.dialog = dialog;
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    addListSelectionListener(new BackupList_listSelectionAdapter(this));
    init();
  }

  public void init()
  {
    File folder = new File(Config.getDefault().getBackupFolder());
    File[] f = folder.listFiles();
    DefaultListModel model = new DefaultListModel();
    // listFiles gives null when the folder does not exist or cannot be read; the list is then
    // empty.
    if (f == null)
    {
      f = new File[0];
    }
    f = Arrays.stream(f).filter(x -> x.isFile() && x.getName().startsWith("Backup_")
        && x.getName().endsWith(".zip")).toArray(File[]::new);
    // The names carry the time (Backup_yyyy_MM_dd_HH_mm_ss.zip), so sorting by name sorts by age.
    Arrays.sort(f, (a, b) -> b.getName().compareTo(a.getName()));
    files = f;
    for (File x : files)
    {
      model.addElement(x.getName());
    }
    setModel(model);
  }

  public File getSelectedFile()
  {
    int i = getSelectedIndex();
    // Guards against -1 (no selection) and against an index the files array does not cover.
    return (i >= 0 && i < files.length) ? files[i] : null;
  }

  void valueChanged(ListSelectionEvent e)
  {
    // Skips the intermediate events of a drag and the event of a cleared selection.
    if (!e.getValueIsAdjusting() && getSelectedFile() != null)
    {
      dialog.change(getSelectedFile());
    }
  }
}

class BackupList_listSelectionAdapter implements ListSelectionListener
{
  private BackupList adaptee;

  BackupList_listSelectionAdapter(BackupList adaptee)
  {
    this.adaptee = adaptee;
  }

  public void valueChanged(ListSelectionEvent e)
  {
    adaptee.valueChanged(e);
  }
}
