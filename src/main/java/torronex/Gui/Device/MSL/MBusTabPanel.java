/*
 * Shows an MSL device's M-Bus data in a tabbed pane, with one scrollable table per MBusData entry,
 * each tab labelled with its Rechenwerk number. The device constructor builds these tabs through
 * myInit. The no-argument constructor builds a single placeholder tab through jbInit instead, and
 * both paths register the same change listener. That listener keeps the table field pointing at
 * the selected tab's table, which getSaveableJTable hands to IHasTable callers. Exceptions during
 * construction are printed and swallowed, leaving the panel partly built.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.MSL.MSLDevice;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.SaveableJTable;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MBusTabPanel extends JPanel implements IHasTable {

	private static final long serialVersionUID = 6496122044287369271L;

	static ResourceBundle res= ResourceBundle.getBundle("res.Gui.Device.MSL.Res");	
	
	BorderLayout borderLayout1 = new BorderLayout();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	JScrollPane jSPMBus = new JScrollPane();
	MSLDevice device = null;
	/**
	 * Holds the table of the current tab, or null when the selected tab holds no SaveableJTable.
	 * Only the change listener writes it.
	 */
	SaveableJTable table = null;
		   	   
	
	public MBusTabPanel() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This path builds one tab per MBusData entry and registers the change listener. The table
	 * field is set only by that listener.
	 */
	public MBusTabPanel(MSLDevice device) {
		try {
			this.device = device;
			myInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void myInit() throws Exception {
		
		this.setLayout(borderLayout1);
		add(jTabbedPane1,  BorderLayout.CENTER);
		// The listener is registered before any tab is added, so the automatic selection of the
		// first added tab reaches it and sets table without user action.
		jTabbedPane1.addChangeListener(new JTabbedPane1ChangeListener());
		
		JScrollPane jSPMBus = null;
	    
		MBusTableModel model = null;
		MBusTable jTableMbus = null;

		this.invalidate();
		
		// A null list leaves the pane with no tabs and table null.
		if (device.mBusData()!=null) {
				for (MBusData mBusData : device.mBusData()) {
					jSPMBus = new JScrollPane();
					// The model wraps the entry's row list object itself, so removals through the
					// model change the device's data.
					model = new MBusTableModel(mBusData.mBusDataList());
					jTableMbus = new MBusTable(true);
					jTableMbus.invalidate();
					jTableMbus.setModel(model);
					jTableMbus.initColumnSizes();
					jTableMbus.validate();
					// The table is added as the viewport's first component, which is where the
					// listener looks for it.
					jSPMBus.getViewport().add(jTableMbus);
					jTabbedPane1.add(jSPMBus, "Rechenwerk: " + mBusData.getRechenwerksNr());
				}
		}
		
		this.validate();
	}
	
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(jTabbedPane1,  BorderLayout.CENTER);
		jTabbedPane1.addChangeListener(new JTabbedPane1ChangeListener());
		// This placeholder's viewport is empty, so selecting it leaves table null.
		jTabbedPane1.add(jSPMBus, "Rechenwerk");
	}	
	
	
	private class JTabbedPane1ChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {

			// The cast relies on every tab being a JScrollPane, which holds because both init
			// paths add only scroll panes.
			JScrollPane sp = (JScrollPane) jTabbedPane1.getSelectedComponent();
			Object tab = null;
			if (sp.getViewport().getComponentCount()>0) {
				tab = sp.getViewport().getComponent(0);
			}
			
			if (tab!=null) {
				if (tab instanceof SaveableJTable) {
					table = (SaveableJTable)tab;
				}	else {
					table = null;
				}	
			} else {
				table = null;
			}
		}
	}
	
	public SaveableJTable getSaveableJTable() {
		return table;
	}
}
