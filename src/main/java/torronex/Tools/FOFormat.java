/*
 * Static helpers that build a fresh NumberFormat for each call, fixed to Locale.ROOT and without
 * grouping, and then apply the fraction digit limits.
 */
package torronex.Tools;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number text for tables and charts: a plain number with '.' before the decimals ("1234.57") in
 * every locale, as the FO export (ExportFOData) turns that '.' into its ','.
 */
public class FOFormat {

  public static synchronized String formatNumber(double value) {
    return formatNumber(value, 2);
  }

  public static synchronized String formatNumber(double value, int digits) {
    return formatNumber(value, digits, digits);
  }

  /**
   * Example: formatNumber(1234.5678) uses 2 and 2 digits and gives "1234.57". formatNumber(3.1, 0,
   * 3) gives "3.1". Rounding follows NumberFormat's default half-even mode.
   */
  public static synchronized String formatNumber(double value, int minDigits, int maxDigits) {
    NumberFormat f = NumberFormat.getNumberInstance(Locale.ROOT);
    f.setGroupingUsed(false);
    f.setMinimumFractionDigits(minDigits);
    f.setMaximumFractionDigits(maxDigits);
    return f.format(value);
  }
}
