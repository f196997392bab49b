/*
 * Edits the digital channel settings of a sequencer device through four tabbed sub-panels, one per
 * channel. initComponents must run after the three-argument constructor. It registers for device
 * changes, builds the widgets, creates the sub-panels and loads them, in that order. Reading
 * queues alert, impulse and relay readers, plus a vario-data reader when the cached vario data is
 * invalid. Writing first copies the sub-panel edits into the device model, then starts the
 * matching writers. The hasRead flag keeps the Write button disabled until a read has been
 * requested or a matching change event has arrived.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerDigitalAlertReader;
import torronex.Device.Sequencer.Reader.SequencerDigitalImpulsReader;
import torronex.Device.Sequencer.Reader.SequencerExternRelaisReader;
import torronex.Device.Sequencer.Reader.SequencerVarioDataReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerDigitalAlertWriter;
import torronex.Device.Sequencer.Writer.SequencerDigitalImpulsWriter;
import torronex.Device.Sequencer.Writer.SequencerVarioDataWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SequencerDigitalPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener, ReadyListener {
	private JInfoPanel infoPanel;
	private JPanel rightPanel;
	private JPanel leftPanel;
	private JPanel topPanel;
	private JTabbedPane tabbedPane;
	private JPanel tablePanel;
	private JButton lesenButton;
	private JButton schreibenButton;
	private JPanel buttonPanel;
	private JSplitPane splitPane;
	private JPanel infoContainer;
	private JPanel mainPanel;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Sequencer.Res");

	MainFrame frame = null;
	SequencerDevice device = null;
	/**
	 * Holds the sub-panels in tab order, so list index i and tab index i refer to the same
	 * channel.
	 */
	ArrayList<SequencerDigitalSubPanel> tankSubPanels = new ArrayList();
	boolean hasRead = false;

	public SequencerDigitalPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SequencerDigitalPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			device.addChangeListener(this);
			jbInit();
			initSub();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one sub-panel per channel 0 to 3. Each tab uses the device's channel name unless that
	 * name is null or blank; for example, a blank name at i = 2 gives the tab "anlage" text plus "
	 * 3".
	 */
	public void initSub() {
		SequencerDigitalSubPanel p = null;
		for (int i = 0; i < 4; i++) {
			p = new SequencerDigitalSubPanel(frame, this, device, i);
			if (device.getDigitalImpuls().getChannelName()[i] != null
					&& device.getDigitalImpuls().getChannelName()[i].trim().length() > 0) {
				tabbedPane.add(p, device.getDigitalImpuls().getChannelName()[i]);
			} else {
				tabbedPane.add(p, res.getString("anlage") + " " + (i + 1));
			}
			tankSubPanels.add(p);
		}
	}

	/**
	 * Applies the same blank-name fallback as initSub, so the index must be a tab that initSub
	 * created.
	 */
	public void setSubPanelTitle(int i, String titel) {
		invalidate();
		if (titel != null && titel.trim().length() > 0) {
			tabbedPane.setTitleAt(i, titel);
		} else {
			tabbedPane.setTitleAt(i, res.getString("anlage") + " " + (i + 1));
		}
		validate();
	}

	public String getPanelName() {
		return res.getString("anlagen");
	}

	private void jbInit() throws Exception {
		this.setMinimumSize(new Dimension(0, 0));
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(584, 414));
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		infoContainer = new JPanel();
		infoContainer.setLayout(new BorderLayout());
		infoContainer.setPreferredSize(new Dimension(0, 120));
		mainPanel.add(infoContainer, BorderLayout.SOUTH);
		infoPanel = JInfoPanel.create();
		infoContainer.add(infoPanel, BorderLayout.CENTER);
		splitPane = new JSplitPane();
		splitPane.setDividerSize(3);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(0.95);
		mainPanel.add(splitPane, BorderLayout.CENTER);
		buttonPanel = new JPanel();
		buttonPanel.setMinimumSize(new Dimension(0, 50));
		buttonPanel.setPreferredSize(new Dimension(0, 30));
		buttonPanel.setLayout(null);
		splitPane.setRightComponent(buttonPanel);
		schreibenButton = new JButton();
		schreibenButton.setToolTipText(res.getString("bittelesen"));
		schreibenButton.addActionListener(new SchreibenButtonActionListener());
		schreibenButton.setText(res.getString("schreiben"));
		// hasRead is still false here, so Write starts disabled.
		schreibenButton.setEnabled(hasRead);
		schreibenButton.setBounds(32, 10, 93, 23);
		buttonPanel.add(schreibenButton);
		lesenButton = new JButton();
		lesenButton.addActionListener(new LesenButtonActionListener());
		lesenButton.setText(res.getString("lesen"));
		lesenButton.setBounds(231, 10, 93, 23);
		buttonPanel.add(lesenButton);
		tablePanel = new JPanel();
		tablePanel.setPreferredSize(new Dimension(0, 350));
		tablePanel.setLayout(new BorderLayout());
		splitPane.setLeftComponent(tablePanel);

		tabbedPane = new JTabbedPane();
		tablePanel.add(tabbedPane);
		topPanel = new JPanel();
		topPanel.setPreferredSize(new Dimension(0, 10));
		tablePanel.add(topPanel, BorderLayout.NORTH);
		leftPanel = new JPanel();
		leftPanel.setPreferredSize(new Dimension(10, 0));
		tablePanel.add(leftPanel, BorderLayout.WEST);
		rightPanel = new JPanel();
		rightPanel.setPreferredSize(new Dimension(10, 0));
		tablePanel.add(rightPanel, BorderLayout.EAST);
	}

	/**
	 * Reloads every sub-panel and then retitles its tab from the name field. An empty name keeps
	 * the current title, so the fallback title is never restored here.
	 */
	public void init() {
		int i = 0;
		for (SequencerDigitalSubPanel p : tankSubPanels) {
			p.init();
			if (p.jTFName.getText() != null && p.jTFName.getText().length() > 0) {
				setSubPanelTitle(i, p.jTFName.getText());
			}
			i++;
		}
		validate();

	}

	/**
	 * Calls each sub-panel's save in tab order; writeData relies on this before it builds its
	 * writers.
	 */
	public void save() {
		for (SequencerDigitalSubPanel p : tankSubPanels) {
			p.save();
		}
	}

	public void setInActive() {
	}

	/**
	 * Write is enabled only once hasRead is true; setInActive leaves the buttons unchanged.
	 */
	public void setActive() {
		schreibenButton.setEnabled(hasRead);
	}

	public void removeListener() {
		if (device != null)
			device.removeChangeListener(this);
	}

	/**
	 * Types 170 and 100 mark the data as read and reload the sub-panels. Any type re-evaluates the
	 * Write button.
	 */
	public void dataChanged(Object o, int type) {
		if (type == 170 || type == 100) {
			hasRead = true;
			init();
		}
		setActive();
	}

	/**
	 * The error type is discarded; only the message text reaches write.
	 */
	public void writeError(Object o, int type, String error) {
		write(o, error);
	}

	public void write(Object o, String txt) {
		if (!(o instanceof IPortReader)) {
			infoPanel.write(txt);
		}
	}
	
	/**
	 * Sets hasRead before the readers start, so the next setActive enables Write even if the read
	 * fails. The vario reader is queued first, and only when the cached vario data is invalid.
	 */
	public void readData(){
		hasRead = true;
		ArrayList<BasicReader> list = new ArrayList();

		if(!device.getVarioData().isValid()){
			SequencerVarioDataReader varioDataReader = new SequencerVarioDataReader(device);
			list.add(varioDataReader);
		}
		SequencerDigitalAlertReader sequencerDigitalAlertReader = new SequencerDigitalAlertReader(device);
		list.add(sequencerDigitalAlertReader);
		SequencerDigitalImpulsReader sequencerDigitalImpulsReader = new SequencerDigitalImpulsReader(device);
		list.add(sequencerDigitalImpulsReader);
		SequencerExternRelaisReader sequencerRelaisReader = new SequencerExternRelaisReader(device);
		list.add(sequencerRelaisReader);
		BasicReader.startReader(this, this, this, list);
	}

	public void writeData() {
		// Must come first, or the writers would send values that do not yet include the user's
		// edits.
		save();
		ArrayList<BasicReader> list = new ArrayList();
		SequencerDigitalAlertWriter sequencerDigitalAlertWriter = new SequencerDigitalAlertWriter(device);
		list.add(sequencerDigitalAlertWriter);

		SequencerDigitalImpulsWriter sequencerDigitalImpulsWriter = new SequencerDigitalImpulsWriter(device);
		list.add(sequencerDigitalImpulsWriter);
		
		SequencerVarioDataWriter sequencerVarioDataWriter = new SequencerVarioDataWriter(device);
		list.add(sequencerVarioDataWriter);

		BasicReader.startReader(this, this, this, list);

		// device.save is called right after the writers are started, not from isReady; any
		// exception it throws is printed and not passed on.
		if (device != null) {
			try {
				device.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called when a started job finishes; re-evaluates the Write button from hasRead.
	 */
	public void isReady(Object o) {
		setActive();	
	}

	private class SchreibenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			writeData();
		}
	}

	private class LesenButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			readData();
		}
	}

	/**
	 * Passes the vario flag to every sub-panel.
	 */
	public void setVario(boolean b) {
		for (SequencerDigitalSubPanel p : tankSubPanels) {
			p.setVario(b);
		}

	}

}
