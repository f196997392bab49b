/*
 * Holds the fields of one timer program as plain values, with a getter and a setter for each.
 * Nothing checks the ranges or the 255 "every" value here; the fields start at 0.
 */
package torronex.Device.EABox;

/**
 * One timer program ("Zeitschaltprogramm") of an EA-Box: program number, switch-on and
 * switch-off time, year, month, day of month, weekday (Sa 0, So 1, Mo 2 ... Fr 6), channel and
 * on/off. 255 in year, month, monthDay, weekday or channel means "every".
 */
public class TimerData
{
	int programNr = 0;
	int startHour = 0;
	int startMin = 0;
	int endHour = 0;
	int endMin = 0;
	int year = 0;
	int month = 0;
	int monthDay = 0;
	int weekday = 0;
	int channel = 0;
	int onOff = 0;

	public TimerData()
	{
	}

	public int getProgramNr() { return programNr; }
	public void setProgramNr(int programNr) { this.programNr = programNr; }
	public int getStartHour() { return startHour; }
	public void setStartHour(int startHour) { this.startHour = startHour; }
	public int getStartMin() { return startMin; }
	public void setStartMin(int startMin) { this.startMin = startMin; }
	public int getEndHour() { return endHour; }
	public void setEndHour(int endHour) { this.endHour = endHour; }
	public int getEndMin() { return endMin; }
	public void setEndMin(int endMin) { this.endMin = endMin; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public int getMonth() { return month; }
	public void setMonth(int month) { this.month = month; }
	public int getMonthDay() { return monthDay; }
	public void setMonthDay(int monthDay) { this.monthDay = monthDay; }
	public int getWeekday() { return weekday; }
	public void setWeekday(int weekday) { this.weekday = weekday; }
	public int getChannel() { return channel; }
	public void setChannel(int channel) { this.channel = channel; }
	public int getOnOff() { return onOff; }
	public void setOnOff(int onOff) { this.onOff = onOff; }
}
