/*
 * Wrapping text area whose document cuts every insertion to the room left under maxLength, so
 * typing and pasting both stop at the limit.
 */
package torronex.Gui.Common;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text area that takes at most maxLength characters (the length of the device's text field).
 */
public class RTTextArea extends JTextArea {

  private static final long serialVersionUID = 1L;
  int maxLength = 0;

  public RTTextArea(int maxLength) {
    super();
    this.maxLength = maxLength;
    setLineWrap(true);
    setDocument(new PlainDocument() {
      private static final long serialVersionUID = 1L;

      @Override
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str == null) return;
        // Room is counted against the current length: with a limit of 10 and 8 characters, only
        // the first 2 of 5 pasted characters are kept, and a limit of 0 blocks all input.
        int room = RTTextArea.this.maxLength - getLength();
        if (room <= 0) return;
        if (str.length() > room) str = str.substring(0, room);
        super.insertString(offs, str, a);
      }
    });
  }
}
