/*
 * Number format for the online chart axis: it turns seconds into whole minutes and parses minutes
 * back into seconds.
 */
package torronex.Gui.Device.OptoLog.Online;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Tick labels of the online chart: the seconds of the period shown as whole minutes (600 -> "10").
 */
public class SecTick extends NumberFormat {

	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		// The fraction is dropped before formatting, so 659.9 becomes 659 and then "10".
		return format((long) number, toAppendTo, pos);
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
		// Integer division rounds down: 59 gives "0", 119 gives "1" and 600 gives "10".
		return toAppendTo.append(number / 60);
	}

	/** Minutes back to seconds. */
	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// Returns null when no integer can be read at the position, otherwise minutes times 60,
		// e.g. "10" gives 600.
		Number n = NumberFormat.getIntegerInstance().parse(source, parsePosition);
		return n == null ? null : Long.valueOf(n.longValue() * 60);
	}
}
