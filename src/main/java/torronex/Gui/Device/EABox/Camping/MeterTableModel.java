/*
 * Table model over a sorted copy of the meters, with one row per meter and eight columns whose
 * values are read live from each MeterObject. By installing itself as every meter's change
 * listener, it refreshes the whole table on any device event. The button columns return the
 * meters' own JButton instances.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Tools.DataChangeListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

public class MeterTableModel extends AbstractTableModel implements DataChangeListener {

    private static final long serialVersionUID = -8703425018004023501L;

    ArrayList<MeterObject> valueList = null;
    String[] columnNames = null;
    Class[] columnTypes = null;

    public MeterTableModel(ArrayList<MeterObject> valueList) {
        // Copies the caller's list so that removeRow and swap leave it unchanged, then replaces
        // each meter's single change listener with this model.
        this.valueList = new ArrayList<MeterObject>(valueList);
        sortByName(this.valueList);
        for (MeterObject m: this.valueList) {
            m.setChangeListener(this);
        }
        columnNames = new String[] { "Name", "Zustand", "Z\u00e4hlerstand",
                       "Einschalten", "Ausschalten", "Zur\u00fccksetzen", "Lesen", "Zeit" };
        columnTypes = new Class[] { String.class, JButton.class, String.class,
                JButton.class, JButton.class, JButton.class, JButton.class, String.class };

    }

    /**
     * Ignores the source and type: any event redraws all rows.
     */
    public void dataChanged(Object source, int type) {
        fireTableDataChanged();
    }

    public ArrayList<MeterObject> values() {
        if (valueList == null) {
            valueList = new ArrayList<MeterObject>();
        }
        return valueList;
    }

    public int getRowCount() {
        return values().size();
    }

    public Class getColumnClass(int c) {
        return columnTypes[c];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int column) {
        MeterObject r = values().get(row);
        Object ret = null;
        switch (column) {

            case 0:
                ret = r.getName();
                break;
            case 1:
                ret = r.getStatus();
                break;
            case 2:
                // Scaled by the meter's factor and shown with exactly three decimals, without
                // grouping, in the default locale: count 12345 and factor 0.01 give 123.450, or
                // 123,450 under a German locale.
                ret = format(r.getMeterCount() * r.getFactor());
                break;
            case 3:
                ret = r.getButtonOn();
                break;
            case 4:
                ret = r.getButtonOff();
                break;
            case 5:
                ret = r.getButtonReset();
                break;
            case 6:
                ret = r.getButtonRead();
                break;
            case 7:
                ret = r.getTime();
                break;
        }
        return ret;
    }

    public String format(double value) {
        NumberFormat n = NumberFormat.getInstance();
        n.setGroupingUsed(false);
        n.setMinimumFractionDigits(3);
        n.setMaximumFractionDigits(3);
        return n.format(value);
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public void setValueAt(Object value, int row, int col) {
    }

    public void removeRow(int row) {
        values().remove(row);
        fireTableDataChanged();
    }

    public MeterObject getRow(int row) {
        return values().get(row);
    }

    /**
     * Swaps the rows in place; no table event is fired here.
     */
    public void swap(int i, int k) {
        Collections.swap(valueList, i, k);
    }

    /**
     * When both names contain digits, they compare by the number formed from all their digits,
     * e.g. Platz 9 sorts before Platz 10, and A1B2 counts as 12. If either name has no digits, or
     * the digits overflow int, the two compare case-insensitively as text.
     */
    public static synchronized void sortByName(ArrayList<MeterObject> list) {
        Comparator<MeterObject> myComparator = new Comparator<MeterObject>() {
            public int compare(MeterObject o1, MeterObject o2) {
                int result = 0;
                String s1 = o1.getName();
                String s2 = o2.getName();

                int v1 = getValue(s1);
                int v2 = getValue(s2);

                if (v1 > 0 && v2 > 0) {
                    // Both values are positive ints here, so the subtraction cannot overflow.
                    result = v1-v2;
                } else {
                    result = s1.compareToIgnoreCase(s2);
                }
                return result;
            }

            public int getValue(String s) {
                int ret = 0;
                try {
                    String t = "";
                    char c = 0;
                    for (int i = 0; i < s.length(); i++) {
                        c = s.charAt(i);
                        if (Character.isDigit(c)) {
                            t += c;
                        }
                    }
                    if (t.length() > 0) {
                        ret = Integer.parseInt(t);
                    }
                } catch (NumberFormatException e) {
                }
                return ret;
            }

        };

        Collections.sort(list, myComparator);
    }
}
