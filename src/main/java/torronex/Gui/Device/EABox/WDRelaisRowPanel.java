/*
 * One relay row: a check box carrying the row label, plus timeout and fallback text fields that
 * are enabled only while the box is ticked. The getters parse the field text and fall back to 0
 * when it is not an integer. WDRelaisPanel stacks eight of these rows and drives them through
 * setActive, setTimeout and setFallback.
 */
package torronex.Gui.Device.EABox;

import torronex.Gui.Common.MyTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WDRelaisRowPanel extends JPanel {

	private static final long serialVersionUID = -6055449497689516564L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox.Res"); //$NON-NLS-1$
	private final JCheckBox chckbxNewCheckBox = new JCheckBox();
	private final MyTextField tfTimeOut = new MyTextField();
	private final MyTextField tfFallBack = new MyTextField();
	/**
	 * Constructor
	 */
	public WDRelaisRowPanel() {
		chckbxNewCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		// These bounds match the parent panel's header labels and take effect because jbInit
		// switches the row to a null layout.
		tfFallBack.setBounds(210, 0, 50, 20);
		tfFallBack.setText("0"); //$NON-NLS-1$
		tfFallBack.setColumns(10);

		tfTimeOut.setBounds(100, 0, 50, 20);
		tfTimeOut.setText("0"); //$NON-NLS-1$
		tfTimeOut.setColumns(10);
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	/**
	 * Set Lable
	 * @param text
	 */
	public void setLable(String text){
		this.invalidate();
		chckbxNewCheckBox.setText(text);
		this.validate();
	}

	/**
	 * Set Parmeather isActive
	 * @param isActive
	 */
	public void setActive(boolean isActive){
		// Unlike unticking by hand, this keeps the field texts; setValues writes 0 separately when
		// it deactivates a row.
		chckbxNewCheckBox.setSelected(isActive);
		tfTimeOut.setEnabled(isActive);
		tfFallBack.setEnabled(isActive);
	}
	/**
	 * Get Parmeather isActive
	 * @return is Active
	 */
	public boolean isActive(){
		return chckbxNewCheckBox.isSelected();
	}
	/**
	 * Set Timeout
	 * @param timeout
	 */
	public void setTimeout(int timeout){
		tfTimeOut.setText(timeout+""); //$NON-NLS-1$
	}
	/**
	 * Set FallbackVallue
	 * @param fallback fallback vallue
	 */
	public void setFallback(int fallback){
		tfFallBack.setText(fallback+""); //$NON-NLS-1$
	}
	/**
	 * Get Timeout
	 */
	public int getTimeout(){
		int timeout = 0;
		try {
			// The text is parsed without trimming: "12" gives 12 and "-3" gives -3, while an empty
			// field, "1.5" or " 7" give 0.
			timeout = new Integer(tfTimeOut.getText());
		} catch (NumberFormatException e) {
			timeout = 0;
		}
		return timeout;
	}
	/**
	 * Get Fallback
	 * @return fallback vallue
	 */
	public int getFallback(){
		int fallback = 0;
		try {
			fallback = new Integer(tfFallBack.getText());
		} catch (NumberFormatException e) {
			fallback = 0;
		}
		return fallback;
	}

	private void jbInit() throws Exception {
		this.setLayout(null);
		chckbxNewCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
		chckbxNewCheckBox.setBounds(10, 0, 80, 20);
		chckbxNewCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unticking clears both fields to 0, while ticking only enables them and keeps
				// whatever text they hold.
				if (chckbxNewCheckBox.isSelected()){
					tfTimeOut.setEnabled(true);
					tfFallBack.setEnabled(true);
				}else{
					tfTimeOut.setEnabled(false);
					tfTimeOut.setText("0");
					tfFallBack.setEnabled(false);
					tfFallBack.setText("0");
				}
			}
		});
		add(chckbxNewCheckBox);
		add(tfTimeOut);
		add(tfFallBack);
	}
}
