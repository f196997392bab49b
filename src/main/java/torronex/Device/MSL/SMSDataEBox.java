/*
 * Holds the text of one E-Box SMS slot and notes whether it was edited since the flag was last
 * cleared.
 */
package torronex.Device.MSL;

/**
 * One of the 16 SMS text slots of an E-Box. The id selects address id/4 and slot id%4.
 */
public class SMSDataEBox
{
	int id = 0;
	String text = "";
	boolean changed = false;

	public SMSDataEBox(int id)
	{
		this.id = id;
	}

	public SMSDataEBox(int id, String text)
	{
		this.id = id;
		// The device sends the text with its ';' end mark.
		int end = text.indexOf(';');
		// Example: "Alarm;" is kept as "Alarm", and a text without ';' is kept whole.
		this.text = end >= 0 ? text.substring(0, end) : text;
	}

	public int getID()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		if(text == null) text = "";
		// Setting the same text again does not mark the slot changed; null is stored as empty.
		if(!text.equals(this.text)) changed = true;
		this.text = text;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public String toString()
	{
		return text;
	}
}
