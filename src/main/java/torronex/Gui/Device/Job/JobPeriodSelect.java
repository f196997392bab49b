/*
 * Combo box for choosing how often a job repeats. Each label in timeTypes is paired with the
 * period code that getPeriod returns and select looks up.
 */
package torronex.Gui.Device.Job;

import javax.swing.JComboBox;

public class JobPeriodSelect extends JComboBox {
	private static final long serialVersionUID = -4248580492295762943L;
	String[][] timeTypes = new String[4][2];
  
  public JobPeriodSelect() {
    super();
    
    init();
  }

  protected void init() {
		  // Index and code differ only in the first entry: index 0 carries code 4, while indices 1
		  // to 3 carry codes 1 to 3. JobInputPanel relies on this when it compares the selected
		  // index with 2 and 3.
		  this.timeTypes[0][0] = "Stunden/Minuten";
		  this.timeTypes[0][1] = "4";
		  this.timeTypes[1][0] = "Tag";
		  this.timeTypes[1][1] = "1";
		  this.timeTypes[2][0] = "Woche";
		  this.timeTypes[2][1] = "2";
		  this.timeTypes[3][0] = "Monat";
		  this.timeTypes[3][1] = "3";

		  for ( String [] element : timeTypes ) {
			  this.addItem(element[0]);
		  }
		  this.setSelectedIndex(0);
  }
  
  public String getText() {
	  String ret = null;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = timeTypes[i][0];
	  }
	  
	  return ret;
  }

  public int getPeriod() {
	  int ret = 1;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = Integer.valueOf(timeTypes[i][1]);
	  }
	  
	  return ret;
  }

  /**
   * An unmatched code such as 0 leaves index 0 selected, so getPeriod then returns 4.
   */
  public void select(int period) {
	  String p = ""+period;
	  this.setSelectedIndex(0);
	  for ( int i=0; i<timeTypes.length; i++ ) {
		  if ( timeTypes[i][1].equalsIgnoreCase(p) ) {
			  this.setSelectedIndex(i);
		  }
	  }
  }
  
}
