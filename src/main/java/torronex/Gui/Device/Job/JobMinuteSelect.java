/*
 * Combo box for choosing a minute from 0 to 59. Each row of minutes holds the label and value text
 * for one index, and getMinute and select convert between that text and the integer minute.
 */
package torronex.Gui.Device.Job;

import javax.swing.JComboBox;

public class JobMinuteSelect extends JComboBox {
	private static final long serialVersionUID = 1406382125823891415L;
	String[][] minutes = new String[60][2];
  
  /**
   * Holds only the placeholder item; minutes stays unfilled until the boolean constructor runs
   * init.
   */
  public JobMinuteSelect() {
    super();
    this.addItem("Minutenauswahl");
  }

  public JobMinuteSelect(boolean noDesigner) {
    init();
    try  {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected void init() {
	  for ( int i=0; i<minutes.length; i++ ) {
		  minutes[i][0] = ""+i;
		  minutes[i][1] = ""+i;
		  this.addItem(minutes[i][0]);
	  }
		  this.setSelectedIndex(0);
  }
  
  public String getText() {
	  String ret = null;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = minutes[i][0];
	  }
	  
	  return ret;
  }

  /**
   * Returns 1 when nothing is selected; otherwise it parses the value text, so index 30 gives 30.
   */
  public int getMinute() {
	  int ret = 1;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = Integer.valueOf(minutes[i][1]);
	  }
	  
	  return ret;
  }

  public void select(int minute) {
	  String p = ""+minute;
	  this.setSelectedIndex(0);
	  for ( int i=0; i<minutes.length; i++ ) {
		  if ( minutes[i][1].equalsIgnoreCase(p) ) {
			  this.setSelectedIndex(i);
		  }
	  }
  }
  
  private void jbInit() throws Exception {
  }
}
