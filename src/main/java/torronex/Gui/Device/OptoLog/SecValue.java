/*
 * Pairs a second of the measuring period with a value for the online chart.
 */
package torronex.Gui.Device.OptoLog;

/**
 * One point of the online chart: a value at a second of the measuring period.
 */
public class SecValue {

  int sec = 0;
  double value = 0;

  public SecValue(int sec, double value) {
    this.sec = sec;
    this.value = value;
  }

  public int getSec() {
    return sec;
  }

  public double getValue() {
    return value;
  }

  /**
   * Only the value can change; the second is fixed at construction.
   */
  public void setValue(double value) {
    this.value = value;
  }
}
