/*
 * Lists the months of a time-switch program as code 255 for every month, followed by the twelve
 * month names with codes 1 to 12.
 */
package torronex.Gui.Device.EABox;

/**
 * Combobox für den Monat eines Zeitschaltprogramms; 255 = jeder Monat, sonst 1 bis 12.
 */
public class SelectMonth extends SelectCode {

  private static final long serialVersionUID = 1L;

  /**
   * Fills the entries whatever the argument; the no-argument constructor leaves the box empty.
   */
  public SelectMonth(boolean noDesigner) {
    super(true);
  }

  public SelectMonth() {
    super(false);
  }

  protected String[][] codes() {
    String[] names = {"Januar", "Februar", "M\u00e4rz", "April", "Mai", "Juni", "Juli", "August",
        "September", "Oktober", "November", "Dezember"};
    String[][] codes = new String[13][2];
    codes[0] = new String[] {"Jeder", "255"};
    for (int i = 1; i < codes.length; i++) {
      // names is zero-based, so row 1 takes names[0] with code 1 and row 12 takes names[11] with
      // code 12.
      codes[i] = new String[] {names[i - 1], "" + i};
    }
    return codes;
  }

  /**
   * @return der Code des gewählten Eintrags (255 = jeder)
   */
  public int getMonth() {
    return getCode(255);
  }
}
