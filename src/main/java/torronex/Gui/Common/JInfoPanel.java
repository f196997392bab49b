/*
 * Scrollable, read-only text area for status lines. write and reset may be called from any thread:
 * each runs its change directly on the event dispatch thread, or posts it there with invokeLater.
 * The shared font must be set by init before a panel is created, because the constructor applies
 * it only when it is already set.
 */
package torronex.Gui.Common;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Status lines of a panel: write appends a line and scrolls to it; reset clears the text.
 */
public class JInfoPanel extends JScrollPane {

  private static final long serialVersionUID = 1L;
  /** at most this many characters are kept; older text is dropped */
  static final int MAX_TEXT = 200000;
  /**
   * Shared by all panels; it is null until init runs, and panels built before then keep the
   * default font.
   */
  static Font font = null;
  JTextArea textArea = new JTextArea();

  public JInfoPanel() {
    super();
    textArea.setEditable(false);
    if (font != null) textArea.setFont(font);
    setViewportView(textArea);
  }

  /**
   * Prepares what every info panel shares (its font), once at start.
   */
  public static void init() {
    font = new Font("Monospaced", Font.PLAIN, 12);
  }

  public static JInfoPanel create() {
    return new JInfoPanel();
  }

  public void write(final String s) {
    Runnable r = new Runnable() {
      public void run() {
        textArea.append(s + "\n");
        int len = textArea.getDocument().getLength();
        if (len > MAX_TEXT) {
          // Cuts text from the start so only the newest MAX_TEXT characters remain; for example, a
          // length of 200050 drops the first 50.
          textArea.replaceRange("", 0, len - MAX_TEXT);
        }
        // Moving the caret to the end scrolls the view to the new line.
        textArea.setCaretPosition(textArea.getDocument().getLength());
      }
    };
    if (SwingUtilities.isEventDispatchThread()) r.run();
    else SwingUtilities.invokeLater(r);
  }

  public void reset() {
    Runnable r = new Runnable() {
      public void run() {
        textArea.setText("");
      }
    };
    if (SwingUtilities.isEventDispatchThread()) r.run();
    else SwingUtilities.invokeLater(r);
  }

  public String getText() {
    return textArea.getText();
  }

  public void copyToClipboard() {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
        new StringSelection(textArea.getText()), null);
  }
}
