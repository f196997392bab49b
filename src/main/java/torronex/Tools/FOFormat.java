package torronex.Tools;

import java.text.NumberFormat;

/**
 * Number text for tables and charts in the user's locale (German: "1.234,57").
 */
public class FOFormat {

  public static synchronized String formatNumber(double value) {
    return formatNumber(value, 2);
  }

  public static synchronized String formatNumber(double value, int digits) {
    return formatNumber(value, digits, digits);
  }

  public static synchronized String formatNumber(double value, int minDigits, int maxDigits) {
    NumberFormat f = NumberFormat.getNumberInstance();
    f.setMinimumFractionDigits(minDigits);
    f.setMaximumFractionDigits(maxDigits);
    return f.format(value);
  }
}
