/*
 * Shows the timer programs of an EABox device in a read-only table and moves them between the
 * device, the table and CSV files. Reading runs on a background thread that asks for one program
 * ID at a time through EABoxTimerReader, then waits until dataChanged marks an answer before
 * moving on. The active and received flags are shared between that thread and the button and
 * listener callbacks, and they steer the loop. Importing loads a file into the table and queues
 * one EABoxTimerWriter per entry, while exporting hands a chosen path to the table. Reader output
 * and errors are appended to the message area below the table.
 */
package torronex.Gui.Device.EABox;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.ProgramFileReader;
import torronex.Device.EABox.Reader.EABoxTimerReader;
import torronex.Device.EABox.TimerData;
import torronex.Device.EABox.Writer.EABoxTimerWriter;
import torronex.Gui.Common.MyTextArea;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.CSVFileFilter;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

public class TimerDialog extends JDialog implements ErrorListener, WriteListener, ReceiveListener, DataChangeListener, ReadyListener {

	private static final long serialVersionUID = -7572985213572714612L;
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JButton jBRead = new JButton();
	JButton jBClose = new JButton();
	TimerTable jTable1 = new TimerTable();
	/**
	 * Stays null with the two generic constructors, as does model, so read, import and dataChanged
	 * only work on a dialog built with the MainFrame and device constructor.
	 */
	EABoxDevice device = null;
	JScrollPane jScrollPane2 = new JScrollPane();
	MyTextArea jTAMessage = new MyTextArea();
	/**
	 * Cleared by Cancel, Close and dispose, which stops the read loop before its next ID or during
	 * the current wait; Read sets it again.
	 */
	boolean active = true;
	/**
	 * Reset by the read loop before each ID and set by dataChanged, which ends that ID's wait
	 * early.
	 */
	boolean received = false;
	TimerTableModel model = null;
	/**
	 * Only seeds the model, which keeps its own copy, so later changes to this list never reach
	 * the table.
	 */
	ArrayList<TimerData> list = new ArrayList<TimerData>();
	JButton jBCancel = new JButton();
	private JButton bImport;
	protected final JButton bExport = new JButton("Export");

	public TimerDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public TimerDialog(MainFrame frame, EABoxDevice device) {
		super(frame,"Zeitschaltprogramme", true);
		try {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.device = device;
			model = new TimerTableModel(list);
			// Replaces the field-initialized table before jbInit puts it into the scroll pane, so
			// this instance, with the model, is the one shown.
			jTable1 = new TimerTable(true);
			jTable1.setModel(model);
			// Removed again in dispose(), by the close button or the window's close box.
			device.addChangeListener(this);
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	public TimerDialog() {
		this(new Frame(), "TimerDialog", false);
	}

	private void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel1.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setMinimumSize(new Dimension(10, 60));
		jPanel1.setPreferredSize(new Dimension(14, 50));
		// With a null layout every button needs explicit bounds; Import and Export are placed at x
		// 398 and 497, to the right of Cancel.
		jPanel1.setLayout(null);
		jBRead.setBounds(new Rectangle(16, 14, 100, 19));
		jBRead.setText("Lesen");
		jBRead
				.addActionListener(new TimerDialog_jBRead_actionAdapter(
						this));
		jBClose.setBounds(new Rectangle(272, 14, 91, 19));
		jBClose.setText("Beenden");
		jBClose.addActionListener(new TimerDialog_jBClose_actionAdapter(
				this));
		jScrollPane2.setMinimumSize(new Dimension(23, 80));
		jScrollPane2.setPreferredSize(new Dimension(2, 80));
		jBCancel.setBounds(new Rectangle(156, 14, 106, 19));
		jBCancel.setText("Abbrechen");
		jBCancel.addActionListener(new TimerDialog_jBCancel_actionAdapter(
				this));
		getContentPane().add(panel1);
		jPanel1.add(jBRead);
		jPanel1.add(jBClose);
		jPanel1.add(jBCancel);
		panel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.setViewportView(jTable1);
		panel1.add(jScrollPane2, BorderLayout.SOUTH);
		jScrollPane2.setViewportView(jTAMessage);
		panel1.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(getBImport());
		bExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportFile();
			}
		});
		bExport.setBounds(497, 12, 89, 23);
		jPanel1.add(bExport);
	}

	@Override
	public void dataChanged(Object source, int type) {
		// 26: timer data received (write acknowledgements report 26 as well)
		if (type == 26 && !(source instanceof EABoxTimerWriter)) {
			// Appends whatever device.getTimerData holds at this moment, so rows appear in the
			// order the device answers.
			model.addRow(device.getTimerData());
		}
		// Set for every notification of any type or source, which ends the read loop's wait for
		// the current ID.
		received = true;
	}

	public void jBClose_actionPerformed(ActionEvent e) {
		active = false;
		device.removeChangeListener(this);
		dispose();

	}

	/**
	 * Also stops reading and removes the listener when the window is closed by its close box.
	 */
	public void dispose() {
		active = false;
		if (device != null)
			device.removeChangeListener(this);
		super.dispose();
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		active = true;
		// Empties the model's list in place without an event; the table shows the change once the
		// first new row fires one.
		model.values().clear();
		read();
	}

	/**
	 * Lesen der Programm nachdem ProgrammIDs
	 */
	public void read() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Asks IDs 0 to 254 in turn, and each ID waits at most 20 × 500 ms = 10 s. A
				// silent device therefore takes about 42 minutes for a full pass unless Cancel or
				// Close clears active.
				for (int i = 0; i < 255; i++) {
					if (!active)
						break;
					received = false;
					read(i);
					int count = 0;
					while (!received && active && count < 20) {
						count++;
						try {
							sleep(500);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		t.start();
	}

	/**
	 * Lesen eines Programms den Übergebenen ID
	 *
	 * @param id ID des Parogramms
	 */
	public void read(int id) {
		// Each ID gets its own reader, and this dialog is passed as both listeners, so reader
		// output and errors end up in the message area.
		EABoxTimerReader eaBoxTimerReader = new EABoxTimerReader(device, id);

		BasicReader.startReader(this, this, eaBoxTimerReader);
	}

	@Override
	public void receive(byte[] data) {
		// Bytes become text through the platform default charset.
		write(this, new String(data));
	}

	@Override
	public void writeError(Object source, int type, String text) {
		write(this, type + " " + text + "\r\n");
	}

	@Override
	public void write(Object source, String text) {
		// Text from an IPortReader source is not shown, but the scroll refresh still runs.
		if (!(source instanceof IPortReader))
			try {
				jTAMessage.getDocument().insertString(
						jTAMessage.getDocument().getLength(), text, null);
			} catch (BadLocationException ex) {
				ex.printStackTrace();
			}
		refreshPanel();
	}

	public void refreshPanel() {
		jScrollPane2.invalidate();
		jScrollPane2.getVerticalScrollBar().setValue(1000);
		jScrollPane2.validate();
		refreshPanelOut();
	}

	public void refreshPanelOut() {
		Rectangle rect = jScrollPane2.getViewport().getViewRect();
		// Example: with a view rect at y 0 and height 80, delta is 80. If the text area is 300
		// high, the rect becomes y 220 and height 300, so scrollRectToVisible brings the end of
		// the text into view.
		int delta = rect.height - rect.y;
		rect.height = jTAMessage.getHeight();
		rect.y = rect.height - delta;

		try {
			jTAMessage.scrollRectToVisible(rect);
		} catch (Exception e) {
			e.printStackTrace();
			// If scrolling throws, the dialog is repainted directly instead.
			update(this.getGraphics());
		}
		jScrollPane2.validate();
	}

	public void jBCancel_actionPerformed(ActionEvent e) {

		// Only clears active, which the read loop checks before each ID and on each wait step.
		active = false;
	}

	protected JButton getBImport() {
		if (bImport == null) {
			bImport = new JButton("Import");
			bImport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					startImport();
				}
			});
			bImport.setBounds(398, 12, 89, 23);
		}
		return bImport;
	}

	public void startImport() {
		try {
			String ret = "";
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(File.separator + ""));
			chooser.setDialogTitle("Datei wählen");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new CSVFileFilter());
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			int returnVal = chooser.showOpenDialog(TimerDialog.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				ret = chooser.getSelectedFile().getAbsolutePath();
				if (ret != null) {
					// The table is replaced by the file's entries, which the model keeps without
					// copying, and then the same entries are sent to the device.
					ArrayList<TimerData> list = ProgramFileReader.readFile(chooser.getSelectedFile());
					model.reload(list);
					write(list);
				}
			}
			chooser.setVisible(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void write(ArrayList<TimerData> list) {
		// Creates one writer per entry and hands them all to startReader together; an empty list
		// gives an empty queue.
		ArrayList<BasicReader> doDoList = new ArrayList<BasicReader>();
		EABoxTimerWriter eaBoxTimerWriter = null;
		for (TimerData timerData : list) {
			eaBoxTimerWriter = new EABoxTimerWriter(device, timerData);
			doDoList.add(eaBoxTimerWriter);
		}

		BasicReader.startReader(this, this, this, doDoList);
	}

	/**
	 * Readiness notifications need no action here.
	 */
	@Override
	public void isReady(Object object) throws Exception {
	}
	/**
	 * Method exportaufruf
	 */
	public void exportFile() {
		try {
			String ret = "";
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(File.separator + ""));
			chooser.setDialogTitle("Datei wählen");
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new CSVFileFilter());
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			int returnVal = chooser.showOpenDialog(TimerDialog.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				ret = chooser.getSelectedFile().getAbsolutePath();
				if (ret != null) {
					// The table writes the rows it currently holds to the chosen path.
					jTable1.writeFile(ret);
				}
			}
			chooser.setVisible(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * Forwards Read clicks to the dialog; the Close and Cancel adapters below do the same for their
 * buttons.
 */
class TimerDialog_jBRead_actionAdapter implements ActionListener {
	private TimerDialog adaptee;

	TimerDialog_jBRead_actionAdapter(TimerDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class TimerDialog_jBClose_actionAdapter implements ActionListener {
	private TimerDialog adaptee;

	TimerDialog_jBClose_actionAdapter(TimerDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBClose_actionPerformed(e);
	}
}

class TimerDialog_jBCancel_actionAdapter implements ActionListener {
	private TimerDialog adaptee;

	TimerDialog_jBCancel_actionAdapter(TimerDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBCancel_actionPerformed(e);
	}
}
