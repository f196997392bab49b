/*
 * JTable that can turn its current content into tab-separated text and either put it on the system
 * clipboard or write it to a file. The optional popup menu sends its two items to actionPerformed
 * through the action commands copy and save. getTableText is the single source of the text for
 * both paths, and clean strips HTML tags from names and cell values. Saving without a given file
 * asks for one in a save dialog, and adds .txt when the chosen name has no dot.
 */
package torronex.Gui.Common;

import torronex.Tools.Toolbox;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Table whose content can be copied to the clipboard and saved to a text file (columns separated
 * by tabs, first line the column names). With the popup, a right click offers both.
 */
public class SaveableJTable extends JTable implements ActionListener, ClipboardOwner {

  private static final long serialVersionUID = 1L;
  protected JPopupMenu popUpMenu = null;

  public SaveableJTable() {
    super();
  }

  /**
   * @param withPopup true: the right mouse button opens the copy/save menu (initPopup)
   */
  public SaveableJTable(boolean withPopup) {
    super();
    if (withPopup) {
      initPopup();
    }
  }

  public void initPopup() {
    popUpMenu = new JPopupMenu();
    JMenuItem m1 = new JMenuItem("Kopieren");
    m1.setActionCommand("copy");
    m1.addActionListener(this);
    JMenuItem m2 = new JMenuItem("Speichern");
    m2.setActionCommand("save");
    m2.addActionListener(this);
    popUpMenu.add(m1);
    popUpMenu.add(m2);
    this.add(popUpMenu);
    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Either the button-3 mask or the platform popup trigger opens the menu, on mouse press,
        // at the click point.
        if ( (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0 || e.isPopupTrigger()) {
          popUpMenu.show( (Component) e.getSource(), e.getX(), e.getY());
        }
      }
    });
  }

  public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();
    if ("copy".equals(s)) {
      copyToClipboard();
    }
    else if ("save".equals(s)) {
      saveToFile();
    }
  }

  /**
   * The whole table as text: the column names, then one line per row, cells separated by tabs.
   */
  public String getTableText() {
    StringBuilder b = new StringBuilder();
    for (int c = 0; c < getColumnCount(); c++) {
      if (c > 0) b.append('\t');
      b.append(clean(getColumnName(c)));
    }
    // Lines end in CRLF, including after the header and after the last row.
    b.append("\r\n");
    for (int r = 0; r < getRowCount(); r++) {
      for (int c = 0; c < getColumnCount(); c++) {
        if (c > 0) b.append('\t');
        // Values are read through the table's getValueAt, so the column order follows what is
        // shown on screen.
        Object o = getValueAt(r, c);
        b.append(o == null ? "" : clean(o.toString()));
      }
      b.append("\r\n");
    }
    return b.toString();
  }

  /**
   * Column names may be HTML ("&lt;html&gt;a&lt;br&gt;b"): the tags are dropped.
   */
  String clean(String s) {
    if (s == null) return "";
    // For example, "<html>Max<br>Temp</html>" becomes "Max Temp": each br turns into a space
    // before all other tags are removed.
    return s.replaceAll("<[bB][rR]>", " ").replaceAll("<[^>]*>", "").trim();
  }

  public void copyToClipboard() {
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents(new StringSelection(getTableText()), this);
  }

  public void saveToFile() {
    JFileChooser chooser = new JFileChooser(".");
    chooser.setDialogTitle("Speichern");
    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      String name = chooser.getSelectedFile().getAbsolutePath();
      // Only a name with no dot at all gets .txt; "data.csv" and "a.b" stay as typed.
      if (chooser.getSelectedFile().getName().indexOf('.') < 0) name += ".txt";
      saveToFile(new File(name));
    }
  }

  public void saveToFile(File file) {
    try {
      OutputStreamWriter f = Toolbox.getFileWriter(file);
      f.write(getTableText());
      // Any failure while writing is only printed; the caller is not told.
      f.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Required by ClipboardOwner; losing the clipboard needs no action here.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }
}
