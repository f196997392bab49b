/*
 * Shows a modal dialog that takes an update server address, saves it through InitPara and starts
 * an UpdateThread that downloads the application jars. The thread reports back through setProgress
 * and, on success, through setReady. setReady sets the ready flag, which turns the cancel button
 * into a restart button. restart relaunches the jar and exits the JVM. A stored default host name
 * is shown in the field as DEFAULT_SERVER and is mapped back to the host name when a download
 * starts.
 */
package torronex.Gui;

import torronex.Tools.InitPara;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class UpdateDialog extends JDialog {

	private JLabel label;

	private JProgressBar progressBar;

	private JTextField jTFServer;

	private JLabel updateServerLabel;

	private JButton abbrechenButton;

	private JButton updateStartenButton;

	private JPanel panel_1;

	private JPanel panel;

	MainFrame frame = null;

	InitPara initPara = null;
	/**
	 * Shown in the field in place of the default host name; update() turns this value back into
	 * that host name before downloading.
	 */
	static String DEFAULT_SERVER = "203.0.113.17";
	/**
	 * Loaded once when the class initialises, so a missing bundle makes the class fail to load.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Res");

	/**
	 * Lets the dialog run on its own with no owner frame, created on the event dispatch thread.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					UpdateDialog dialog = new UpdateDialog(null);
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Set only by setReady; while false, the cancel button disposes the dialog, and afterwards it
	 * restarts the application.
	 */
	boolean ready = false;

	public UpdateDialog(MainFrame frame) {
		super(frame, "Update", true);
		this.frame = frame;
		setBounds(100, 100, 452, 250);
		// jbInit must run first, because the progress bar calls and init() use the components it
		// creates.
		jbInit();
		progressBar.setString("");
		progressBar.setStringPainted(true);
		init();
	}

	public void init() {
		// Settings are keyed by this class's canonical name.
		initPara = InitPara.getInitPara(this.getClass().getCanonicalName());

		String webServer = initPara.getString("WEBSERVER");
		// A missing or empty stored value leaves the preset address from jbInit in the field.
		if (webServer != null && webServer.length() > 0) {
			if (webServer.equalsIgnoreCase("www.update-server.example"))
				jTFServer.setText(DEFAULT_SERVER);
			else
				jTFServer.setText(webServer);
		}
	}

	private void jbInit() {

		panel = new JPanel();
		// Absolute positioning: components keep the bounds given below and do not reflow when the
		// dialog is resized.
		panel.setLayout(null);
		getContentPane().add(panel, BorderLayout.CENTER);

		updateServerLabel = new JLabel();
		updateServerLabel.setText("Update Server:");
		updateServerLabel.setBounds(23, 21, 111, 16);
		panel.add(updateServerLabel);

		jTFServer = new JTextField();
		jTFServer.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent event) {
				// Enter starts the update only while the start button is still enabled, and
				// update() disables it, so a second Enter starts no second download.
				if (event.getKeyChar() == '\n' && updateStartenButton.isEnabled()) {
					update();
				}
			}
		});
		jTFServer.setText("203.0.113.17");
		jTFServer.setBounds(140, 19, 257, 20);
		panel.add(jTFServer);

		progressBar = new JProgressBar();
		progressBar.setBounds(23, 84, 374, 14);
		panel.add(progressBar);

		label = new JLabel();
		label.setText("");
		label.setBounds(23, 104, 374, 16);
		panel.add(label);

		panel_1 = new JPanel();
		// Fixed 80-pixel height, because a panel with a null layout reports no useful preferred
		// size of its own.
		panel_1.setPreferredSize(new Dimension(0, 80));
		panel_1.setMinimumSize(new Dimension(0, 80));
		panel_1.setLayout(null);
		getContentPane().add(panel_1, BorderLayout.SOUTH);

		updateStartenButton = new JButton();
		updateStartenButton.addActionListener(new UpdateStartenButtonActionListener());
		updateStartenButton.setText(res.getString("update_starten"));
		updateStartenButton.setBounds(27, 26, 148, 26);
		panel_1.add(updateStartenButton);

		abbrechenButton = new JButton();
		abbrechenButton.addActionListener(new AbbrechenButtonActionListener());
		abbrechenButton.setText(res.getString("abbrechen"));
		abbrechenButton.setBounds(248, 26, 148, 26);
		panel_1.add(abbrechenButton);
	}

	/**
	 * Called by the download thread with percent normally in 0 to 100; the text replaces the
	 * string painted on the bar.
	 */
	public void setProgress(String text, int percent) {
		progressBar.setValue(percent);
		progressBar.setString(text);
	}

	/**
	 * Each call adds another Enter key listener to the cancel button, and that listener restarts
	 * the application.
	 */
	public void setReady() {
		label.setText("Bitte die Anwendung neu starten.");
		abbrechenButton.setText("Neustart");
		abbrechenButton.requestFocus();
		abbrechenButton.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent event) {
				if (event.getKeyChar() == '\n') {
					restart();
				}
			}
		});
		ready = true;
	}

	/**
	 * Needs admin rights; otherwise it only shows the permission message. Sources are paths on the
	 * server, and targets are relative paths that the thread puts under its update directory.
	 */
	public void update() {
		// Updating requires admin permission
		if (Toolbox.isAdmin()) {
			ArrayList<SourceTarget> sourceList = new ArrayList<SourceTarget>();
			sourceList.add(new SourceTarget("download/comserver/TorroNex.jar", "TorroNex.jar"));
			sourceList.add(new SourceTarget("download/comserver/lib/purejavacomm.jar",
					"lib" + File.separator + "purejavacomm.jar"));
			sourceList.add(new SourceTarget("download/comserver/lib/Database.jar",
					"lib" + File.separator + "Database.jar"));

			sourceList.add(new SourceTarget("download/comserver/lib/commonsnet.jar",
					"lib" + File.separator + "commonsnet.jar"));
			sourceList.add(new SourceTarget("download/comserver/lib/jfreechart.jar",
					"lib" + File.separator + "jfreechart.jar"));
			sourceList.add(
					new SourceTarget("download/comserver/lib/mysql.jar", "lib" + File.separator + "mysql.jar"));
			sourceList.add(new SourceTarget("download/comserver/lib/jna.jar", "lib" + File.separator + "jna.jar"));

			updateStartenButton.setEnabled(false);

			// The field text is saved before the mapping below, so the stored value is the
			// address, which init() shows again unchanged.
			initPara.setValue("WEBSERVER", jTFServer.getText());
			initPara.save();
			String server = jTFServer.getText();
			if (server.equals(DEFAULT_SERVER))
				server = "www.update-server.example";
			UpdateThread u = new UpdateThread(this, server, sourceList);
			u.start();
		} else {
			JOptionPane.showMessageDialog(this,
					"Keine ausreichenden Berechtigungen.\r\n" + "Bitte starten sie das Programm als Administrator.");
		}
	}

	public void showMessage() {
		JOptionPane.showMessageDialog(this,
				"Keine ausreichenden Berechtigungen.\r\n" + "Bitte starten sie das Programm als Administrator.");
	}

	/**
	 * Uses the bundled jre directory when it exists, otherwise the javaw found on the path. It
	 * waits two seconds before launching, then always exits, even if exec failed.
	 */
	public void restart() {
		String cmd = "";
		File fc = new File("jre");
		if (fc.exists())
			cmd = "cmd /c jre\\bin\\javaw -jar TorroNex.jar";
		else
			cmd = "cmd /c javaw -jar TorroNex.jar";
		Runtime myRuntime = Runtime.getRuntime();
		try {
			Thread.sleep(2000);
			myRuntime.exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	private class UpdateStartenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			update();
		}
	}

	/**
	 * The same button serves as cancel before setReady and as restart after it.
	 */
	private class AbbrechenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (ready) {
				restart();
			} else
				dispose();
		}
	}
}
