/*
 * Lists the days of the month for a time-switch program: code 255 for every day, then days 1 to
 * 31, each with its text equal to its code.
 */
package torronex.Gui.Device.EABox;

/**
 * Combobox für den Tag im Monat eines Zeitschaltprogramms; 255 = jeder Tag, sonst 1 bis 31.
 */
public class SelectMonthDay extends SelectCode {

  private static final long serialVersionUID = 1L;

  /**
   * Fills the entries whatever the argument; the no-argument constructor leaves the box empty.
   */
  public SelectMonthDay(boolean noDesigner) {
    super(true);
  }

  public SelectMonthDay() {
    super(false);
  }

  protected String[][] codes() {
    // 32 rows, the "every" row plus 31 days, so row 31 holds code 31.
    String[][] codes = new String[32][2];
    codes[0] = new String[] {"Jeder", "255"};
    for (int i = 1; i < codes.length; i++) {
      codes[i] = new String[] {"" + i, "" + i};
    }
    return codes;
  }

  /**
   * @return der Code des gewählten Eintrags (255 = jeder)
   */
  public int getMonthDay() {
    return getCode(255);
  }
}
