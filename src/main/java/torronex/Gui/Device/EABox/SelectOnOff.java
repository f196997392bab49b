/*
 * Offers on and off for a time-switch program as codes 1 and 0, with "An" selected first by init.
 */
package torronex.Gui.Device.EABox;

/**
 * Combobox für den Schaltzustand eines Zeitschaltprogramms; 1 = an, 0 = aus.
 */
public class SelectOnOff extends SelectCode {

  private static final long serialVersionUID = 1L;

  public SelectOnOff(boolean noDesigner) {
    super(true);
  }

  public SelectOnOff() {
    super(false);
  }

  protected String[][] codes() {
    return new String[][] {{"An", "1"}, {"Aus", "0"}};
  }

  /**
   * @return der Code des gewählten Eintrags
   */
  public int getOnOff() {
    // With no selection or an empty box the result is 0, the same code as off.
    return getCode(0);
  }
}
