/*
 * Shows a period selector, month-day and weekday selectors, hour and minute selectors and an
 * "Aktiv" check box, all placed at fixed pixel positions. The setters push a stored schedule into
 * the selectors, and the getters read it back as plain ints. When the period selection changes,
 * the inner listener enables only the day selector that period uses: period 2 enables the weekday
 * box, and period 3 enables the month-day box. getDay follows the same rule and decides which
 * selector to read from the current period.
 */
package torronex.Gui.SpecialJob;

import torronex.Debug;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class JobConfigPanel extends JPanel {
    private JCheckBox aktivCheckBox;
    private SelectJobWeekDay selectJobWeekDay;
    private JLabel wochentagLabel;
    private JLabel tagLabel;
    private SelectJobMinute selectJobMinute;
    private JLabel minuteLabel;
    private SelectJobMonthDay selectJobMonthDay;
    private JLabel intervallLabel;
    private SelectJobPeriod selectJobPeriod;
    private JLabel stundeLabel;
    private SelectJobHour selectJobHour;

    public JobConfigPanel() {
        super();
        jbInit();
    }

    public void setPeriod(int period) {
        selectJobPeriod.select(period);

    }

    /**
     * Weekday values are Calendar.DAY_OF_WEEK numbers, 1 to 7, so only days below 8 are also
     * passed to the weekday box. For example, day 15 selects "15" in the month box and leaves the
     * weekday box as it was, while day 3 selects day 3 in both boxes.
     */
    public void setDay(int day) {
        selectJobMonthDay.select(day);
        if (day < 8)
            selectJobWeekDay.select(day);
    }

    public void setHour(int hour) {
        selectJobHour.select(hour);
    }

    public int getHour() {
        return selectJobHour.getSelected().intValue();
    }

    public void setMinute(int minute) {
        selectJobMinute.select(minute);
    }

    public int getPeriod() {
        return selectJobPeriod.getSelected();
    }

    public boolean isActive() {
        return aktivCheckBox.isSelected();
    }

    public void setActive(boolean active) {
        aktivCheckBox.setSelected(active);
    }

    /**
     * Only period 3 reads the month day (1-31). Every other period returns the weekday value, even
     * while the weekday box is disabled.
     */
    public int getDay() {
        int period = getPeriod();
        // 3 = monatlich
        if (period == 3) {
            return selectJobMonthDay.getMonthDay();
        } else {
            return selectJobWeekDay.getDay();
        }
    }

    public int getMinute() {
        return selectJobMinute.getSelected().intValue();
    }

    private void jbInit() {
        // With a null layout, each child keeps the exact bounds given below and is not moved when
        // the panel is resized.
        setLayout(null);
        setBorder(new TitledBorder(null, "Job", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                null, null));
        selectJobHour = new SelectJobHour();
        selectJobHour.setBounds(106, 117, 57, 25);
        add(selectJobHour);
        stundeLabel = new JLabel();
        stundeLabel.setText("Stunde:");
        stundeLabel.setBounds(10, 121, 66, 16);
        add(stundeLabel);
        selectJobPeriod = new SelectJobPeriod();
        // The listener touches the month-day, weekday and minute selectors, which are created
        // further down, so the period selection must not change before jbInit has finished.
        selectJobPeriod.addItemListener(new SelectJobPeriodItemListener());
        selectJobPeriod.setBounds(106, 24, 118, 25);
        add(selectJobPeriod);
        intervallLabel = new JLabel();
        intervallLabel.setText("Intervall:");
        intervallLabel.setBounds(10, 28, 66, 16);
        add(intervallLabel);
        // The boolean constructor fills the box with days 1 to 31, while the no-argument one would
        // leave only a placeholder item.
        selectJobMonthDay = new SelectJobMonthDay(true);
        selectJobMonthDay.setBounds(106, 55, 118, 25);
        add(selectJobMonthDay);
        minuteLabel = new JLabel();
        minuteLabel.setText("Minute:");
        minuteLabel.setBounds(10, 152, 66, 16);
        add(minuteLabel);
        selectJobMinute = new SelectJobMinute();
        selectJobMinute.setBounds(106, 148, 57, 25);
        add(selectJobMinute);
        tagLabel = new JLabel();
        tagLabel.setText("Tag:");
        tagLabel.setBounds(10, 59, 57, 16);
        add(tagLabel);
        wochentagLabel = new JLabel();
        wochentagLabel.setText("Wochentag:");
        wochentagLabel.setBounds(10, 90, 77, 16);
        add(wochentagLabel);
        // The boolean constructor is the only one that calls init, so this box gets the seven
        // weekday rows.
        selectJobWeekDay = new SelectJobWeekDay(true);
        selectJobWeekDay.setBounds(106, 86, 118, 25);
        add(selectJobWeekDay);
        aktivCheckBox = new JCheckBox();
        aktivCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        aktivCheckBox.setText("Aktiv");
        aktivCheckBox.setBounds(194, 148, 66, 24);
        add(aktivCheckBox);
    }

    /**
     * Aktiviert die Auswahlfelder passend zum gewählten Intervall
     */
    private class SelectJobPeriodItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Each change of selection fires a DESELECTED event for the old item and a SELECTED
            // event for the new one, so reacting only to SELECTED does the work once.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Hour and minute stay enabled in every case, and only the two day selectors
                // differ. Any other period value reaches default and leaves the current states as
                // they are.
                switch (selectJobPeriod.getSelected()) {
                    case 0:
                        selectJobMonthDay.setEditable(false);
                        selectJobMonthDay.setEnabled(false);
                        selectJobHour.setEditable(true);
                        selectJobHour.setEnabled(true);
                        selectJobWeekDay.setEditable(false);
                        selectJobWeekDay.setEnabled(false);
                        selectJobMinute.setEditable(true);
                        selectJobMinute.setEnabled(true);
                        break;
                    case 1:
                        selectJobMonthDay.setEditable(false);
                        selectJobMonthDay.setEnabled(false);
                        selectJobHour.setEditable(true);
                        selectJobHour.setEnabled(true);
                        selectJobWeekDay.setEditable(false);
                        selectJobWeekDay.setEnabled(false);
                        selectJobMinute.setEditable(true);
                        selectJobMinute.setEnabled(true);
                        break;
                    case 2:
                        selectJobMonthDay.setEditable(false);
                        selectJobMonthDay.setEnabled(false);
                        selectJobHour.setEditable(true);
                        selectJobHour.setEnabled(true);
                        selectJobWeekDay.setEditable(true);
                        selectJobWeekDay.setEnabled(true);
                        selectJobMinute.setEditable(true);
                        selectJobMinute.setEnabled(true);
                        Debug.println("selectJobPeriod.getSelected():" + selectJobPeriod.getSelected());
                        break;
                    case 3:
                        selectJobMonthDay.setEditable(true);
                        selectJobMonthDay.setEnabled(true);
                        selectJobHour.setEditable(true);
                        selectJobHour.setEnabled(true);
                        selectJobWeekDay.setEditable(false);
                        selectJobWeekDay.setEnabled(false);
                        selectJobMinute.setEditable(true);
                        selectJobMinute.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
