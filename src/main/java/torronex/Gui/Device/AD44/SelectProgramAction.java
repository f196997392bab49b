/*
 * Combo box listing the AD44 outputs a program step can act on, with a parallel list of numeric
 * codes kept in the same order as its items. select maps a code to an item index, and getSelected
 * maps the selected index back to its code.
 */
package torronex.Gui.Device.AD44;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

/**
 * Auswahl der Geräte Aktoren
 * 
 * 
 */
public class SelectProgramAction extends JComboBox
{
	private static final long serialVersionUID = -4014645805860354637L;

	/**
	 * Liste Aktoren
	 */
	ArrayList<Integer> list = new ArrayList<Integer>();

	/**
	 * Resources
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");

	/**
	 * Konstruktor
	 */
	public SelectProgramAction()
	{
		init();
	}

	/**
	 * Init Liste
	 */
	public void init()
	{
		this.addItem("Auswahl");
		// Each addItem is paired with a list.add, so item index and code index match; for example,
		// index 5 is "Analogausgang 1" with code 11.
		list.add(new Integer(0));
		this.addItem("Relaisausgang 1");
		list.add(new Integer(1));
		this.addItem("Relaisausgang 2");
		list.add(new Integer(2));
		this.addItem("Relaisausgang 3");
		list.add(new Integer(3));
		this.addItem("Relaisausgang 4");
		list.add(new Integer(4));
		this.addItem("Analogausgang 1");
		list.add(new Integer(11));
		this.addItem("Analogausgang 2");
		list.add(new Integer(12));
		this.addItem("Analogausgang 3");
		list.add(new Integer(13));
		this.addItem("Analogausgang 4");
		list.add(new Integer(14));
		this.addItem("Widerstand");
		list.add(new Integer(21));
	}

	/**
	 * Auswaehlen
	 * 
	 * @param modus 0: Auswahl, 1 : Relaisausgang 1, 2: Relaisausgang 2, 3:
	 *            Relaisausgang 3, 4: Relaisausgang 4, 11: Analogausgang 1,
	 *            12: Analogausgang 2, 13: Analogausgang 3, 14: Analogausgang 4,
	 *            21: Widerstand
	 */
	public void select(int modus)
	{
		int i = 0;
		for (Integer v : list)
		{
			// modus is boxed to Integer for equals; a code that is not in the list leaves the
			// selection unchanged.
			if (v.equals(modus))
			{
				this.setSelectedIndex(i);
				break;
			}
			i++;
		}
	}

	/**
	 * getSelected
	 * 
	 * @return Integer Mode
	 */
	public Integer getSelected()
	{
		// With no selection the index is -1, and list.get throws IndexOutOfBoundsException.
		return list.get(this.getSelectedIndex());
	}

	/**
	 * Text
	 * 
	 * @return String
	 */
	public String getSelectedText()
	{
		// Concatenation turns a null item into the text "null".
		return "" + this.getSelectedItem();
	}
}
