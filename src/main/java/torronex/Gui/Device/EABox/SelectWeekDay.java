package torronex.Gui.Device.EABox;

import javax.swing.JComboBox;

/**
 * Combobox für den Wochentag eines Zeitschaltprogramms; 255 = jeder Tag, Sa 0, So 1, Mo 2 ... Fr 6.
 */
public class SelectWeekDay extends JComboBox<String> {

  private static final long serialVersionUID = 1L;

  /** rows of text and code */
  String[][] codes = null;

  public SelectWeekDay(boolean noDesigner) {
    super();
    init();
  }

  public SelectWeekDay() {
    super();
  }

  protected void init() {
    codes = new String[][] {{"Jeder", "255"}, {"Montag", "2"}, {"Dienstag", "3"}, {"Mittwoch", "4"},
        {"Donnerstag", "5"}, {"Freitag", "6"}, {"Samstag", "0"}, {"Sonntag", "1"}};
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
  public int getWeekDay() {
    int ret = 255;
    int i = getSelectedIndex();
    if (codes != null && i >= 0) {
      ret = Integer.parseInt(codes[i][1]);
    }
    return ret;
  }
}
