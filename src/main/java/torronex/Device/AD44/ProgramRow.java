/*
 * Holds one time/temperature pair and converts it to and from a comma-separated text row and an
 * integer in hundredths of a degree. toString writes the yyMMddHH layout that the string
 * constructor tries first.
 */
package torronex.Device.AD44;

import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;

import java.math.BigDecimal;

public class ProgramRow {

	long		time			= 0;
	double		temperature		= 0;

	boolean		isValid			= false;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getTemperature() {
		return temperature;
	}
	
	public int getTemperatureInt() {
		// Fixed point in hundredths. The exact product is truncated toward zero, so 21.5 gives 2150,
		// 20.29 gives 2029 and -3.257 gives -325.
		return BigDecimal.valueOf(temperature).multiply(BigDecimal.valueOf(100)).intValue();
	}
	

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public ProgramRow(long time, double temperature) {
		super();
		this.time = time;
		this.temperature = temperature;
	}

	/**
	 * Inverse of getTemperatureInt: 2150 becomes 21.5. Dividing by 100.0 keeps the fraction that
	 * integer division would drop.
	 */
	public ProgramRow(long time, int temperatureInt) {
		super();
		this.time = time;
		this.temperature = temperatureInt / 100.0;
	}
	
	/**
	 * Expects "time,temperature" with the comma after at least one character. Null, a missing
	 * comma or a leading comma leave time at 0 and isValid false.
	 */
	public ProgramRow(String row) {
		super();
		if(row != null){
			if(row.indexOf(",") > 0){
				MyTokenizer t = new MyTokenizer(row, ",");
				String ts = t.get(0);
				time = Toolbox.getUTC(ts, "yyMMddHH");
				// A zero result counts as a failed parse, so the four-digit-year layout is tried
				// next.
				if(time == 0){
					time = Toolbox.getUTC(ts, "yyyyMMddHH");
				}
				temperature = t.getDouble(1);
				
				// Only the time decides validity. The temperature is read even when the row stays
				// invalid.
				if(time > 0)
					isValid = true;
			}
		}
	}

	public boolean isValid() {
		return isValid;
	}

	@Override
	public String toString() {
		return Toolbox.getTimeString("yyMMddHH", time) + "," + temperature;
	}


}
