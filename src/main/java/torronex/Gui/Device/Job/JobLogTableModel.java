/*
 * Shows a job's log entries as a two-column table of time and message. The constructor loads the
 * entries once through init and stores each row as an array. Slot 0 of the array keeps the JobLog
 * and the later slots hold the displayed text. getValueAt and setValueAt shift the column index by
 * one to skip slot 0.
 */
package torronex.Gui.Device.Job;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class JobLogTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -5124392588661177394L;
	Job job = null;
	ArrayList<Object[]> valueList = null;
	String [] columnNames = null;
	Class [] columnTypes = null;
	DBFactory factory = null;
	
	public JobLogTableModel(Job job) {
		super();
		factory = job.getDBFactory();
		this.job = job;
		columnNames = new String[] { "Zeit", "Nachricht" }; 
		columnTypes = new Class [] { String.class, String.class };
		
		init();
	}

	public ArrayList<Object[]> values() {
		if ( valueList == null ) {
			valueList = new ArrayList<Object[]>();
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
		Object [] r = values().get(row);
		// Column 0 reads slot 1 and column 1 reads slot 2.
		return r[column+1];
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		Object [] o = new Object[getColumnCount()+1];
		o = values().get(row);
		o[col+1] = value;
    	this.fireTableDataChanged();
	}
    
    /**
     * Inserts an all-null row at the given position, so getJobLog returns null for that row until
     * slot 0 is filled.
     */
    public void addNewRow(int row) {
		Object [] o = new Object[getColumnCount()+1];
		values().add(row, o);
    	this.fireTableDataChanged();
    }
	
    public void removeRow(int row) {
        values().remove(row);
    	this.fireTableDataChanged();
    }

	public Object [] getRow(int row) {
		return values().get(row);
	}
	
	protected void init() {
		int n = columnNames.length+1;
		Object [] o = null;
		
		// An exception while reading or formatting stops the loop but keeps the rows already
		// added, in the order jobLogsDesc returns them.
		try {
			for ( JobLog jobLog : job.jobLogsDesc() ) {
				o = new Object[n];
				o[0] = jobLog;
				o[1] = Toolbox.getTimeString(jobLog.getTimeStamp());
				o[2] = jobLog.getMessage();
				values().add(o);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}


	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}

    public JobLog getJobLog(int row) {
    	Object [] o = values().get(row);
    	return (JobLog)o[0];
	}
}
