/*
 * Panel of read-only fields showing remaining time, maximum, trend, correction value and current
 * value, each with a unit label taken from OptoLogDevice.unit. Callers push values through the
 * setters, which only write text. The only computing is the split of remaining time into minutes
 * and seconds and the red or green coloring of the correction field. Both constructors derive the
 * period length from the device interval before jbInit places every component at fixed
 * coordinates.
 */
package torronex.Gui.Device.OptoLog.Online;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Common.MyTextField;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ParaPanel extends JPanel {
	TitledBorder titledBorder1 = new TitledBorder("");
	JLabel jLabel1 = new JLabel();
	MyTextField jTFMinTime = new MyTextField();
	JLabel jLabel2 = new JLabel();
	MyTextField jTFMaxValue = new MyTextField();
	JLabel jLabel3 = new JLabel();
	MyTextField jTFTrend = new MyTextField();
	JLabel jLabel4 = new JLabel();
	MyTextField jTFCorrectValue = new MyTextField();
	JLabel jLabel5 = new JLabel();
	MyTextField jTFCurrentValue = new MyTextField();
	JLabel jLabel6 = new JLabel();
	MyTextField jTFSecTime = new MyTextField();
	JLabel jLabel7 = new JLabel();
	JLabel jLUnit1 = new JLabel();
	JLabel jLUnit2 = new JLabel();
	JLabel jLUnit3 = new JLabel();
	JLabel jLUnit4 = new JLabel();
	/**
	 * Period length in seconds, replaced in the constructors by the interval in minutes times 60.
	 */
	int PERIOD_SEC = 900;
	OptoLogDevice device = null;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");

	public ParaPanel(OptoLogDevice device) {
		this.device = device;
		PERIOD_SEC = device.getInterval()*60;
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public ParaPanel(OptoLogDevice device, String title) {
		this.device = device;
		PERIOD_SEC = device.getInterval()*60;
		try {
			// The title is set before jbInit so the border installed there already carries it.
			titledBorder1.setTitle(title);
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * s is the elapsed second of the period. Example: 900 - 125 = 775, shown as 12 min 55 s. Past
	 * the period the result goes negative with Java truncation: -65 shows as -1 min -5 s.
	 */
	public void setRestTime(int s) {
		int r = PERIOD_SEC - s;
		int min = r / 60;
		int sec = r % 60;
		jTFMinTime.setText("" + min);

		jTFSecTime.setText("" + sec);
	}

	public void setMax(int value) {
		jTFMaxValue.setText("" + value);
	}

	public void setTrend(int value) {
		jTFTrend.setText("" + value);
	}

	/**
	 * Zero counts as non-negative and shows black on green; negative values show white on red.
	 */
	public void setCorrectValue(int value) {
		if (value >= 0) {
			jTFCorrectValue.setBackground(Color.GREEN);
			jTFCorrectValue.setForeground(Color.BLACK);
		} else {
			jTFCorrectValue.setForeground(Color.WHITE);
			jTFCorrectValue.setBackground(Color.RED);
		}
		jTFCorrectValue.setText("" + value);
	}

	public void setCurrentValue(int value) {
		jTFCurrentValue.setText("" + value);
	}

	private void jbInit() throws Exception {
		// With no layout manager each component keeps its hard-coded bounds, and the panel does
		// not adapt to resizing or font changes.
		this.setLayout(null);
		this.setBorder(titledBorder1);
		jLabel1.setText(res.getString("restzeit")+":");
		jLabel1.setBounds(new Rectangle(8, 16, 130, 24));
		jLabel2.setText(res.getString("maximum")+":");
		jLabel2.setBounds(new Rectangle(8, 48, 130, 24));
		jLabel3.setText(res.getString("trend")+":");
		jLabel3.setBounds(new Rectangle(8, 80, 130, 24));
		jLabel4.setText(res.getString("korrekturwert")+":");
		jLabel4.setBounds(new Rectangle(8, 114, 130, 24));
		jLabel5.setText(res.getString("momentanleistung")+":");
		jLabel5.setBounds(new Rectangle(8, 146, 130, 24));
		// The min label sits between the minute field (x 143 to 179) and the seconds field (x 201
		// to 232); the s label follows the seconds field.
		jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel6.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabel6.setText("min");
		jLabel6.setBounds(new Rectangle(178, 18, 22, 18));
		jLabel7.setText("s");
		jLabel7.setBounds(new Rectangle(234, 17, 32, 21));
		jLUnit1.setText(OptoLogDevice.unit);
		jLUnit1.setBounds(new Rectangle(234, 52, 28, 21));
		jLUnit2.setText(OptoLogDevice.unit);
		jLUnit2.setBounds(new Rectangle(234, 84, 28, 21));
		jLUnit3.setText(OptoLogDevice.unit);
		jLUnit3.setBounds(new Rectangle(234, 118, 28, 21));
		jLUnit4.setText(OptoLogDevice.unit);
		jLUnit4.setBounds(new Rectangle(234, 149, 28, 21));
		jTFMinTime.setAlignmentX((float) 0.0);
		jTFMinTime.setAlignmentY((float) 0.0);
		// Every field is display-only; values arrive only through the setters.
		jTFMinTime.setEditable(false);
		jTFMinTime.setBounds(new Rectangle(143, 19, 36, 18));
		jTFSecTime.setEditable(false);
		jTFSecTime.setBounds(new Rectangle(201, 18, 31, 18));
		jTFMaxValue.setEditable(false);
		jTFMaxValue.setBounds(new Rectangle(143, 53, 89, 18));
		jTFTrend.setEditable(false);
		jTFTrend.setBounds(new Rectangle(143, 85, 89, 18));
		jTFCorrectValue.setEditable(false);
		jTFCorrectValue.setBounds(new Rectangle(143, 118, 89, 18));
		jTFCurrentValue.setEditable(false);
		jTFCurrentValue.setBounds(new Rectangle(143, 152, 89, 18));
		// Add order does not decide placement, because every component carries its own bounds.
		this.add(jLabel4, null);
		this.add(jLabel3, null);
		this.add(jLabel2, null);
		this.add(jLabel1, null);
		this.add(jLUnit4, null);
		this.add(jTFCurrentValue, null);
		this.add(jLabel6, null);
		this.add(jLabel5, null);
		this.add(jLUnit3, null);
		this.add(jLUnit2, null);
		this.add(jLUnit1, null);
		this.add(jLabel7, null);
		this.add(jTFCorrectValue, null);
		this.add(jTFTrend, null);
		this.add(jTFMaxValue, null);
		this.add(jTFSecTime, null);
		this.add(jTFMinTime, null);
	}
}
