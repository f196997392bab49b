/*
 * Plain holder for the latest SV9 online readings as raw integers. Every value is 0 until a setter
 * fills it, and nothing here scales, checks or saves the values.
 */
package torronex.Device.SV9;

/**
 * Online-Werte des SV9 (Eingangsregister 400-407): Phasen 1-3, Strom, Temperatur, Summe.
 */
public class SV9OnlineData {
	int phase1 = 0;
	int phase2 = 0;
	int phase3 = 0;
	int current = 0;
	int temperature = 0;
	/**
	 * sumPhase is set on its own; nothing here derives it from the three phase values.
	 */
	int sumPhase = 0;

	public SV9OnlineData() {
	}

	public int getPhase1() {
		return phase1;
	}

	public void setPhase1(int phase1) {
		this.phase1 = phase1;
	}

	public int getPhase2() {
		return phase2;
	}

	public void setPhase2(int phase2) {
		this.phase2 = phase2;
	}

	public int getPhase3() {
		return phase3;
	}

	public void setPhase3(int phase3) {
		this.phase3 = phase3;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getSumPhase() {
		return sumPhase;
	}

	public void setSumPhase(int sumPhase) {
		this.sumPhase = sumPhase;
	}
}
