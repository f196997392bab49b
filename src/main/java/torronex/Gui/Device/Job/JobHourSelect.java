/*
 * Combo box for choosing an hour from 0 to 23. Each row of hours pairs an item's label with its
 * value text, so getHour and select can convert between index and hour.
 */
package torronex.Gui.Device.Job;

import javax.swing.JComboBox;

public class JobHourSelect extends JComboBox {
	private static final long serialVersionUID = -2939979846133808920L;
	String[][] hours = new String[24][2];
  
  /**
   * Adds only a placeholder item and leaves hours unfilled; the index-based methods depend on the
   * boolean constructor.
   */
  public JobHourSelect() {
    super();
    this.addItem("Stundenauswahl");
  }

  public JobHourSelect(boolean noDesigner) {
    init();
    try  {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected void init() {
	  for ( int i=0; i<hours.length; i++ ) {
		  hours[i][0] = ""+i;
		  hours[i][1] = ""+i;
		  this.addItem(hours[i][0]);
	  }
		  this.setSelectedIndex(0);
  }
  
  public String getText() {
	  String ret = null;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = hours[i][0];
	  }
	  
	  return ret;
  }

  public int getHour() {
	  int ret = 1;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = Integer.valueOf(hours[i][1]);
	  }
	  
	  return ret;
  }

  /**
   * Resets to index 0 first, so an hour outside 0 to 23 leaves hour 0 selected; select(7) ends at
   * index 7.
   */
  public void select(int hour) {
	  String p = ""+hour;
	  this.setSelectedIndex(0);
	  for ( int i=0; i<hours.length; i++ ) {
		  if ( hours[i][1].equalsIgnoreCase(p) ) {
			  this.setSelectedIndex(i);
		  }
	  }
  }
  
  private void jbInit() throws Exception {
  }
}
