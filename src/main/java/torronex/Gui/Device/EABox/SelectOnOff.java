package torronex.Gui.Device.EABox;

import javax.swing.JComboBox;

/**
 * Combobox für den Schaltzustand eines Zeitschaltprogramms; 1 = an, 0 = aus.
 */
public class SelectOnOff extends JComboBox<String> {

  private static final long serialVersionUID = 1L;

  /** rows of text and code */
  String[][] codes = null;

  public SelectOnOff(boolean noDesigner) {
    super();
    init();
  }

  public SelectOnOff() {
    super();
  }

  protected void init() {
    codes = new String[][] {{"An", "1"}, {"Aus", "0"}};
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
   * @return der Code des gewählten Eintrags
   */
  public int getOnOff() {
    int ret = 0;
    int i = getSelectedIndex();
    if (codes != null && i >= 0) {
      ret = Integer.parseInt(codes[i][1]);
    }
    return ret;
  }
}
