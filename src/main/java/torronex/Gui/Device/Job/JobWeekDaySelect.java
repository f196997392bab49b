/*
 * Combo box for choosing a weekday. Items are labelled with day names in the default locale and
 * valued with Calendar.DAY_OF_WEEK numbers, which getDay returns and select matches.
 */
package torronex.Gui.Device.Job;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JComboBox;

public class JobWeekDaySelect extends JComboBox {
	private static final long serialVersionUID = -843060135856716849L;
	String[][] timeTypes = new String[7][2];
  
  public JobWeekDaySelect(boolean noDesigner) {
    init();
    try  {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Runs no init, so the box stays empty and getDay returns 1 for the unselected index -1.
   */
  public JobWeekDaySelect() {
      try  {
        jbInit();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  /**
   * Builds seven entries starting from today and stepping one day at a time, so the order depends
   * on the current weekday. Started on a Wednesday, index 0 holds value 4 and index 6 holds value
   * 3. The value, not the index, is what gets stored.
   */
  protected void init() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = null;
		
		simpleDateFormat = new SimpleDateFormat("EEEEEEEEEE");
		for (String[] element : timeTypes) {
			element[0] = simpleDateFormat.format(c.getTime());
			element[1] = ""+c.get(Calendar.DAY_OF_WEEK);
			this.addItem(element[0]);
			c.add(Calendar.DAY_OF_WEEK, 1);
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

  public int getDay() {
	  int ret = 1;
	  
	  int i = this.getSelectedIndex();
	  if ( i >=0 ) {
		  ret = Integer.valueOf(timeTypes[i][1]);
	  }
	  
	  return ret;
  }

  public void select(int day) {
	  String p = ""+day;
	  this.setSelectedIndex(0);
	  for ( int i=0; i<timeTypes.length; i++ ) {
		  if ( timeTypes[i][1].equalsIgnoreCase(p) ) {
			  this.setSelectedIndex(i);
		  }
	  }
  }
  
  private void jbInit() throws Exception {
  }

}
