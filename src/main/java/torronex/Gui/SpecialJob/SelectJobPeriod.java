/*
 * Offers four fixed period names and maps them to int values through their list index, so the
 * order of timeTypes defines the stored codes.
 */
package torronex.Gui.SpecialJob;

import javax.swing.JComboBox;

/**
 * Combobox für die Periode eines Sonderjobs: 0 stündlich, 1 täglich, 2 wöchentlich, 3 monatlich
 * (the index is the value).
 */
public class SelectJobPeriod extends JComboBox {

    private static final long serialVersionUID = 2630466563338713190L;

    String[] timeTypes = new String[] { "Stunde", "Tag", "Woche", "Monat" };

    public SelectJobPeriod() {
        super();
        for (String element : timeTypes) {
            addItem(element);
        }
        setSelectedIndex(0);
    }

    /**
     * A value outside 0-3 selects 0.
     */
    public void select(int period) {
        // Out-of-range input such as 7 falls back to index 0, where setSelectedIndex would
        // otherwise throw IllegalArgumentException.
        setSelectedIndex(period >= 0 && period < timeTypes.length ? period : 0);
    }

    /**
     * Returns 0 when nothing is selected.
     */
    public int getSelected() {
        int i = getSelectedIndex();
        return i >= 0 ? i : 0;
    }
}
