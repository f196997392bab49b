/*
 * Pairs a time in milliseconds with a double value and an isHoleValue flag; toString shows the
 * time as a Date.
 */
package torronex.Tools;

import java.util.Date;

public class DateValue {
	long   time		= 0;
	double value 	= 0;
	public boolean isHoleValue = false;
	
	public DateValue(){
	}
	
	public DateValue(long time,double value){
		this.time = time;
		this.value  = value;
	}
	
	public DateValue(long time,double value,boolean isHoleValue){
		this.time = time;
		this.value  = value;
		this.isHoleValue = isHoleValue;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Converts milliseconds to whole seconds by truncation, e.g. 1500 gives 1. The int cast wraps
	 * for times beyond the int range of seconds.
	 */
	public int getTimeInt() {
		return (int)(time/1000);
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
	
	
	public boolean isholeValue() {
		return isHoleValue;
	}

	@Override
	public String toString(){
		return new Date(time)+" = "+value;
	}
}
