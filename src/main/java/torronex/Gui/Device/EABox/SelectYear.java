/*
 * Lists the years of a time-switch program: code 255 for every year, then 41 years with two-digit
 * codes.
 */
package torronex.Gui.Device.EABox;

/**
 * Combobox für das Jahr eines Zeitschaltprogramms; 255 = jedes Jahr, sonst das Jahr im Jahrhundert (2026 = 26).
 */
public class SelectYear extends SelectCode {

  private static final long serialVersionUID = 1L;

  public SelectYear(boolean noDesigner) {
    super(true);
  }

  public SelectYear() {
    super(false);
  }

  protected String[][] codes() {
    String[][] codes = new String[42][2];
    codes[0] = new String[] {"Jedes", "255"};
    for (int i = 1; i < codes.length; i++) {
      // Row i shows 2019 + i and stores 19 + i, so row 1 is 2020 with code 20 and row 41 is 2060
      // with code 60. Years outside that range cannot be selected.
      codes[i] = new String[] {"" + (2019 + i), "" + (19 + i)};
    }
    return codes;
  }

  /**
   * @return der Code des gewählten Eintrags (255 = jedes)
   */
  public int getYear() {
    return getCode(255);
  }
}
