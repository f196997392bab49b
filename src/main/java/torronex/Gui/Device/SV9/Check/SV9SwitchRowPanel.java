/*
 * Shows one switch-position row in the second check phase. The row has two status LEDs and text
 * fields for a current and a temperature. The setters write numbers as text, and the getters parse
 * that text back.
 */
package torronex.Gui.Device.SV9.Check;

import torronex.Gui.Common.MyTextField;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SV9SwitchRowPanel extends JPanel {
	private MyLED ledStatus2;
	private JLabel relais1Label;
	private MyTextField jTFTemp;
	private MyTextField jTFCurrent;
	private MyLED ledStatus1;
	SV9Phase2 mainPanel = null;

	public SV9SwitchRowPanel() {
		jbInit();
	}
	
	public SV9SwitchRowPanel(SV9Phase2 mainPanel, int index) {
		this.mainPanel = mainPanel;
		jbInit();
		relais1Label.setText("Schalter Pos. "+(index+1));
		setStatus1(4);
		setStatus2(4);
	}
	
	public void setStatus1(int state) {
		invalidate();
		ledStatus1.setSignal(state);
		validate();
	}
	
	public int getStatus1() {
		return ledStatus1.getSignal();
	}

	public void setStatus2(int state) {
		invalidate();
		ledStatus2.setSignal(state);
		validate();
	}
	public int getStatus2() {
		return ledStatus2.getSignal();
	}
	
	public void setCurrent(double value) {
		jTFCurrent.setText(""+value);
	}
	
	public void setTemp(double value) {
		jTFTemp.setText(""+value);
	}

	/**
	 * Empty or non-numeric text is parsed as 0.0, with the stack trace printed. A failed parse
	 * therefore cannot be told apart from a real zero reading, and the same holds for getTemp.
	 */
	public double getCurrent() {
		double ret = 0.0;
		try {
			ret = Double.parseDouble(jTFCurrent.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public double getTemp() {
		double ret = 0.0;
		try {
			ret = Double.parseDouble(jTFTemp.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private void jbInit() {
		this.setLayout(null);
		
		ledStatus1 = new MyLED();
		ledStatus1.setBounds(121, -3, 39, 32);
		add(ledStatus1);
		
		jTFCurrent = new MyTextField();
		jTFCurrent.setBounds(250, 2, 73, 22);
		add(jTFCurrent);
		
		jTFTemp = new MyTextField();
		jTFTemp.setBounds(344, 2, 73, 22);
		add(jTFTemp);
		
		relais1Label = new JLabel();
		relais1Label.setText("Schalter Pos. 1");
		relais1Label.setBounds(0, 5, 101, 16);
		add(relais1Label);
		
		ledStatus2 = new MyLED();
		ledStatus2.setBounds(179, -3, 39, 32);
		add(ledStatus2);
	}

}
