/*
 * JTextArea with a 12-point monospaced font, set once in the constructor, so columns of text line
 * up.
 */
package torronex.Gui.Common;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * Text area of the test and diagnosis windows, in a fixed-width font.
 */
public class MyTextArea extends JTextArea {

  private static final long serialVersionUID = 1L;

  public MyTextArea() {
    super();
    setFont(new Font("Monospaced", Font.PLAIN, 12));
  }
}
