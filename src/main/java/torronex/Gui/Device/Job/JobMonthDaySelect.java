package torronex.Gui.Device.Job;

import javax.swing.JComboBox;

/**
 * Day-of-month combo with values 1 to 31. Index i holds day i+1. The no-arg constructor holds only
 * the placeholder item.
 */
public class JobMonthDaySelect extends JComboBox {
	private static final long serialVersionUID = -813869196258699459L;
	String[][] monthDay = new String[31][2];
  
  public JobMonthDaySelect() {
    super();
    this.addItem("Tagauswahl");
  }

  public JobMonthDaySelect(boolean noDesigner) {
    init();
    try  {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected void init() {
	  for ( int i=0; i<monthDay.length; i++ ) {
		  monthDay[i][0] = ""+(i+1);
		  monthDay[i][1] = ""+(i+1);
		  this.addItem(monthDay[i][0]);
	  }
		  this.setSelectedIndex(0);
  }
  
  public String getText() {
	  String ret = null;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = monthDay[i][0];
	  }
	  
	  return ret;
  }

  /**
   * Returns 1 when nothing is selected, the same as the first list entry.
   */
  public int getMonthDay() {
	  int ret = 1;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = Integer.valueOf(monthDay[i][1]);
	  }
	  
	  return ret;
  }

  /**
   * Resets to index 0 first, so a day outside 1 to 31 selects day 1.
   */
  public void select(int day) {
	  String p = ""+day;
	  this.setSelectedIndex(0);
	  for ( int i=0; i<monthDay.length; i++ ) {
		  if ( monthDay[i][1].equalsIgnoreCase(p) ) {
			  this.setSelectedIndex(i);
		  }
	  }
  }
  
  private void jbInit() throws Exception {
  }
}
