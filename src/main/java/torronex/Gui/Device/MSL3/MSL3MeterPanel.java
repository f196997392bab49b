/*
 * Swing panel that shows the four meter counts of an MSL3 device, reads them once or repeatedly,
 * and can reset them to zero. After construction with a device, initComponents must be called: it
 * fills the field list, builds the layout, copies the device's counts into the fields and
 * registers the panel as a change listener. Reads and writes are started through BasicReader with
 * this panel as listener, and the surrounding panel is made inactive until isReady, writeError or
 * a type 2 data change makes it active again. The Start toggle runs a background thread that
 * restarts the reader and waits, polling isReceived, until new data arrives.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3MeterReader;
import torronex.Device.MSL3.Writer.MSL3MeterCountWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

public class MSL3MeterPanel extends DeviceSubPanel implements ReadyListener,
		DataChangeListener, ErrorListener, WriteListener,
		ReceiveListener {
	/**
	 * Created lazily by getInfoPanel during jbInit, so write, writeError and the delete action
	 * depend on jbInit having run first.
	 */
	private JInfoPanel infoPanel;
	MSL3Device device = null;
	/**
	 * Holds the four value fields in meter order; init copies getMeterCount()[i] into the field at
	 * position i, so the order here fixes which count each field shows.
	 */
	ArrayList<MyTextField> list = new ArrayList<>();
	MSL3MeterReader mslMeterCountReader = null;
	/**
	 * Seconds the repeat thread sleeps between checks for new data; taken from jTFSecond when
	 * Start is pressed.
	 */
	int pause = 1;

	static ResourceBundle res = MSL3InputPanel.res;

	/**
	 * Builds the layout without a device; initComponents is not called from here.
	 */
	public MSL3MeterPanel() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Stores the device but builds no components; initComponents has to be called before the panel
	 * is used.
	 */
	public MSL3MeterPanel(MainFrame frame, BasicMainPanel panel,
			MSL3Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			// Must run before init, because init fills only the fields already in the list.
			initList();
			titledBorder1
					.setTitle(new StringBuilder(" ").append(res.getString("werte")).append(" ").toString());
			titledBorder1.setTitleJustification(TitledBorder.CENTER);

			jbInit();

			// Set after jbInit because jbInit writes "0" into this field; the repeat interval
			// defaults to 2 seconds.
			jTFSecond.setText("2");
			jTFAddress.setText(new StringBuilder().append(device.getDeviceAddress()).toString());
			init();
			device.addChangeListener(this);

			// When the device has a DigitalImpuls configuration, its first four channel names
			// replace the default meter labels; the array needs at least four entries.
			DigitalImpuls config = device.getDigitalImpuls();
			if (config != null) {
				jLNr1.setText(config.getChannelName()[0]);
				jLNr2.setText(config.getChannelName()[1]);
				jLNr3.setText(config.getChannelName()[2]);
				jLNr4.setText(config.getChannelName()[3]);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	public void initList() {
		list.add(jTFValue1);
		list.add(jTFValue2);
		list.add(jTFValue3);
		list.add(jTFValue4);
	}

	@Override
	public String getPanelName() {
		return res.getString("zaehlimpulse");
	}

	// Initialisieren der Komponenten
	private void jbInit() throws Exception {
		setLayout(null);
		jPanel1.setLayout(gridBagLayout1);
		jPanel1.setBorder(titledBorder1);
		jPanel1.setBounds(new Rectangle(22, 29, 274, 180));
		jBRead.setBounds(new Rectangle(37, 7, 96, 24));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new MSLMeterPanel_jBRead_actionAdapter(this));
		jLabel1.setText(new StringBuilder().append(res.getString("alle")).append(" ").toString());
		jLabel1.setBounds(new Rectangle(37, 55, 32, 18));
		jTFSecond.setText("0");
		jTFSecond.setBounds(new Rectangle(66, 55, 32, 18));
		jLabel2.setText(new StringBuilder().append("sec. ").append(res.getString("lesen")).toString());
		jLabel2.setBounds(new Rectangle(102, 55, 81, 18));
		jTStart.setText("Start");
		jTStart.setBounds(new Rectangle(37, 84, 121, 24));
		jTStart.addActionListener(new MSLMeterPanel_jTStart_actionAdapter(this));
		jLNr1.setText(res.getString("meter1"));
		jLNr2.setText(res.getString("meter2"));
		jLNr3.setText(res.getString("meter3"));
		jLNr4.setText(res.getString("meter4"));
		jPanel2.setLayout(null);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setBounds(new Rectangle(309, 29, 226, 180));
		jLabel3.setText(res.getString("adresse_"));
		jLabel3.setBounds(new Rectangle(10, 119, 67, 19));
		jTFAddress.setText("0");
		jTFAddress.setBounds(new Rectangle(85, 118, 33, 21));
		jBDelMeterCount.setBounds(new Rectangle(16, 153, 194, 20));
		jBDelMeterCount.setText(res.getString("zaehlerstaende_loeschen"));
		jBDelMeterCount.addActionListener(new MSLMeterPanel_jBDelMeterCount_actionAdapter(
				this));
		jPanel1.add(jLNr1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						11, 4, 0, 0), 17, 6));
		jPanel1.add(jLNr2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 4, 0, 0), 20, 6));
		jPanel1.add(jLNr3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9,
						4, 0, 0), 20, 6));
		jPanel1.add(jLNr4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 4, 16, 0), 20, 6));
		jPanel1.add(jTFValue1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(11, 7, 0, 10), 72, 1));
		jPanel1.add(jTFValue2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 7, 0, 10), 72, 1));
		jPanel1.add(jTFValue3, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(9, 7, 0, 10), 72, 1));
		jPanel1.add(jTFValue4, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 7, 16, 10), 72, 1));
		add(jPanel2, null);
		add(jPanel1, null);
		jPanel2.add(jTStart, null);
		jPanel2.add(jBRead, null);
		jPanel2.add(jLabel1, null);
		jPanel2.add(jTFSecond, null);
		jPanel2.add(jLabel2, null);
		jPanel2.add(jLabel3, null);
		jPanel2.add(jTFAddress, null);
		jPanel2.add(jBDelMeterCount, null);
		add(getInfoPanel());
	}

	// Initialisieren der Datenfelder
	public synchronized void init() {

		// Position counter into the device's count array; for example the third field, jTFValue3,
		// gets getMeterCount()[2].
		int i = 0;
		this.invalidate();
		for (MyTextField t : list) {
			t.setText(new StringBuilder().append(device.getMeterCount()[i]).toString());
			i++;
		}
		this.validate();
	}

	public void save() {
	}

	public void removeListener() {
		if (device != null) {
			device.removeChangeListener(this);
		}
	}

	// setzen der Datenfelder mit den empfangen Daten
	public synchronized void dataChanged(Object source, int type) {
		// Only change type 2 refreshes the fields; setting isReceived here ends the repeat
		// thread's wait for the current read.
		if (type == 2) {
			this.invalidate();
			isReceived = true;
			init();
			panel.setActive();
			this.validate();
		}
	}

	@Override
	public void writeError(Object source, int type, String text) {
		// The error text goes through write, so it appears in the info panel unless the source is
		// an IPortReader; the buttons are then enabled again.
		write(source, text);
		panel.setActive();
	}

	int toogle = 0;
	JPanel jPanel1 = new JPanel();
	TitledBorder titledBorder1 = new TitledBorder("");
	JButton jBRead = new JButton();
	JLabel jLabel1 = new JLabel();
	MyTextField jTFSecond = new MyTextField();
	JLabel jLabel2 = new JLabel();
	JToggleButton jTStart = new JToggleButton();
	JLabel jLNr1 = new JLabel();
	JLabel jLNr2 = new JLabel();
	JLabel jLNr3 = new JLabel();
	JLabel jLNr4 = new JLabel();
	MyTextField jTFValue1 = new MyTextField();
	MyTextField jTFValue2 = new MyTextField();
	MyTextField jTFValue3 = new MyTextField();
	MyTextField jTFValue4 = new MyTextField();
	JPanel jPanel2 = new JPanel();
	/**
	 * Shared between the Swing thread, the listener callbacks and the repeat thread: cleared after
	 * each reader start, set by dataChanged and stopReading.
	 */
	public boolean isReceived = false;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel3 = new JLabel();
	MyTextField jTFAddress = new MyTextField();
	JButton jBDelMeterCount = new JButton();

	@Override
	public void write(Object source, String text) {
		// Messages whose source is an IPortReader are dropped; all others are shown in the info
		// panel.
		if (!(source instanceof IPortReader)) {
			infoPanel.write(text);
		}
	}

	@Override
	public void isReady(Object source) throws Exception {
		// The reader or writer has ended: the buttons are enabled again.
		panel.setActive();

	}

	@Override
	public void receive(byte[] data) {
		try {
			// Only a null buffer is handled here; received values reach the fields through
			// dataChanged, not through this method.
			if (data == null) {
				writeError(this, 0, "no data");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void setInActive() {
		// Disables all three action buttons while a reader or writer is running.
		jBRead.setEnabled(false);
		jBDelMeterCount.setEnabled(false);
		jTStart.setEnabled(false);
	}

	@Override
	public void setActive() {
		jBRead.setEnabled(true);
		jTStart.setEnabled(true);
		jBDelMeterCount.setEnabled(true);
	}

	public void read() {
		mslMeterCountReader = new MSL3MeterReader(device);
		// The panel is passed three times as listener, so isReady, errors and messages all come
		// back here; the buttons stay disabled until one of them re-enables them.
		BasicReader.startReader(this, this, this, mslMeterCountReader);
		panel.setInActive();
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		read();
	}

	public void jTStart_actionPerformed(ActionEvent e) {
		if (jTStart.isSelected()) {
			jTStart.setText("Stop");
			// A non-numeric interval makes parseInt throw before the thread starts. For example
			// "2" gives a sleep of 2000 ms per check, and "0" makes the thread poll without
			// waiting.
			pause = Integer.parseInt(jTFSecond.getText());

			// reads the meter counts repeatedly while the toggle button stays selected
			Thread t = new Thread() {
				@Override
				public void run() {
					// Each pass stops the previous reader, starts a new one and then waits in
					// pause-second steps until isReceived turns true, so the next read only begins
					// after data arrived or reading was stopped.
					while (jTStart.isSelected()) {
						if (mslMeterCountReader != null) {
							mslMeterCountReader.stopIt();
						}
						mslMeterCountReader = new MSL3MeterReader(device);
						// This overload is given the panel twice rather than three times, unlike
						// the one-shot read.
						BasicReader.startReader(MSL3MeterPanel.this,
								MSL3MeterPanel.this, mslMeterCountReader);
						isReceived = false;

						do {
							try {
								this.sleep(1000L * pause);
							} catch (InterruptedException e) {
							}
							// A closed device ends both loops, because stopReading sets isReceived
							// and deselects the toggle button.
							if (device.isClosed()) {
								stopReading();
							}
						} while (!isReceived);
					}
				}
			};

			t.start();
		} else {
			// Only the label changes here; the running thread sees the deselected button once its
			// current wait ends.
			jTStart.setText("Start");
		}
	}

	public void jBDelMeterCount_actionPerformed(ActionEvent e) {
		int response = JOptionPane.showConfirmDialog(this, new String[]{res
						.getString("wirklich_zaehlerstaende_loeschen")}, res
						.getString("loeschen"), JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

		if (response == JOptionPane.YES_OPTION) {
			infoPanel.reset();
			// Deleting writes zero to every meter count of the device.
			device.setMeterCount(new long[MSL3Device.DIGITAL_COUNT]);
			BasicReader.startReader(this, this, this, new MSL3MeterCountWriter(device));
			panel.setInActive();
		}
	}

	/**
	 * Stops any running reader and repeat loop when the panel is garbage-collected.
	 */
	public void finalize() throws Throwable {
		stopReading();
		super.finalize();
	}

	public void stopReading() {
		// isReceived is set first so the inner wait ends, and deselecting the button then ends the
		// outer loop.
		isReceived = true;
		jTStart.setSelected(false);
		if (mslMeterCountReader != null) {
			mslMeterCountReader.stopIt();
		}
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			// Placed below both upper panels, since the panel uses absolute positioning (null
			// layout).
			infoPanel.setBounds(new Rectangle(22, 228, 513, 89));
		}
		return infoPanel;
	}
}

/**
 * Forwards the Read button's events to the panel; the two adapters below do the same for Start and
 * for deleting the counts.
 */
class MSLMeterPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  MSL3MeterPanel adaptee;

  MSLMeterPanel_jBRead_actionAdapter(MSL3MeterPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

class MSLMeterPanel_jTStart_actionAdapter implements java.awt.event.ActionListener {
  MSL3MeterPanel adaptee;

  MSLMeterPanel_jTStart_actionAdapter(MSL3MeterPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jTStart_actionPerformed(e);
  }
}

class MSLMeterPanel_jBDelMeterCount_actionAdapter implements java.awt.event.ActionListener {
  MSL3MeterPanel adaptee;

  MSLMeterPanel_jBDelMeterCount_actionAdapter(MSL3MeterPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBDelMeterCount_actionPerformed(e);
  }
}
