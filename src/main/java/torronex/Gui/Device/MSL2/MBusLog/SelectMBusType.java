/*
 * A combo box of all types from MBusType.listMBusTypes, shown by name, with a parallel list that
 * maps the selected index back to its MBusType.
 */
package torronex.Gui.Device.MSL2.MBusLog;

import torronex.Device.Common.MBusLog.MBusType;

import java.util.ArrayList;

import javax.swing.JComboBox;

public class SelectMBusType extends JComboBox {
	
	private static final long serialVersionUID = 5958393461169595876L;

	ArrayList<MBusType> list=new ArrayList<MBusType>();
	
	public SelectMBusType() {
		init();
	}
	
	public SelectMBusType(boolean test){
		
	}


	
	/**
	 * Adds without clearing first, so each call appends the full type list again.
	 */
	public void init() {
		for(MBusType m:MBusType.listMBusTypes()) {
			this.addItem(""+m.getName() );
			list.add(m);
		}
		
	}
	
	public void select(MBusType m) {
		int i=0;
		for(MBusType mt:list) {
			if (mt.getName().equals(m.getName())) {
				setSelectedIndex(i);
				break;
			}
			i++;
		}
	}

	/**
	 * With nothing selected this falls back to the first type.
	 */
	public MBusType getSelected() {
		int i=getSelectedIndex();
		if (i<0) i=0;
		return list.get(i);
	}

	

}
