/*
 * Presents a list of TimerData as an eleven-column table of text, and getValueAt computes each
 * cell on demand, turning coded fields into labels. The constructor fills the list with a copy,
 * reload replaces it without copying, and addRow and addRows extend it; each of these changes
 * fires a full data-changed event. Cells are never editable and setValueAt does nothing, so the
 * table is display-only.
 */
package torronex.Gui.Device.EABox;

import torronex.Device.EABox.TimerData;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class TimerTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -6912301199869981256L;

	ArrayList<TimerData> valueList = null;

	String[] columnNames = null;

	Class[] columnTypes = null;

	public TimerTableModel(ArrayList<TimerData> valueList) {
		super();
		// Copies the caller's list, so later changes to that list do not show here.
		this.valueList = new ArrayList<TimerData>(valueList);
		columnNames = new String[] { "Nr.", "Kanal", "Jahr", "Monat", "Tag","Wochentag","Start[Std]","Start[min]","Ende[Std]","Ende[min]","Status" };
		columnTypes = new Class[] { String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class, String.class, String.class, String.class };
	}

	public ArrayList<TimerData> values() {
		// Recreated if reload was given null, so the row count becomes 0 instead of failing.
		if (valueList == null) {
			valueList = new ArrayList<TimerData>();
		}
		return valueList;
	}

	@Override
	public int getRowCount() {
		return values().size();
	}

	@Override
	public Class getColumnClass(int column) {
		return columnTypes[column];
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public Object getValueAt(int row, int column) {
		// The row must be in range, otherwise get throws IndexOutOfBoundsException.
		TimerData data = values().get(row);
		String ret = null;
		switch (column) {
			case 0 : {
				ret = "" +data.getProgramNr();
				break;
			}
			case 1 : {
				ret = ""+data.getChannel();
				break;
			}
			case 2 : {
				ret = replaceYear(data.getYear());
				break;
			}
			case 3 : {
				ret = replaceMonth(data.getMonth());
				break;
			}
			case 4 : {
				// 255 shows as the label Jeder, any other day as its number, e.g. 17 shows 17.
				if (data.getMonthDay() == 255){
					ret = "Jeder";
				}else{
					ret = ""+data.getMonthDay();
				}
				break;
			}
			case 5 : {
				ret = replaceWeek(data.getWeekday());
				break;
			}
			case 6 : {
				ret = ""+data.getStartHour();
				break;
			}
			case 7 : {
				ret = ""+data.getStartMin();
				break;
			}
			case 8 : {
				ret = ""+data.getEndHour();
				break;
			}
			case 9 : {
				ret = ""+data.getEndMin();
				break;
			}
			case 10 : {
				// Only 1 shows On; 0 or any other value shows Off.
				if (data.getOnOff() == 1){
					ret="On";
				}else{
					ret = "Off";
				}
				break;
			}
		}
		return ret;
	}
	/**
	 * reload viewComponent
	 */
	public void reload(ArrayList<TimerData> list) {
		// Keeps the caller's list itself, so later changes to that list show at the next table
		// event.
		this.valueList = list;
		this.fireTableDataChanged();
	}
	/**
	 * Replace byte-value
	 *
	 * @param	year byte-value
	 * @return	String-value
	 */
	public String replaceYear(int year){
		String ret = ""+year;
		if (year == 255){
			ret = "Jedes";
		}
		return ret;
	}
	/**
	 * Replace byte-value
	 *
	 * @param	month byte-value
	 * @return	String-value
	 */
	public String replaceMonth(int month){
		String ret = "";
		// Months outside 1 to 12, e.g. 0 or 255, show as Jeder.
		switch (month) {
		case 1:
			ret = "Jan";
			break;
		case 2:
			ret = "Feb";
			break;
		case 3:
			ret = "Mär";
			break;
		case 4:
			ret = "Apr";
			break;
		case 5:
			ret = "Mai";
			break;
		case 6:
			ret = "Jun";
			break;
		case 7:
			ret = "Jul";
			break;
		case 8:
			ret = "Aug";
			break;
		case 9:
			ret = "Sep";
			break;
		case 10:
			ret = "Okt";
			break;
		case 11:
			ret = "Nov";
			break;
		case 12:
			ret = "Dez";
			break;
		default:
			ret = "Jeder";
		}
		return ret;
	}
	/**
	 * Replace byte-value
	 *
	 * @param weekday byte-value
	 * @return String-value
	 */
	public String replaceWeek(int weekday){
		String ret = "";
		// 0 maps to Sam and 6 to Fre; any other value, e.g. 7 or 255, shows Jeder.
		switch (weekday) {
		case 0:
			ret = "Sam";
			break;
		case 1:
			ret = "Son";
			break;
		case 2:
			ret = "Mon";
			break;
		case 3:
			ret = "Die";
			break;
		case 4:
			ret = "Mit";
			break;
		case 5:
			ret = "Don";
			break;
		case 6:
			ret = "Fre";
			break;
		default:
			ret = "Jeder";
		}
		return ret;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
	}

	public void addRows(ArrayList<TimerData> list) {
		values().addAll(list);
		fireTableDataChanged();
	}

	public void addRow(TimerData data) {
		values().add(data);
		fireTableDataChanged();
	}

	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}

	public TimerData getRow(int row) {
		return values().get(row);
	}

	public void swap(int i, int k) {
		// Works on valueList directly and fires no table event.
		Collections.swap(valueList, i, k);
	}
}
