/*
 * Provides a test console for one Port. The constructor registers the panel as the port's receive
 * listener, and Send passes the left text area's whole contents to port.send. Each received byte
 * array is decoded with the platform default charset and appended to the right area with a
 * trailing newline. Close releases the port under this panel as owner and then disposes the frame.
 */
package torronex.Gui.Device;

import torronex.Gui.Common.MyTextArea;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ReceiveListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

public class DeviceTestPanel extends JPanel implements ReceiveListener, PortOwner{
	JScrollPane jScrollPane1 = new JScrollPane();
	JScrollPane jScrollPane2 = new JScrollPane();
	MyTextArea jTASend = new MyTextArea();
	MyTextArea jTAReceive = new MyTextArea();
	JButton jBSend = new JButton();
	JButton jBClose = new JButton();
	JLabel jLTitle = new JLabel();
	Port port = null;
	DeviceFrame frame = null;
	/**
	 * Construct the panel
	 */
	public DeviceTestPanel() {
		super();
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * port must not be null, since setReceiveListener is called on it straight away.
	 */
	public DeviceTestPanel(DeviceFrame frame, Port port) {
		super();
		this.frame = frame;
		this.port = port;
		port.setReceiveListener(this);
		
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identifies this owner to the port by its simple class name.
	 */
	public String getOwnerName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Component initialization
	 */
	private void jbInit() throws java.lang.Exception {
		// Uses no layout manager, so every component is placed by its setBounds call.
		setLayout(null);
		jTASend.setText("");
		jTAReceive.setText("");
		jBSend.setBounds(new Rectangle(20, 282, 113, 26));
		jBSend.setText("Senden");
		jBSend.addActionListener(new DeviceTestPanel_jBSend_actionAdapter(this));
		jBClose.setBounds(new Rectangle(219, 281, 114, 26));
		jBClose.setText("Close");
		jBClose.addActionListener(new DeviceTestPanel_jBClose_actionAdapter(this));
		jLTitle.setText("");
		jLTitle.setBounds(new Rectangle(59, 7, 0, 0));
		jScrollPane2.setBounds(new Rectangle(217, 31, 166, 230));
		jScrollPane1.setBounds(new Rectangle(15, 30, 164, 229));
		jScrollPane1.getViewport().add(jTASend);
		jScrollPane2.getViewport().add(jTAReceive);
		add(jBSend, null);
		add(jScrollPane1, null);
		add(jScrollPane2, null);
		add(jBClose, null);
		add(jLTitle, null);
	}

	public void jBSend_actionPerformed(ActionEvent e) {
		port.send(jTASend.getText());
	}
    
	public void receive(byte[] data) {
		String s = new String(data);
		writeOut(s);
	}
    
	public void writeOut(String s) {
		try {
			jTAReceive.getDocument().insertString(jTAReceive.getDocument().getLength(), s + "\n", null);
		}
		catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		refreshPanel();
	}    
    
    /**
     * Keeps the receive area scrolled to its end. delta is the view height minus its offset, and
     * the target rectangle starts delta above the area's full height. For example, a view at y 0
     * with height 230 gives delta 230, so a 600-pixel area yields y 370 and height 600. If
     * scrolling fails, the panel is repainted instead.
     */
    public void refreshPanel() {
		Rectangle rect = jScrollPane2.getViewport().getViewRect();
		int delta = rect.height - rect.y;
		rect.height = jTAReceive.getHeight();
		rect.y = rect.height - delta;
		try {
			jTAReceive.scrollRectToVisible(rect);
		}
		catch (Exception e) {
			e.printStackTrace();
			update(getGraphics());
		}
		jTAReceive.validate();
	}

	/**
	 * Releases the port before the frame is disposed.
	 */
	public void jBClose_actionPerformed(ActionEvent e) {
		port.close(this);
		frame.dispose();
	}
}

class DeviceTestPanel_jBSend_actionAdapter implements java.awt.event.ActionListener {
	private DeviceTestPanel adaptee;

	DeviceTestPanel_jBSend_actionAdapter(DeviceTestPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSend_actionPerformed(e);
	}
}

class DeviceTestPanel_jBClose_actionAdapter implements java.awt.event.ActionListener {
	private DeviceTestPanel adaptee;

	DeviceTestPanel_jBClose_actionAdapter(DeviceTestPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBClose_actionPerformed(e);
	}
}
