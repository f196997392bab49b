/*
 * A formatted text field for dotted IPv4 addresses, checked by one RegexFormatter shared by all
 * instances; each constructor hands itself to that formatter.
 */
package torronex.Gui.Common;

import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

public class IPInputField extends JFormattedTextField {

  static String _255 = "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
  static Pattern p = Pattern.compile("^(?:" + _255 + "\\.){3}" + _255 + "$");
  static RegexFormatter ipFormatter = new RegexFormatter(p);
  boolean error = false;

  public IPInputField() {
    super(ipFormatter);
    ipFormatter.setIpInputField(this);
  }


  public void showError() {
    JOptionPane.showMessageDialog(this,
                                  "Falsches Format für die IP.\r\nBsp: 192.168.1.25");
  }

  @Override
  public String getText() {
    return super.getText();
  }

  public String getIP() {
    // Shows the dialog when the flag is set, but still returns the text.
    if(error) showError();
    return this.getText();
  }

  public boolean isError() {
    return error;
  }

  public void setError(boolean error) {
    this.error = error;
  }


}
