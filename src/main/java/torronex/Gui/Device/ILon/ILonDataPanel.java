/*
 * Builds a tab that reads a data point from the device, writes a value to it, or writes an
 * identifier text into it. A form with fixed positions sits at the top and an info panel below
 * collects each answer. Each button handler copies the text fields on the event thread and passes
 * a ServiceCall lambda to run. run calls setInActive on panel, then in a new thread gets a fresh
 * service from an ILonDateReader, appends the returned text or the error to the info panel, and
 * calls setActive on panel again. The owner's calls to setActive and setInActive decide which
 * buttons can be pressed, and the two write buttons also need Main.canWrite().
 */
package torronex.Gui.Device.ILon;

import torronex.Device.ILon.ILonDevice;
import torronex.Device.ILon.Reader.ILonDateReader;
import torronex.Device.ILon.echelon.ILonService;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Daten-Tab des i.LON: liest einen Datenpunkt (mit der Uhrzeit des Lesens), schreibt einen Wert
 * und schreibt die Kennung in einen Datenpunkt, über den SOAP-Dienst des i.LON.
 */
public class ILonDataPanel extends DeviceSubPanel {

	private static final long serialVersionUID = -2467195133590164378L;
	/**
	 * Loaded once, when the class is loaded, and never fetched again here, so the labels keep the
	 * language that was current at that moment.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.ILon.Res");

	ILonDevice device = null;
	JInfoPanel infoPanel = null;
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel jLPoint = new JLabel();
	JTextField jTFPoint = new JTextField();
	JLabel jLField = new JLabel();
	/**
	 * Starts as UCPTvalue, so a read or write without editing this field uses that field name.
	 */
	JTextField jTFField = new JTextField("UCPTvalue");
	JLabel jLValue = new JLabel();
	JTextField jTFValue = new JTextField();
	JLabel jLIdentifier = new JLabel();
	JTextField jTFIdentifier = new JTextField();
	JButton jBReadTime = new JButton();
	JButton jBWrite = new JButton();
	JButton jBWriteIdentifier = new JButton();

	public ILonDataPanel(MainFrame frame, BasicMainPanel panel, ILonDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * An exception from jbInit is only printed, which leaves the tab holding whatever parts were
	 * added before it.
	 */
	@Override
	public void initComponents() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPanelName() {
		return res.getString("daten");
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		// With no layout manager each child is placed by the bounds set below, in three rows at y
		// 5, 35 and 65. The preferred height of 120 fits those rows. The width of 1 does not
		// matter, because the NORTH region of a BorderLayout stretches the panel to full width.
		jPanel1.setLayout(null);
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setPreferredSize(new Dimension(1, 120));
		jLPoint.setText(res.getString("datenpunkt"));
		jLPoint.setBounds(new Rectangle(5, 7, 90, 18));
		jTFPoint.setBounds(new Rectangle(95, 5, 200, 20));
		jLField.setText(res.getString("feld"));
		jLField.setBounds(new Rectangle(305, 7, 50, 18));
		jTFField.setBounds(new Rectangle(355, 5, 120, 20));
		jBReadTime.setText(res.getString("zeit_lesen"));
		jBReadTime.setBounds(new Rectangle(485, 5, 150, 20));
		jBReadTime.addActionListener(new ILonDataPanel_jBReadTime_actionAdapter(this));
		jLValue.setText(res.getString("wert"));
		jLValue.setBounds(new Rectangle(5, 37, 90, 18));
		jTFValue.setBounds(new Rectangle(95, 35, 200, 20));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.setBounds(new Rectangle(485, 35, 150, 20));
		jBWrite.addActionListener(new ILonDataPanel_jBWrite_actionAdapter(this));
		jLIdentifier.setText(res.getString("kennung"));
		jLIdentifier.setBounds(new Rectangle(5, 67, 90, 18));
		jTFIdentifier.setBounds(new Rectangle(95, 65, 200, 20));
		jBWriteIdentifier.setText(res.getString("kennung_schreiben"));
		jBWriteIdentifier.setBounds(new Rectangle(485, 65, 150, 20));
		jBWriteIdentifier.addActionListener(new ILonDataPanel_jBWriteIdentifier_actionAdapter(this));
		jPanel1.add(jLPoint);
		jPanel1.add(jTFPoint);
		jPanel1.add(jLField);
		jPanel1.add(jTFField);
		jPanel1.add(jBReadTime);
		jPanel1.add(jLValue);
		jPanel1.add(jTFValue);
		jPanel1.add(jBWrite);
		jPanel1.add(jLIdentifier);
		jPanel1.add(jTFIdentifier);
		jPanel1.add(jBWriteIdentifier);
		infoPanel = JInfoPanel.create();
		this.add(jPanel1, BorderLayout.NORTH);
		this.add(infoPanel, BorderLayout.CENTER);
	}

	/**
	 * The read button is enabled even without write permission, while both write buttons follow
	 * Main.canWrite() each time the tab becomes active.
	 */
	@Override
	public void setActive() {
		jBReadTime.setEnabled(true);
		jBWrite.setEnabled(Main.canWrite());
		jBWriteIdentifier.setEnabled(Main.canWrite());
	}

	@Override
	public void setInActive() {
		jBReadTime.setEnabled(false);
		jBWrite.setEnabled(false);
		jBWriteIdentifier.setEnabled(false);
	}

	/**
	 * Runs one call on the i.LON in its own thread and writes its answer into the info panel.
	 */
	interface ServiceCall {
		/**
		 * Returns the line that is shown in the info panel; if it throws, an error line with the
		 * exception message is shown instead.
		 */
		String call(ILonService service) throws Exception;
	}

	/**
	 * The name only labels the thread; for a device named X, a read runs in thread ILonDataRead_X.
	 * panel is disabled on the calling thread before the worker starts, and the finally block
	 * enables it again whether the call returned or threw.
	 */
	void run(String name, ServiceCall c) {
		panel.setInActive();
		Thread t = new Thread(name + "_" + device.getName()) {
			public void run() {
				try {
					// A new reader and a new service are created for every call, and none is kept
					// between clicks.
					ILonService service = new ILonDateReader(device).getService();
					infoPanel.write(c.call(service) + "\r\n");
				}
				catch (Exception ex) {
					infoPanel.write("Fehler: " + ex.getMessage() + "\r\n");
				}
				finally {
					panel.setActive();
				}
			}
		};
		t.start();
	}

	/**
	 * Liest den Datenpunkt und zeigt Wert und Status mit der Uhrzeit des Lesens.
	 */
	public void jBReadTime_actionPerformed(ActionEvent e) {
		// The fields are read here on the event thread, before run starts the worker, so edits
		// made while the call is pending do not change it.
		String point = jTFPoint.getText();
		String field = jTFField.getText();
		// Concatenation is evaluated left to right, so the time stamp is taken in the worker after
		// the service has been obtained and just before dataPointRead is called.
		run("ILonDataRead", s -> Toolbox.getTimeString(System.currentTimeMillis()) + " " + point + ": " + s.dataPointRead(point, field));
	}

	public void jBWrite_actionPerformed(ActionEvent e) {
		String point = jTFPoint.getText();
		String field = jTFField.getText();
		String value = jTFValue.getText();
		// The string returned by dataPointWrite is what appears in the info panel.
		run("ILonDataWrite", s -> s.dataPointWrite(point, field, value, 255, 1));
	}

	public void jBWriteIdentifier_actionPerformed(ActionEvent e) {
		String point = jTFPoint.getText();
		String field = jTFField.getText();
		String identifier = jTFIdentifier.getText();
		// Same as a value write, except that the text comes from the identifier field; the point,
		// the field and the trailing arguments 255 and 1 are all the same.
		run("ILonIdentifierWrite", s -> s.dataPointWrite(point, field, identifier, 255, 1));
	}
}
