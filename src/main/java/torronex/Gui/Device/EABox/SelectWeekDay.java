/*
 * Lists the weekdays of a time-switch program in Monday-first order while keeping the device
 * codes, so a row's position differs from its code.
 */
package torronex.Gui.Device.EABox;

/**
 * Combobox für den Wochentag eines Zeitschaltprogramms; 255 = jeder Tag, Sa 0, So 1, Mo 2 ... Fr 6.
 */
public class SelectWeekDay extends SelectCode {

  private static final long serialVersionUID = 1L;

  public SelectWeekDay(boolean noDesigner) {
    super(true);
  }

  public SelectWeekDay() {
    super(false);
  }

  protected String[][] codes() {
    // Display order and code differ: Monday is row 1 with code 2, and Saturday is row 6 with code
    // 0. select therefore takes the code, not the row.
    return new String[][] {{"Jeder", "255"}, {"Montag", "2"}, {"Dienstag", "3"}, {"Mittwoch", "4"},
        {"Donnerstag", "5"}, {"Freitag", "6"}, {"Samstag", "0"}, {"Sonntag", "1"}};
  }

  /**
   * @return der Code des gewählten Eintrags (255 = jeder)
   */
  public int getWeekDay() {
    return getCode(255);
  }
}
