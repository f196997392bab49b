/*
 * Carries three values through get/set pairs with no checks or conversion. Until a setter runs,
 * the numbers read 0 and the text reads empty, so an unfilled instance cannot be told from a real
 * zero reading.
 */
package torronex.Device.MSL3;

/**
 * Akku voltage (mV, input register 1012) and the mains failure alert (text in 1950-1964, delay in
 * 1965) of an MSL 3.
 */
public class NetData {
	int akku = 0;
	String alertText = "";
	int alertDelay = 0;

	public int getAkku() {
		return akku;
	}

	public void setAkku(int akku) {
		this.akku = akku;
	}

	public String getAlertText() {
		return alertText;
	}

	public void setAlertText(String alertText) {
		this.alertText = alertText;
	}

	public int getAlertDelay() {
		return alertDelay;
	}

	public void setAlertDelay(int alertDelay) {
		this.alertDelay = alertDelay;
	}
}
