/*
 * Base for combo boxes that map shown texts to numeric codes. A subclass supplies the text and
 * code rows, init fills the box from them and selects the first row, and select and getCode
 * translate between a code and the selected row.
 */
package torronex.Gui.Device.EABox;

import javax.swing.JComboBox;

/**
 * Combobox eines Zeitschaltprogramms aus Paaren von Text und Code; die Select-Klassen nennen die Paare.
 */
public abstract class SelectCode extends JComboBox<String> {

  private static final long serialVersionUID = 1L;

  /** rows of text and code */
  String[][] codes = null;

  /**
   * @param fill true legt die Einträge an, false lässt die Combobox leer
   */
  protected SelectCode(boolean fill) {
    super();
    // Without filling, codes stays null, so select does nothing and getCode returns its default.
    if (fill) init();
  }

  /** die Paare aus Text und Code */
  protected abstract String[][] codes();

  protected void init() {
    codes = codes();
    for (String[] element : codes) {
      addItem(element[0]);
    }
    setSelectedIndex(0);
  }

  /**
   * Wählt den Eintrag mit dem Code; ein unbekannter Code lässt die Auswahl stehen.
   */
  public void select(int code) {
    if (codes == null) return;
    for (int i = 0; i < codes.length; i++) {
      // Each code string is parsed on comparison, so every code must be a whole number, and the
      // first matching row wins.
      if (Integer.parseInt(codes[i][1]) == code) {
        setSelectedIndex(i);
        return;
      }
    }
  }

  /**
   * @return der Code des gewählten Eintrags, none ohne Auswahl
   */
  protected int getCode(int none) {
    int ret = none;
    int i = getSelectedIndex();
    if (codes != null && i >= 0) {
      ret = Integer.parseInt(codes[i][1]);
    }
    return ret;
  }
}
