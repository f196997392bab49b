/*
 * Holds a scale factor and a unit for an M-Bus value; toString joins them with a space, e.g.
 * "0.001 kWh".
 */
package torronex.Device.Common.MBus;

/**
 * Factor and unit of an M-Bus value, from its VIF/VIFE (e.g. 0.001 "kWh").
 */
public class FactorAndUnit {

	public double Factor = 1.0;

	public String Unit = "";

	public FactorAndUnit(double factor, String unit) {
		this.Factor = factor;
		this.Unit = unit;
	}

	public String toString() {
		return Factor + " " + Unit;
	}
}
