/*
 * Shows one relay row in the third check phase. The row holds three measured currents, a status
 * LED and a checkbox that records whether the currents are in range. The constructor with an index
 * sets the row label and picks the expected range for each current. Setting the third current
 * triggers the range check, so callers set currents 1 and 2 first. The parameterless constructor
 * only builds the widgets, leaving index 0 and all limits at 0.
 */
package torronex.Gui.Device.SV9.Check;

import torronex.Gui.Common.MyTextField;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SV9RelaisRowPanel extends JPanel {
	private JCheckBox checkBox;
	private JLabel relais1Label;
	private MyTextField jTFCurrent3;
	private MyTextField jTFCurrent2;
	private MyTextField jTFCurrent1;
	private MyLED ledStatus;
	SV9Phase3 mainPanel = null;
	
	/**
	 * The limits are filled by initMinMax. An expected current of 0 gives min and max of exactly
	 * 0, so that current must read exactly 0.0 to pass.
	 */
	double max1 = 0.0;
	double max2 = 0.0;
	double max3 = 0.0;
	double min1 = 0.0;
	double min2 = 0.0;
	double min3 = 0.0;
	double current1 = 0.0;
	double current2 = 0.0;
	double current3 = 0.0;
	int index = 0;
	/**
	 * This is the absolute half-width of each allowed band, in the same unit as the currents.
	 */
	double tolleranz = 0.30;

	public SV9RelaisRowPanel() {
		jbInit();
	}
	
	public SV9RelaisRowPanel(SV9Phase3 mainPanel, int index) {
		this.mainPanel = mainPanel;
		this.index = index;
		jbInit();
		relais1Label.setText(""+(index+1)+". Relais");
		setStatus(4);
		this.initMinMax();
	}
	
	/**
	 * Row index i expects the three currents to add up to i+1, with each step adding one more unit
	 * to the next current in turn. Index 4 expects 2, 2, 1, giving the bands 1.7–2.3, 1.7–2.3 and
	 * 0.7–1.3. Indexes outside 0–8 leave every limit at 0.
	 */
	public void initMinMax() {
		// Min- und Max-Werte in Abhängigkeit von Index setzen
		switch (index) {
		  case 0:
			  min1 = 1 - tolleranz;
			  min2 = 0;
			  min3 = 0;
			  max1 = 1 + tolleranz;
			  max2 = 0;
			  max3 = 0;
			  break;
			  
		  case 1:
			  min1 = 1 - tolleranz;
			  min2 = 1 - tolleranz;
			  min3 = 0;
			  max1 = 1 + tolleranz;
			  max2 = 1 + tolleranz;
			  max3 = 0;
			  break;
			  
		  case 2:
			  min1 = 1 - tolleranz;
			  min2 = 1 - tolleranz;
			  min3 = 1 - tolleranz;
			  max1 = 1 + tolleranz;
			  max2 = 1 + tolleranz;
			  max3 = 1 + tolleranz;
			  break;
			  
		  case 3:
			  min1 = 2 - tolleranz;
			  min2 = 1 - tolleranz;
			  min3 = 1 - tolleranz;
			  max1 = 2 + tolleranz;
			  max2 = 1 + tolleranz;
			  max3 = 1 + tolleranz;
			  break;
			  
		  case 4:
			  min1 = 2 - tolleranz;
			  min2 = 2 - tolleranz;
			  min3 = 1 - tolleranz;
			  max1 = 2 + tolleranz;
			  max2 = 2 + tolleranz;
			  max3 = 1 + tolleranz;
			  break;
			  
		  case 5:
			  min1 = 2 - tolleranz;
			  min2 = 2 - tolleranz;
			  min3 = 2 - tolleranz;
			  max1 = 2 + tolleranz;
			  max2 = 2 + tolleranz;
			  max3 = 2 + tolleranz;
			  break;
			  
		  case 6:
			  min1 = 3 - tolleranz;
			  min2 = 2 - tolleranz;
			  min3 = 2 - tolleranz;
			  max1 = 3 + tolleranz;
			  max2 = 2 + tolleranz;
			  max3 = 2 + tolleranz;
			  break;
			  
		  case 7:
			  min1 = 3 - tolleranz;
			  min2 = 3 - tolleranz;
			  min3 = 2 - tolleranz;
			  max1 = 3 + tolleranz;
			  max2 = 3 + tolleranz;
			  max3 = 2 + tolleranz;
			  break;
			  
		  case 8:
			  min1 = 3 - tolleranz;
			  min2 = 3 - tolleranz;
			  min3 = 3 - tolleranz;
			  max1 = 3 + tolleranz;
			  max2 = 3 + tolleranz;
			  max3 = 3 + tolleranz;
			  break;
		}
	}
	
	public void setStatus(int state) {
		invalidate();
		ledStatus.setSignal(state);
		validate();
	}
	
	public void checkValue() {
		// prüfen, dass alle Werte zwischen Min und Max
		boolean r = false;

		// An empty first text field fails the check even if current1 is in range. Both bounds are
		// inclusive.
		if (jTFCurrent1.getText().trim().length() > 0 && current1 >= min1 && current1 <= max1) {
			if (current2 >= min2 && current2 <= max2) {
				if (current3 >= min3 && current3 <= max3) {
					r = true;
				}
			}
		}
		// The result is kept only in the checkbox, which getValid reads back. A user click or
		// setValid can change it afterwards.
		checkBox.setSelected(r);
	}
	
	public boolean getValid() {
		return checkBox.isSelected();
	}
	
	public void setValid(boolean valid) {
		checkBox.setSelected(valid);
	}
	
	// 1. Strom
	public void setCurrent1(double value) {
		current1 = value;
		jTFCurrent1.setText(""+value);
	}
	/**
	 * The string argument is ignored: the value drops to 0.0 and the field is emptied, so the next
	 * checkValue fails.
	 */
	public void setCurrent1(String value) {
		current1 = 0.0;
		jTFCurrent1.setText("");
	}

	// 2. Strom
	public void setCurrent2(double value) {
		current2 = value;
		jTFCurrent2.setText(""+value);
	}
	public void setCurrent2(String value) {
		current2 = 0.0;
		jTFCurrent2.setText(value);
	}
	
	// 3. Wert bildet Abschluss
	public void setCurrent3(double value) {
		// Both setCurrent3 overloads call checkValue, so the row is judged against whatever
		// currents 1 and 2 hold at that moment.
		current3 = value;
		jTFCurrent3.setText(""+value);
		this.checkValue();
	}
	public void setCurrent3(String value) {
		current3 = 0.0;
		jTFCurrent3.setText(value);
		this.checkValue();
	}

	private void jbInit() {
		this.setLayout(null);
		
		jTFCurrent1 = new MyTextField();
		jTFCurrent1.setBounds(154, 2, 73, 22);
		add(jTFCurrent1);
		
		ledStatus = new MyLED();
		ledStatus.setBounds(83, -3, 39, 32);
		add(ledStatus);
		
		jTFCurrent2 = new MyTextField();
		jTFCurrent2.setBounds(250, 2, 73, 22);
		add(jTFCurrent2);
		
		jTFCurrent3 = new MyTextField();
		jTFCurrent3.setBounds(344, 2, 73, 22);
		add(jTFCurrent3);
		
		relais1Label = new JLabel();
		relais1Label.setText("Relais 1");
		relais1Label.setBounds(0, 5, 66, 16);
		add(relais1Label);
		
		checkBox = new JCheckBox();
		checkBox.setBounds(423, 1, 39, 24);
		add(checkBox);
	}

}
