/*
 * Settings panel that writes three parameters to an M-Bus device: baud rate, Modbus delay and the
 * autobaud flag. Each write button disables all three buttons, then passes a writer object to
 * BasicReader.startReader with this panel as error, write and ready listener. When a writer
 * reports back through dataChanged, the panel stores the new value on the device and saves it, but
 * only if the writer had no error; isReady then re-enables the buttons. init fills the controls
 * from the device, so initComponents must run after the device constructor.
 */
package torronex.Gui.Device.MBusSocomec;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.MBusHeader;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MBusSocmec.Writer.AutoBaudWriter;
import torronex.Device.MBusSocmec.Writer.MBusBaudWriter;
import torronex.Device.MBusSocmec.Writer.ModbusDelayWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Common.SelectBaud;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MBusParaPanel extends DeviceSubPanel implements ErrorListener,
		WriteListener, DataChangeListener, ReadyListener {

	private JInfoPanel infoPanel;
	private static final long serialVersionUID = 9020095845670888524L;
	static ResourceBundle res = ResourceBundle
			.getBundle("res.Gui.Device.MBusSocomec.Res");
	MainFrame frame = null;
	MBusSocomecDevice device = null;
	ArrayList<MBusHeader> list = new ArrayList<MBusHeader>();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel1 = new JPanel();

	JButton jBWrite = new JButton();
	private SelectBaud selectBaud;
	private JLabel lblNewLabel;
	/**
	 * Set from outside through setDeviceInputPanel; dataChanged passes a newly written baud rate
	 * to it.
	 */
	DeviceInputPanel deviceInputPanel = null;
	private JLabel lblNewLabel_1;
	private RTIntField rtModbusDelay;
	private JButton bWriteModbusDelay;
	private JLabel lblNewLabel_2;
	private JCheckBox cbAutoBaud;
	private JButton bWriteAutoBaud;

	/**
	 * Builds the controls without a device and does not call init, so the controls keep their
	 * default values.
	 */
	public MBusParaPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the device but builds no components; initComponents must be called next so that
	 * jbInit and init run.
	 */
	public MBusParaPanel(MainFrame frame, BasicMainPanel panel,
			MBusSocomecDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			jbInit();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sits outside the try block, so the listener is registered even if building the controls
		// failed; removeListener undoes it.
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return res.getString("spezial");
	}

	public void init() {
		// invalidate and validate bracket the three updates, so the layout is recomputed once
		// after all controls are changed.
		this.invalidate();
		selectBaud.select(device.getBaud());
		getCbAutoBaud().setSelected(device.isAutoBaud());
		rtModbusDelay.setValue(device.getModbusDelay());
		this.validate();
	}

	public void save() {

	}

	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	public void receive(byte[] data) {
		// The raw bytes are turned into text with the platform default charset.
		write(this, new String(data));
	}

	public void writeError(Object source, int type, String text) {
		write(source, "" + type + " " + text);
	}

	/**
	 * Messages from an IPortReader source go to debug output; all others are shown in the info
	 * panel.
	 */
	public void write(Object source, String s) {
		if (!(source instanceof IPortReader))
			infoPanel.write(s);
		else
			Debug.pe("" + source + " " + s);
	}

	/**
	 * All three write buttons are disabled together while a writer runs; setActive, reached
	 * through isReady, enables them again.
	 */
	public void setInActive() {
		jBWrite.setEnabled(false);
		getBWriteModbusDelay().setEnabled(false);
		getBWriteAutoBaud().setEnabled(false);
	}

	public void setActive() {
		jBWrite.setEnabled(true);
		getBWriteModbusDelay().setEnabled(true);
		getBWriteAutoBaud().setEnabled(true);
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout3);
		// With a null layout, each child is placed by the absolute bounds set in its getter, in
		// rows at about y 24, 67 and 116.
		jPanel1.setLayout(null);
		jBWrite.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				writeBaud();
			}
		});
		jBWrite.setBounds(new Rectangle(245, 24, 128, 25));
		jBWrite.setText(res.getString("schreiben"));
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jBWrite);
		jPanel1.add(getSelectBaud());
		jPanel1.add(getLblNewLabel());
		jPanel1.add(getLblNewLabel_1());
		jPanel1.add(getRtModbusDelay());
		jPanel1.add(getBWriteModbusDelay());
		jPanel1.add(getLblNewLabel_2());
		jPanel1.add(getCbAutoBaud());
		jPanel1.add(getBWriteAutoBaud());
		this.add(getInfoPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Decides what to do from the class of the writer that finished. A value is stored and saved
	 * only when that writer reports no error. The baud writer also needs its change flag set, and
	 * then the port switches to the new rate so that later traffic uses it.
	 */
	public void dataChanged(Object source, int type) {
		try {

			if (source instanceof MBusBaudWriter) {
				MBusBaudWriter m = (MBusBaudWriter) source;
				Debug.p("M:" + m);
				if (m.isChange() && !m.isHasError()) {
					Debug.p("changeBaud:" + m.getBaud());
					device.getPort().changeBaud(m.getBaud());
					device.setBaud(m.getBaud());
					device.save();
					deviceInputPanel.setBaud(m.getBaud());
					device.getPort().changeBaud(m.getBaud());
				}
			} else if (source instanceof AutoBaudWriter) {
				AutoBaudWriter m = (AutoBaudWriter) source;
				if (!m.isHasError()) {
					// Reads the checkbox again rather than the writer, so the saved flag is
					// whatever is ticked when the reply arrives.
					device.setAutoBaud(getCbAutoBaud().isSelected());
					device.save();
				}
			} else if (source instanceof ModbusDelayWriter) {
				ModbusDelayWriter m = (ModbusDelayWriter) source;
				if (!m.isHasError()) {
					device.setModbusDelay(rtModbusDelay.getInt());
					device.save();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The inherited panel is reactivated whatever the outcome, including after a caught
		// exception.
		panel.setActive();
	}

	/**
	 * The selected rate goes only to the writer; the device's stored baud changes in dataChanged
	 * after a successful write.
	 */
	public void writeBaud() {
		try {
			setInActive();
			MBusBaudWriter mBusBaudWriter = new MBusBaudWriter(device, true,
					selectBaud.getSelected());
			BasicReader.startReader(this, this, this, mBusBaudWriter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeModbusDelay() {
		try {
			setInActive();
			// The delay is set on the device before the writer is built, and dataChanged sets it
			// again from the field after success.
			device.setModbusDelay(getRtModbusDelay().getInt());
			ModbusDelayWriter modbusDelayWriter = new ModbusDelayWriter(device);
			BasicReader.startReader(this, this, this, modbusDelayWriter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeAutoBaud() {
		try {
			setInActive();
			// The flag is set on the device before the writer is built, the same way
			// writeModbusDelay handles the delay.
			device.setAutoBaud(getCbAutoBaud().isSelected());
			AutoBaudWriter modbusDelayWriter = new AutoBaudWriter(device);
			BasicReader.startReader(this, this, this, modbusDelayWriter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			// A width of 0 has no effect in the SOUTH slot, because BorderLayout stretches the
			// panel to full width and uses only the 90-pixel height.
			infoPanel.setPreferredSize(new Dimension(0, 90));
		}
		return infoPanel;
	}

	protected SelectBaud getSelectBaud() {
		if (selectBaud == null) {
			selectBaud = new SelectBaud(5);
			selectBaud.setBounds(118, 24, 115, 25);
		}
		return selectBaud;
	}

	protected JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Baud:");
			lblNewLabel.setBounds(13, 24, 46, 25);
		}
		return lblNewLabel;
	}

	/**
	 * Ready callback from the writer started by BasicReader; it re-enables the buttons that the
	 * write method disabled.
	 */
	public void isReady(Object object) throws Exception {
		setActive();
	}

	public DeviceInputPanel getDeviceInputPanel() {
		return deviceInputPanel;
	}

	public void setDeviceInputPanel(DeviceInputPanel deviceInputPanel) {
		this.deviceInputPanel = deviceInputPanel;
	}

	protected JLabel getLblNewLabel_1() {
		if (lblNewLabel_1 == null) {
			lblNewLabel_1 = new JLabel("Modbus-Delay:");
			lblNewLabel_1.setBounds(13, 73, 94, 16);
		}
		return lblNewLabel_1;
	}

	protected RTIntField getRtModbusDelay() {
		if (rtModbusDelay == null) {
			// Input is limited to the range 0 to 255 given to RTIntField.
			rtModbusDelay = new RTIntField(0, 255);
			rtModbusDelay.setBounds(118, 67, 70, 28);
		}
		return rtModbusDelay;
	}

	protected JButton getBWriteModbusDelay() {
		if (bWriteModbusDelay == null) {
			bWriteModbusDelay = new JButton("Schreiben");
			bWriteModbusDelay.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					writeModbusDelay();
				}
			});
			bWriteModbusDelay.setBounds(245, 67, 128, 28);
		}
		return bWriteModbusDelay;
	}

	protected JLabel getLblNewLabel_2() {
		if (lblNewLabel_2 == null) {
			lblNewLabel_2 = new JLabel("Autobaud:");
			lblNewLabel_2.setBounds(13, 122, 77, 16);
		}
		return lblNewLabel_2;
	}

	protected JCheckBox getCbAutoBaud() {
		if (cbAutoBaud == null) {
			cbAutoBaud = new JCheckBox("Aktiv");
			cbAutoBaud.setBounds(118, 121, 104, 18);
		}
		return cbAutoBaud;
	}

	protected JButton getBWriteAutoBaud() {
		if (bWriteAutoBaud == null) {
			bWriteAutoBaud = new JButton("Schreiben");
			bWriteAutoBaud.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					writeAutoBaud();
				}
			});
			bWriteAutoBaud.setBounds(245, 116, 128, 28);
		}
		return bWriteAutoBaud;
	}
}
