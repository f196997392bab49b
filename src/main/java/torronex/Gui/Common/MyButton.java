/*
 * Plain JButton that stores the type number and text flag it was built with; only getters are
 * public, so outside its package both stay as constructed.
 */
package torronex.Gui.Common;

import javax.swing.JButton;

/**
 * Button built by the ButtonFactory; it keeps its type so that reloadResource can set the text
 * of the new language.
 */
public class MyButton extends JButton {

  private static final long serialVersionUID = 1L;
  int type = 0;
  boolean withText = true;

  public MyButton(int type, boolean withText) {
    super();
    this.type = type;
    this.withText = withText;
  }

  public int getType() {
    return type;
  }

  public boolean withText() {
    return withText;
  }
}
