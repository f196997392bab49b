/*
 * JTextField that selects all of its text on every focus gain, so typing replaces the old value.
 * The text constructor runs the no-argument one first, so the listener is installed there too.
 */
package torronex.Gui.Common;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Text field of the input panels: its whole text is selected when it gains the focus.
 */
public class MyTextField extends JTextField {

  private static final long serialVersionUID = 1L;

  public MyTextField() {
    super();
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        selectAll();
      }
    });
  }

  public MyTextField(String text) {
    this();
    setText(text);
  }
}
