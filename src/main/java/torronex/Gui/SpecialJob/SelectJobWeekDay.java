/*
 * Offers the seven weekdays as full day names, starting with the day on which the box is built.
 * Each row stores that name together with its Calendar.DAY_OF_WEEK number, so getDay and select
 * translate between the number and the row, whatever position the row has.
 */
package torronex.Gui.SpecialJob;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JComboBox;

/**
 * Combobox für Wochentage
 */
public class SelectJobWeekDay extends JComboBox {

    private static final long serialVersionUID = -843060135856716849L;

    /**
     * Rows of [name in the default locale, DAY_OF_WEEK as text], filled by init.
     */
    String[][] timeTypes = new String[7][2];

    public SelectJobWeekDay(boolean noDesigner) {
        super();
        init();
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without init, the combo is empty and every row stays null.
     */
    public SelectJobWeekDay() {
        super();
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void init() {
        // Starts at the current date and steps forward one day per row. For example, a box built
        // on a Wednesday holds Wednesday (4), Thursday (5), and so on up to Tuesday (3).
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEEEEEEEE");

        // sieben Tage ab heute: Name und Calendar.DAY_OF_WEEK-Wert
        for (String[] element : timeTypes) {
            element[0] = simpleDateFormat.format(c.getTime());
            element[1] = c.get(Calendar.DAY_OF_WEEK) + "";
            addItem(element[0]);
            c.add(Calendar.DAY_OF_WEEK, 1);
        }

        setSelectedIndex(0);
    }

    /**
     * Gibt den ausgewählten Tag aus eigener Defintion an
     * @return Den Tag
     */
    public String getText() {
        String ret = null;
        int i;
        i = this.getSelectedIndex();
        if (i >= 0)
            ret = this.timeTypes[i][0];
        return ret;
    }

    /**
     * Gibt den ausgewählten Wochentag an
     * @return Der Tag (1-7)
     */
    public int getDay() {
        // If nothing is selected, 1 is returned, which is Calendar.SUNDAY.
        int ret = 1;
        int i = this.getSelectedIndex();
        if (i >= 0)
            ret = Integer.valueOf(this.timeTypes[i][1]).intValue();
        return ret;
    }

    /**
     * Index 0 is selected first, so a value with no row, such as 0 or 8, ends up on today. For
     * example, on a box built on a Wednesday, day 1 (Sunday) selects row 4.
     */
    public void select(int day) {
        String text = day + "";
        setSelectedIndex(0);
        for (int i = 0; i < timeTypes.length; i++) {
            if (timeTypes[i][1].equalsIgnoreCase(text)) {
                setSelectedIndex(i);
            }
        }
    }

    private void jbInit() throws Exception {
    }

}
