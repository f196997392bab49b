/*
 * Base panel for exporting device data. Every panel registered in the static list adds its
 * getAllData output, either copied to the system clipboard or written to a file. Both actions
 * start from the right-click popup menu built by initPopup. actionPerformed routes the menu
 * commands "copy" and "save" to copyToClipboard and saveToFile, and both walk the shared list, so
 * one action exports all registered panels. The output format is set per call through the instance
 * fields delemiter1, delemiter2 and type, which paraToString and writeExcelFile fill before
 * calling getAllData.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.RTFileFilter;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.InitPara;

import frontoffice.Database.Toolbox;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import jxl.Workbook;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class SaveValuesPanel extends DeviceSubPanel implements ClipboardOwner, ActionListener {
	/**
	 * Values for type: STR when getAllData is reached from paraToString for text output, EXCEL
	 * when it is reached from writeExcelFile.
	 */
	public static final int STR = 1;
	public static final int EXCEL = 2;
	String text = "";
	String delemiter1 = "";
	String delemiter2 = "";
	int type = 0;
	/**
	 * Static, so the workbook created in saveToFile is the one every panel can reach while
	 * writeExcelFile runs.
	 */
	static WritableWorkbook workbook = null;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");
	public JPopupMenu popUpMenu = null;
	/**
	 * Shared by all instances: addPanelToList appends here, and copy, save and the status messages
	 * all walk it in insertion order.
	 */
	public static ArrayList<SaveValuesPanel> list = new ArrayList<SaveValuesPanel>();
	/**
	 * Konstruktor
	 *
	 * @param frame
	 * @param main
	 * @param device
	 */
	public SaveValuesPanel(MainFrame frame, BasicMainPanel main,
			OptoLogDevice device) {
		super(frame, main, device);
	}
	
	@Override
	public void save() {
	}

	@Override
	public void setActive() {
	}

	@Override
	public void setInActive() {
	}

	public void initPopup(){
		popUpMenu = new JPopupMenu();
		JMenuItem m1 = new JMenuItem("Kopieren");
		m1.setActionCommand("copy");
		m1.addActionListener(this);
		JMenuItem m2 = new JMenuItem("Speichern");
		m2.addActionListener(this);
		m2.setActionCommand("save");
		popUpMenu.add(m1);
		popUpMenu.add(m2);
		add(popUpMenu);

		// Only the right mouse button opens the menu, placed at the click point relative to the
		// component that received the event.
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
					popUpMenu.show((Component) e.getSource(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Receives the status messages sent by saveToFile; here it only prints them to standard
	 * output.
	 */
	public void write(Object source, String text){
		System.out.println(text);
	}

	public void saveToFile(){
		for (SaveValuesPanel panel : list){
			panel.write(this, "Daten werden gespeichert ...\n");
		}

		String root = ".";
		// The start directory comes from the InitPara entry for this class; with no entry, or no
		// SAVE_FILE_ROOT value, the current directory is used.
		InitPara p = InitPara.getInitPara(this.getClass().getCanonicalName());
		if (p != null){
			root = p.getString("SAVE_FILE_ROOT");
			if (root == null){
				root = ".";
			}
		}
		JFileChooser chooser = new JFileChooser(root);
		chooser.setDialogTitle("Speichern");
		RTFileFilter filter = new RTFileFilter();
		chooser.setFileFilter(filter);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				// Stores the chosen directory under SAVE_FILE_ROOT so the next dialog opens there.
				if (chooser.getSelectedFile().getParent() != null){
					p.setValue("SAVE_FILE_ROOT", chooser.getSelectedFile().getParent());
					p.save();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A file name with no dot at all gets ".xls" added and is written as Excel. A path
				// ending in ".xls" is used as given. Every other path goes to the text writer.
				if (chooser.getSelectedFile().getName().toLowerCase().indexOf('.') < 0){
					workbook = Workbook.createWorkbook(new File(chooser.getSelectedFile().getAbsolutePath() + ".xls"));
					writeExcelFile();
					workbook.write();
					workbook.close();
				}
				else if (chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".xls")){
					workbook = Workbook.createWorkbook(new File(chooser.getSelectedFile().getAbsolutePath()));
					writeExcelFile();
					workbook.write();
					workbook.close();
				}
				else {
					// writeFile settles the final name and delimiters, e.g. "messung.dat" is saved
					// as "messung.csv".
					writeFile(chooser.getSelectedFile().getAbsolutePath());
				}
			} catch (WriteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Sent whenever the dialog was approved, including when writing threw and only a stack
			// trace was printed.
			for (SaveValuesPanel panel : list){
				panel.write(this, "Daten gespeichert\n");
			}
		}
	}

	protected void writeFile(String fileName) {
		try{
			OutputStreamWriter f = null;
			String text = "";
			String t = null;
			String delemiter1 = "\t";
			String delemiter2 = "\r\n";
			// Only .csv and .txt endings are kept; any other extension is cut at the last dot and
			// replaced, so "werte.dat" becomes "werte.csv".
			if (!fileName.toLowerCase().endsWith(".csv")
					&& !fileName.toLowerCase().endsWith(".txt")){
				int i = fileName.lastIndexOf(".");
				if (i > 0){
					fileName = fileName.substring(0, i);
				}
				fileName += ".csv";
			}
			f = Toolbox.getFileWriter(fileName);
			// CSV output uses ';' between fields, .txt keeps the tab, and rows always end with
			// CRLF.
			if (fileName.toLowerCase().endsWith(".csv")
					|| fileName.toLowerCase().endsWith(".csv")){
				delemiter1 = ";";
			}
			// Each registered panel's block is followed by one more line break, leaving a blank
			// line between panels.
			for (SaveValuesPanel panel : list){
				f.write(panel.paraToString(delemiter1, delemiter2));
				f.write(delemiter2);
			}
			
			f.flush();
			f.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Anzeigen der Daten in einem String bzw. in einer Excel-Tabelle
	 *
	 * @param delemiter1
	 * @param delemiter2
	 * @return
	 */
	public String paraToString(String delemiter1, String delemiter2){
		// The delimiters and type are stored on the instance before getAllData runs, so it can
		// read them from the fields; text keeps the last result.
		this.delemiter1 = delemiter1;
		this.delemiter2 = delemiter2;
		type = STR;
		text = getAllData();
		return text;
	}

	/**
	 * Tabelle soll in die Zwischenablage kopiert werden, wird für das Kopieren
	 * in Excel gebraucht
	 */
	public void copyToClipboard(){
		String text = "";
		Clipboard c = getToolkit().getSystemClipboard();
		for (SaveValuesPanel panel : list){
			// Tab-separated columns with newline-ended rows; the extra newline separates the
			// panels.
			text += panel.paraToString("\t", "\n");
			text += "\n";
		}
		StringSelection s = new StringSelection(text);

		// With this panel as owner, lostOwnership is called when other content replaces the
		// clipboard.
		c.setContents(s, this);
	}

	public void writeExcelFile(){
		// Marks each registered panel as EXCEL and calls getAllData, ignoring the returned string;
		// saveToFile writes and closes the workbook right after this loop.
		for (SaveValuesPanel panel : list){
			panel.type = EXCEL;
			panel.getAllData();
		}
	}

	public String getAllData(){
		// Returns an empty string here; paraToString, copyToClipboard and writeFile pass this
		// result straight into their output.
		return "";
	}

	/**
	 * Abstract-Methode: wird immer aufgerufen, wenn die inaktive Zwischenablage
	 * neue Daten bekommt
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) { // this
		// method
		// from
		// ClipboardOwner
	} // end lostOwnership

	public void removeListener(){
	}

	public void initComponents(){

	}

	public void dataChanged(Object source, int type){
	}

	@Override
	public void init() {
	}

	@Override
	public String getPanelName() {
		return null;
	}
	
	public void addPanelToList(SaveValuesPanel panel){
		// There is no duplicate check, so a panel added twice is exported twice.
		list.add(panel);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e){
		// The commands come from the two menu items in initPopup; any other command is ignored.
		String s = e.getActionCommand();
		if (s.equals("copy")){
			copyToClipboard();
		}
		else if (s.equals("save")){
			saveToFile();
		}
	}

}
