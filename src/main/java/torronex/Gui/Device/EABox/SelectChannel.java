package torronex.Gui.Device.EABox;

import javax.swing.JComboBox;

/**
 * Combobox für den Kanal eines Zeitschaltprogramms; 255 = alle Kanäle, sonst 1 bis 8.
 */
public class SelectChannel extends JComboBox<String> {

  private static final long serialVersionUID = 1L;

  /** rows of text and code */
  String[][] codes = null;

  public SelectChannel(boolean noDesigner) {
    super();
    init();
  }

  public SelectChannel() {
    super();
  }

  protected void init() {
    codes = new String[9][2];
    codes[0] = new String[] {"Alle", "255"};
    for (int i = 1; i < codes.length; i++) {
      codes[i] = new String[] {"Kanal " + i, "" + i};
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
   * @return der Code des gewählten Eintrags (255 = alle)
   */
  public int getChannel() {
    int ret = 255;
    int i = getSelectedIndex();
    if (codes != null && i >= 0) {
      ret = Integer.parseInt(codes[i][1]);
    }
    return ret;
  }
}
