package torronex.Gui.Device.EABox;

import javax.swing.JComboBox;

/**
 * Combobox für das Jahr eines Zeitschaltprogramms; 255 = jedes Jahr, sonst das Jahr im Jahrhundert (2026 = 26).
 */
public class SelectYear extends JComboBox<String> {

  private static final long serialVersionUID = 1L;

  /** rows of text and code */
  String[][] codes = null;

  public SelectYear(boolean noDesigner) {
    super();
    init();
  }

  public SelectYear() {
    super();
  }

  protected void init() {
    codes = new String[42][2];
    codes[0] = new String[] {"Jedes", "255"};
    for (int i = 1; i < codes.length; i++) {
      codes[i] = new String[] {"" + (2019 + i), "" + (19 + i)};
    }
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
      if (Integer.parseInt(codes[i][1]) == code) {
        setSelectedIndex(i);
        return;
      }
    }
  }

  /**
   * @return der Code des gewählten Eintrags (255 = jedes)
   */
  public int getYear() {
    int ret = 255;
    int i = getSelectedIndex();
    if (codes != null && i >= 0) {
      ret = Integer.parseInt(codes[i][1]);
    }
    return ret;
  }
}
