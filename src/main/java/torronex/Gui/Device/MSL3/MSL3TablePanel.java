/*
 * Gives table tabs one DefaultTableModel inside a scroll pane that fills the form. Subclasses call
 * initTable with their columns and may attach MSL3Select editors per column. stopEditing commits a
 * cell that is still being edited, so its value reaches the model.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Base of the MSL 3 tabs that show one table row per input: init() fills the rows from the
 * device, save() copies the edited cells back. The first column (number) is not editable.
 */
public abstract class MSL3TablePanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Set after construction through setMsl3InputPanel and null until then.
	 */
	protected MSL3InputPanel msl3InputPanel = null;
	protected DefaultTableModel model = null;
	protected JTable jTable = new JTable();
	JScrollPane jScrollPane = new JScrollPane();

	public MSL3TablePanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public void setMsl3InputPanel(MSL3InputPanel msl3InputPanel) {
		this.msl3InputPanel = msl3InputPanel;
	}

	/** Creates the model with the given column names and types and puts the table into the form. */
	protected void initTable(String[] columnNames, final Class<?>[] columnTypes) {
		// The model starts with no rows. getColumnClass indexes columnTypes by column, so it needs
		// one entry per column name.
		model = new DefaultTableModel(columnNames, 0) {
			private static final long serialVersionUID = 1L;

			public Class<?> getColumnClass(int column) {
				return columnTypes[column];
			}

			public boolean isCellEditable(int row, int column) {
				return column > 0;
			}
		};
		jTable.setModel(model);
		jTable.setRowHeight(20);
		jScrollPane.getViewport().add(jTable);
		jScrollPane.setPreferredSize(new Dimension(900, 420));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(jScrollPane, BorderLayout.CENTER);
	}

	/** Cells of the column are chosen with the combo box (which shows getText of the values). */
	protected void setSelectEditor(int column, MSL3Select select) {
		jTable.getColumnModel().getColumn(column).setCellEditor(new DefaultCellEditor(select));
	}

	protected void stopEditing() {
		// Commits a pending edit; without this, a value still in the cell editor has not yet
		// reached the model.
		if (jTable.isEditing()) jTable.getCellEditor().stopCellEditing();
	}

	/** Every value read refreshes the table. */
	protected boolean showsChange(int type) {
		// Any type below 9999 counts, for example 2500 or 4788; 9999 and above do not.
		return type < 9999;
	}
}
