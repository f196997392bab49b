/*
 * Small window for entering the MAC address, IP address, gateway and subnet mask of a network
 * module and sending them with a WriteIP thread. The constructor builds a network prefix from the
 * local host's address and prefills the IP and gateway fields with it. The write button starts
 * disabled and is enabled when the IP field first gains focus, or at once in debug mode. WriteIP
 * reports progress through write, which shows each message in the status label and enables the
 * write button again on "READY".
 */
package torronex.Gui.E2S;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//*****************************************************************************
public class E2SFrame extends JFrame implements WriteListener {
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPMain = new JPanel();
	JLabel jLMac = new JLabel();
	JTextField jTFMacAddress = new JTextField();
	JLabel jLIP = new JLabel();
	JTextField jTFIP = new JTextField();
	JLabel jLMask = new JLabel();
	JTextField jTFSubNet = new JTextField();
	JLabel jLGateway = new JLabel();
	JTextField jTFGateway = new JTextField();
	JButton jBWrite = new JButton();
	JButton jBCancel = new JButton();
	JLabel jLText = new JLabel();
	/**
	 * Overwritten by the constructor; if looking up the local host fails, it stays empty or holds
	 * the octets added so far.
	 */
	String host = "192.168.0.123";
	public static ResourceBundle res = ResourceBundle.getBundle("res.Gui.E2S.Res");
	
	//*************************************************************************
	public E2SFrame() {
		try {
			try {
				// network prefix of the local host, e.g. "192.168.0."
				host = "";
				byte[] addressBytes = Toolbox.getHost().getAddress();
				for (int i = 0; i < addressBytes.length - 1; i++) {
					host += BitTool.uInt(addressBytes[i]) + ".";
				}
			} catch (UnknownHostException ex) {
				ex.printStackTrace();
			}

			setTitle("XPort-Configuration");
			jbInit();
			// The "XXX" placeholder is replaced by the bare prefix the first time the IP field
			// gains focus.
			jTFIP.setText(host + "XXX");
			jTFGateway.setText(host + "1");
			jTFMacAddress.setText("00-20-4A-XX-XX-XX");
			jBWrite.setEnabled(false);
			// In debug mode fixed test values are filled in and writing is allowed without
			// touching the IP field.
			if (Debug.show()) {
				jTFIP.setText("192.168.0.75");
				jTFMacAddress.setText("00-20-4A-80-66-DD");
				jBWrite.setEnabled(true);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	//*************************************************************************
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);
		// No layout manager, so every control below is placed by its fixed bounds.
		jPMain.setLayout(null);
		jLMac.setText(res.getString("mac_adresse_"));
		jLMac.setBounds(new Rectangle(37, 31, 245, 18));
		jLIP.setText("IP:");
		jLIP.setBounds(new Rectangle(37, 76, 262, 22));
		jLMask.setText(res.getString("subnet_maske_"));
		jLMask.setBounds(new Rectangle(37, 167, 195, 23));
		jTFSubNet.setText("255.255.255.0");
		jTFSubNet.setBounds(new Rectangle(37, 191, 151, 21));
		jLGateway.setText("Gateway:");
		jLGateway.setBounds(new Rectangle(37, 123, 169, 21));
		jBWrite.setBounds(new Rectangle(37, 246, 141, 28));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new E2SFrame_jBWrite_actionAdapter(this));
		jBCancel.setBounds(new Rectangle(220, 246, 141, 28));
		jBCancel.setText(res.getString("abbrechen"));
		jBCancel.addActionListener(new E2SFrame_jBCancel_actionAdapter(this));
		jLText.setBorder(BorderFactory.createEtchedBorder());
		jLText.setBounds(new Rectangle(33, 296, 334, 18));
		jTFIP.addFocusListener(new E2SFrame_jTFIP_focusAdapter(this));
		jTFMacAddress.addKeyListener(new E2SFrame_jTFMacAddress_keyAdapter(this));
		jTFMacAddress.addMouseListener(new E2SFrame_jTFMacAddress_mouseAdapter(this));
		jTFGateway.setBounds(new Rectangle(37, 148, 151, 21));
		jTFIP.setBounds(new Rectangle(37, 99, 151, 21));
		jTFMacAddress.setBounds(new Rectangle(37, 56, 239, 21));
		this.getContentPane().add(jPMain, BorderLayout.CENTER);
		jPMain.add(jLMac, null);
		jPMain.add(jLIP, null);
		jPMain.add(jLGateway, null);
		jPMain.add(jLMask, null);
		jPMain.add(jBWrite, null);
		jPMain.add(jTFIP, null);
		jPMain.add(jTFGateway, null);
		jPMain.add(jTFSubNet, null);
		jPMain.add(jBCancel, null);
		jPMain.add(jLText, null);
		jPMain.add(jTFMacAddress, null);
	}

	//*************************************************************************
	public static void main(String[] args) {
		Debug.init();
		E2SFrame frame = new E2SFrame();
		frame.pack();
		// The fixed size replaces whatever pack computed.
		frame.setSize(400, 400);
		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// Clamping to the screen keeps the centering offsets from going negative; e.g. a 400 by
		// 400 frame on a 1920 by 1080 screen is placed at 760, 340.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	//*************************************************************************
	public void jBWrite_actionPerformed(ActionEvent e) {
		// The configuration runs on its own thread with modemMode true, so the window stays
		// responsive; the button stays disabled until a "READY" message arrives.
		WriteIP w = new WriteIP(this, jTFMacAddress.getText(), jTFIP.getText(), jTFGateway.getText(), jTFSubNet
				.getText(), true);
		w.start();
		jBWrite.setEnabled(false);
	}

	//*************************************************************************
	public void jBCancel_actionPerformed(ActionEvent e) {
		// Closes only the window; a WriteIP thread already started keeps running.
		dispose();
	}

	//*************************************************************************
	public void write(Object source, String text) {
		jLText.setText(text);
		// Only the exact text "READY" re-enables writing; error messages leave the button
		// disabled.
		if (text.equals("READY")) {
			jBWrite.setEnabled(true);
		}
	}

	/**
	 * True until the IP field first gains focus.
	 */
	boolean firstTime = true;

	//*************************************************************************
	public void jTFIP_focusGained(FocusEvent e) {
		// The first focus replaces the "XXX" placeholder with the bare network prefix and allows
		// writing.
		if (firstTime) {
			jTFIP.setText(host);
			firstTime = false;
			jBWrite.setEnabled(true);
		}
	}

	/**
	 * Shared by the key and mouse handlers, so whichever event comes first resets the MAC field
	 * and later events leave it alone.
	 */
	boolean first = true;

	//*************************************************************************
	public void jTFMacAddress_keyPressed(KeyEvent e) {
		if (first) {
			first = false;
			// Leaves only the fixed first three MAC groups so the user types the remaining three.
			jTFMacAddress.setText("00-20-4A-");
		}
	}

	//*************************************************************************
	public void jTFMacAddress_mouseClicked(MouseEvent e) {
		if (first) {
			first = false;
			jTFMacAddress.setText("00-20-4A-");
		}
	}
}

/**
 * Forwards write button clicks to the frame.
 */
class E2SFrame_jBWrite_actionAdapter implements java.awt.event.ActionListener {
	private E2SFrame adaptee;

	E2SFrame_jBWrite_actionAdapter(E2SFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}

/**
 * Forwards cancel button clicks to the frame.
 */
class E2SFrame_jBCancel_actionAdapter implements java.awt.event.ActionListener {
	private E2SFrame adaptee;

	E2SFrame_jBCancel_actionAdapter(E2SFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}

/**
 * Forwards focus on the IP field to the frame.
 */
class E2SFrame_jTFIP_focusAdapter extends java.awt.event.FocusAdapter {
	private E2SFrame adaptee;

	E2SFrame_jTFIP_focusAdapter(E2SFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void focusGained(FocusEvent e) {
		adaptee.jTFIP_focusGained(e);
	}
}

/**
 * Forwards key presses in the MAC field to the frame.
 */
class E2SFrame_jTFMacAddress_keyAdapter extends java.awt.event.KeyAdapter {
	private E2SFrame adaptee;

	E2SFrame_jTFMacAddress_keyAdapter(E2SFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void keyPressed(KeyEvent e) {
		adaptee.jTFMacAddress_keyPressed(e);
	}
}

/**
 * Forwards mouse clicks on the MAC field to the frame.
 */
class E2SFrame_jTFMacAddress_mouseAdapter extends java.awt.event.MouseAdapter {
	private E2SFrame adaptee;

	E2SFrame_jTFMacAddress_mouseAdapter(E2SFrame adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e) {
		adaptee.jTFMacAddress_mouseClicked(e);
	}
}
