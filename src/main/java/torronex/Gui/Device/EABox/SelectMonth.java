package torronex.Gui.Device.EABox;

import javax.swing.JComboBox;

/**
 * Combobox für den Monat eines Zeitschaltprogramms; 255 = jeder Monat, sonst 1 bis 12.
 */
public class SelectMonth extends JComboBox<String> {

  private static final long serialVersionUID = 1L;

  /** rows of text and code */
  String[][] codes = null;

  public SelectMonth(boolean noDesigner) {
    super();
    init();
  }

  public SelectMonth() {
    super();
  }

  protected void init() {
    String[] names = {"Januar", "Februar", "M\u00e4rz", "April", "Mai", "Juni", "Juli", "August",
        "September", "Oktober", "November", "Dezember"};
    codes = new String[13][2];
    codes[0] = new String[] {"Jeder", "255"};
    for (int i = 1; i < codes.length; i++) {
      codes[i] = new String[] {names[i - 1], "" + i};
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
   * @return der Code des gewählten Eintrags (255 = jeder)
   */
  public int getMonth() {
    int ret = 255;
    int i = getSelectedIndex();
    if (codes != null && i >= 0) {
      ret = Integer.parseInt(codes[i][1]);
    }
    return ret;
  }
}
