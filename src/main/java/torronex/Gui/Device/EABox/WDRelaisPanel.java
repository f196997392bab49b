/*
 * Lays out eight WDRelaisRowPanel rows under a header line in a single-column grid, and moves
 * their timeout and fallback values in and out as int arrays. init numbers the rows Nr. 1 to Nr. 8
 * in list order, and setValues, getTimeOuts and getFallbacks all use that same order as the array
 * index. Header texts come from the res.Gui.Device.EABox.Res bundle.
 */
package torronex.Gui.Device.EABox;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class WDRelaisPanel extends JPanel {

	private static final long serialVersionUID = -5425513412884566860L;
	TitledBorder titledBorder1 = new TitledBorder("");
	WDRelaisRowPanel relaisRowPanel1 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel2 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel3 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel4 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel5 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel6 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel7 = new WDRelaisRowPanel();
	WDRelaisRowPanel relaisRowPanel8 = new WDRelaisRowPanel();
	ArrayList<WDRelaisRowPanel> list = new ArrayList<WDRelaisRowPanel>();
	private final JPanel panel = new JPanel();
	/**
	 * Loaded once when the class is first used; if the bundle is missing, class initialization
	 * fails.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox.Res"); //$NON-NLS-1$


	/**
	 * Constructor
	 */
	public WDRelaisPanel() {
		try {
			init();
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Init List ad set Lable
	 */
	public void init(){
		list.add(relaisRowPanel1);
		list.add(relaisRowPanel2);
		list.add(relaisRowPanel3);
		list.add(relaisRowPanel4);
		list.add(relaisRowPanel5);
		list.add(relaisRowPanel6);
		list.add(relaisRowPanel7);
		list.add(relaisRowPanel8);
		int i = 0;
		for(WDRelaisRowPanel p : list){
			i++;
			p.setLable("Nr. " + i);
		}
	}
	/**
	 * Set values from parameters
	 */
	public void setValues(int[] timeouts, int[] fallbacks){
		int i = 0;
		for(WDRelaisRowPanel p : list){
			// Both arrays need at least eight entries. A timeout above 0 enables the row with both
			// values, while 0 or a negative value disables it and writes 0 to both fields,
			// dropping the given fallback. E.g. timeouts {5,0} and fallbacks {1,3} make row 1 show
			// 5 and 1, and row 2 show 0 and 0.
			if (timeouts[i] > 0){
				p.setActive(true);
				p.setTimeout(timeouts[i]);
				p.setFallback(fallbacks[i]);
			}else{
				p.setActive(false);
				p.setTimeout(0);
				p.setFallback(0);
			}
			i++;
		}
	}
	/**
	 * Get Times out in Array
	 * @return timeAray
	 */
	public int[] getTimeOuts(){
		// The array has one entry per row, in list order; a row whose text is not an integer gives
		// 0.
		int[] t = new int[list.size()];
		int i = 0;
		for(WDRelaisRowPanel p : list){
			t[i] = p.getTimeout();
			i++;
		}
		return t;
	}
	/**
	 * Get FallBack List
	 * @return Array with FallBack
	 */
	public int[] getFallbacks(){
		int[] f = new int[list.size()];
		int i = 0;
		for(WDRelaisRowPanel p : list){
			f[i] = p.getFallback();
			i++;
		}
		return f;
	}
	/**
	 *
	 * @throws Exception exception
	 */
	private void jbInit() throws Exception {
		this.setBorder(null);
		// With 0 rows the grid grows by one row per added component: the header panel first, then
		// the eight rows, all of equal height.
		this.setLayout(new GridLayout(0, 1, 0, 0));
		add(panel);
		panel.setLayout(null);

		JLabel lblNewLabel = new JLabel(res.getString("relais")); //$NON-NLS-1$
		// The header labels sit at x 0, 100 and 210, lining up with the check box and the two text
		// fields inside each row.
		lblNewLabel.setBounds(0, 0, 46, 14);
		panel.add(lblNewLabel);

		JLabel label = new JLabel(res.getString("watchdogtimeout")); //$NON-NLS-1$
		label.setBounds(100, 0, 100, 14);
		panel.add(label);

		JLabel label_1 = new JLabel(res.getString("watchdogrueckfall")); //$NON-NLS-1$
		label_1.setBounds(210, 0, 100, 14);
		panel.add(label_1);
		add(relaisRowPanel1);
		add(relaisRowPanel2);
		add(relaisRowPanel3);
		add(relaisRowPanel4);
		add(relaisRowPanel5);
		add(relaisRowPanel6);
		add(relaisRowPanel7);
		add(relaisRowPanel8);
	}
}
