/*
 * A combo box offering the addresses 0 to 9, with a parallel list that maps each row index back to
 * its Integer value.
 */
package torronex.Gui.Device.MSL2.MBusLog;

import java.util.ArrayList;

import javax.swing.JComboBox;

public class SelectMBusAddress extends JComboBox {
	
	private static final long serialVersionUID = 5958313461169295876L;

	ArrayList<Integer> list=new ArrayList<Integer>();
	
	public SelectMBusAddress() {
		init();
	}
	
	/**
	 * Leaves the box and list empty; items come only from a call to init.
	 */
	public SelectMBusAddress(boolean test){
		
	}


	
	public void init() {
		for(int j=0;j<10; j++) {
			addItem(""+j );
			list.add(j);
		}
		
	}
	
	public void select(Integer v) {
		int i=0;
		for(Integer mt:list) {
			if (mt.equals(v)) {
				setSelectedIndex(i);
				break;
			}
			i++;
		}
	}

	/**
	 * With nothing selected the index falls back to 0, so the first address is returned.
	 */
	public Integer getSelected() {
		int i=getSelectedIndex();
		if (i<0) i=0;
		return list.get(i);
	}
}
