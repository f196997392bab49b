/*
 * Offers the channel choice of a time-switch program as one "all" row with code 255 followed by
 * eight channel rows.
 */
package torronex.Gui.Device.EABox;

/**
 * Combobox für den Kanal eines Zeitschaltprogramms; 255 = alle Kanäle, sonst 1 bis 8.
 */
public class SelectChannel extends SelectCode {

  private static final long serialVersionUID = 1L;

  /**
   * Fills the entries whatever the argument. The no-argument constructor leaves the box empty, and
   * getChannel then returns 255.
   */
  public SelectChannel(boolean noDesigner) {
    super(true);
  }

  public SelectChannel() {
    super(false);
  }

  protected String[][] codes() {
    String[][] codes = new String[9][2];
    codes[0] = new String[] {"Alle", "255"};
    for (int i = 1; i < codes.length; i++) {
      // Row i gets the text "Kanal i" and the code i, so row 3 reads "Kanal 3" with code 3.
      codes[i] = new String[] {"Kanal " + i, "" + i};
    }
    return codes;
  }

  /**
   * @return der Code des gewählten Eintrags (255 = alle)
   */
  public int getChannel() {
    return getCode(255);
  }
}
