package torronex.Gui.SpecialJob;

import javax.swing.JComboBox;

/**
 * Combobox für Monats Tage
 */
public class SelectJobMonthDay extends JComboBox {

    private static final long serialVersionUID = -813869196258699459L;

    /**
     * 31 rows of label and value, both "1" to "31".
     */
    String[][] monthDay = new String[31][2];

    /**
     * Shows only a placeholder item and leaves the table unfilled.
     */
    public SelectJobMonthDay() {
        super();
        addItem("Tagauswahl");
    }

    public SelectJobMonthDay(boolean noDesigner) {
        super();
        init();
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void init() {
        int i;

        for (i = 0; i < monthDay.length; i++) {
            monthDay[i][0] = (i + 1) + "";
            monthDay[i][1] = (i + 1) + "";
            addItem(monthDay[i][0]);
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
            ret = this.monthDay[i][0];
        return ret;
    }

    /**
     * Gibt den ausgewählten MonatsTag an
     * @return Der Tag (1-31)
     */
    public int getMonthDay() {
        // With no selection, day 1 is returned.
        int ret = 1;
        int i;
        i = this.getSelectedIndex();
        if (i >= 0)
            ret = Integer.valueOf(this.monthDay[i][1]).intValue();
        return ret;
    }

    /**
     * Starts at the first entry, so a day with no row, such as 0, ends up selecting day 1.
     */
    public void select(int day) {
        String text = day + "";
        setSelectedIndex(0);
        for (int i = 0; i < monthDay.length; i++) {
            if (monthDay[i][1].equalsIgnoreCase(text)) {
                setSelectedIndex(i);
            }
        }
    }

    private void jbInit() throws Exception {
    }

}
