/*
 * Offers the hours "0" to "23" as text items and keeps an Integer list with the same index order,
 * so select turns a value into an index and getSelected turns the index back into a value.
 */
package torronex.Gui.SpecialJob;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Combobox für die Stunden (0-23)
 */
public class SelectJobHour extends JComboBox {

    private static final long serialVersionUID = 5978394461169595876L;

    ArrayList<Integer> list = new ArrayList<Integer>();

    public SelectJobHour() {
        super();
        init();
    }

    /**
     * This constructor skips init, so the combo and the list stay empty.
     */
    public SelectJobHour(boolean test) {
        super();
    }

    /**
     * Komponente initalisieren
     */
    public void init() {
        for (int i = 0; i < 24; i++) {
            addItem("" + i);
            list.add(new Integer(i));

        }
    }

    /**
     * A value outside 0 to 23 matches no entry, so the current selection is left unchanged.
     */
    public void select(int hour) {
        int i = 0;
        for (Integer v : list) {
            if (v.equals(hour)) {
                setSelectedIndex(i);
                break;
            }
            i++;
        }
    }

    public Integer getSelected() {
        return list.get(getSelectedIndex());
    }

}
