/*
 * A combo box listing the rows of one M-Bus type by name, with a parallel list of the row objects
 * so the selected index maps back to its MBusRow.
 */
package torronex.Gui.Device.MSL2.MBusLog;

import torronex.Device.Common.MBusLog.MBusRow;
import torronex.Device.Common.MBusLog.MBusType;

import java.util.ArrayList;

import javax.swing.JComboBox;

public class SelectMBusChannel extends JComboBox {
	
	private static final long serialVersionUID = 5958393461169595876L;

	ArrayList<MBusRow> list=new ArrayList<MBusRow>();
	MBusType mBusType=null;
	
	public SelectMBusChannel(MBusType mBusType) {
		this.mBusType=mBusType;
		init(mBusType);
	}
	
	public SelectMBusChannel(){
		
	}


	
	/**
	 * Clears the items and the list together so they stay aligned by index when the box is
	 * refilled for another type.
	 */
	public void init(MBusType mBusType) {
		this.removeAllItems();
		list.clear();
		for(MBusRow m:mBusType.mBusRows()) {
			this.addItem(""+m.getName() );
			list.add(m);
		}
		
	}
	
	/**
	 * Matches by name, not by identity; the first row with that name is selected, and if none
	 * match the selection stays as it was.
	 */
	public void select(MBusRow m) {
		int i=0;
		for(MBusRow mt:list) {
			if (mt.getName().equals(m.getName())) {
				setSelectedIndex(i);
				break;
			}
			i++;
		}
	}

	/**
	 * With nothing selected this falls back to the first row.
	 */
	public MBusRow getSelected() {
		int i=getSelectedIndex();
		if (i<0) i=0;
		return list.get(i);
	}

	

}
