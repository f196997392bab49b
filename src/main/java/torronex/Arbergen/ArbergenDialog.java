/*
 * Modal dialog that lets the user pick an .xls file and then runs the import. ArbergenExcel reads
 * the file into rows, ArbergenParser matches those rows to M-Bus channels and renames the
 * channels, and the rows that renamed nothing are written to the info panel. The import button
 * stays disabled until selectFile stores a non-empty path in file, and choosing nothing disables
 * it again. Each component is built lazily by its getter and placed with fixed bounds.
 */
package torronex.Arbergen;

import torronex.Debug;
import torronex.Gui.Common.JInfoPanel;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ArbergenDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JLabel lblNewLabel;
	private JTextField jTFFile;
	private JButton btnNewButton;
	JFrame frame=null;
	/**
	 * Set only by selectFile; it is null exactly while the import button is disabled, so
	 * importData never starts without a chosen file.
	 */
	File file=null;
	private JButton jBImport;
	private JButton jBBeenden;
	private JInfoPanel infoPanel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			ArbergenDialog dialog = new ArbergenDialog(new JFrame());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public ArbergenDialog(JFrame frame) {
		// Modal, so setVisible blocks the caller until the dialog is disposed.
		super(frame, "Import MBus Arbergen",true);
		setBounds(100, 100, 450, 375);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout means every component needs explicit setBounds, as each getter below does.
		contentPanel.setLayout(null);
		contentPanel.add(getLblNewLabel());
		contentPanel.add(getJTFFile());
		contentPanel.add(getBtnNewButton());
		contentPanel.add(getJBImport());
		contentPanel.add(getJBBeenden());
		// Disabled until selectFile reports a non-empty file name.
		getJBImport().setEnabled(false);
		contentPanel.add(getInfoPanel());
	}
	
	protected JLabel getLblNewLabel() {
		// Created on first call only, so the constructor and later callers share one instance.
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Datei (Excel-2003 .xls):");
			lblNewLabel.setBounds(10, 15, 336, 14);
		}
		return lblNewLabel;
	}
	protected JTextField getJTFFile() {
		if (jTFFile == null) {
			jTFFile = new JTextField();
			jTFFile.setBounds(10, 36, 414, 25);
			jTFFile.setColumns(10);
		}
		return jTFFile;
	}
	protected JButton getBtnNewButton() {
		if (btnNewButton == null) {
			btnNewButton = new JButton("Auswahl");
			btnNewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					selectFile();
				}
			});
			btnNewButton.setBounds(10, 72, 123, 23);
		}
		return btnNewButton;
	}
	
	public void selectFile() {
		try {
			String name = Toolbox.selectExcelFile(frame, "\\");
			// A null or empty name counts as no selection, so the text field, file and import
			// button are reset together and cannot disagree.
			if (name != null && name.length() > 0) {
				getJTFFile().setText(name);
				file = new File(name);
				getJBImport().setEnabled(true);					
			} else {
				getJTFFile().setText("");
				file=null;
				getJBImport().setEnabled(false);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected JButton getJBImport() {
		if (jBImport == null) {
			jBImport = new JButton("Import starten");
			jBImport.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					importData();
				}
			});
			jBImport.setBounds(10, 116, 116, 23);
		}
		return jBImport;
	}
	protected JButton getJBBeenden() {
		if (jBBeenden == null) {
			jBBeenden = new JButton("Beenden");
			jBBeenden.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Disposing ends the modal loop and returns control to the code that opened
					// the dialog.
					dispose();
				}
			});
			jBBeenden.setBounds(335, 72, 89, 23);
		}
		return jBBeenden;
	}
	
	public void importData() {
		try {
			Debug.init();
			// Clears output from an earlier run so the panel shows only this import's result.
			getInfoPanel().reset();
			ArbergenExcel arbergenExcel = new ArbergenExcel(file);
			ArbergenParser p = new ArbergenParser(arbergenExcel);
			// parse returns the rows left after the matched ones were removed, so only unmatched
			// rows are listed.
			ArrayList<ArbergenData> list = p.parse();
			// Builds one CRLF-terminated line per unmatched row under a heading.
			String t = "Nicht gefunden:\r\n";
			for (ArbergenData d:list) 
				t += d + "\r\n";				
			getInfoPanel().write(t);
			
		} catch (Exception e) {
			// Errors are only printed to the console; the panel keeps whatever was written before
			// the failure.
			e.printStackTrace();
		}
	}
	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new JInfoPanel();
			infoPanel.setBounds(10, 150, 414, 176);
		}
		return infoPanel;
	}
}
