/*
 * Modal dialog for importing an .xls workbook. Choosing a file stores it and enables the import
 * button. Importing reads the workbook with BorgfeldExcel, applies its rows to the devices through
 * BorgfeldParser, and prints the unmatched rows into the info panel. Components sit at fixed pixel
 * bounds in a null layout. Their getters create them lazily, so every call returns the same
 * instance.
 */
package torronex.Borgfeld;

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

public class BorgfeldDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JLabel lblNewLabel;
	private JTextField jTFFile;
	private JButton btnNewButton;
	JFrame frame = null;
	/**
	 * Workbook chosen in selectFile(); it is null until a file is picked, and the import button
	 * stays disabled while it is null.
	 */
	File file = null;
	private JButton jBImport;
	private JButton jBBeenden;
	private JInfoPanel infoPanel;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			BorgfeldDialog dialog = new BorgfeldDialog(new JFrame());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public BorgfeldDialog(JFrame frame) {
		super(frame,"Import MBus Borgfeld", true);
		setBounds(100, 100, 450, 375);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		contentPanel.add(getLblNewLabel());
		contentPanel.add(getJTFFile());
		contentPanel.add(getBtnNewButton());
		contentPanel.add(getJBImport());
		contentPanel.add(getJBBeenden());
		// Disabled until selectFile() stores a file, so the import action cannot start with file
		// still null.
		getJBImport().setEnabled(false);
		contentPanel.add(getInfoPanel());
	}

	protected JLabel getLblNewLabel() {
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
				public void actionPerformed(ActionEvent e) {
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
			// A null or empty result clears the text field and file and disables import again.
			if (name != null && name.length() > 0) {
				getJTFFile().setText(name);
				file = new File(name);
				getJBImport().setEnabled(true);
			} else {
				getJTFFile().setText("");
				file = null;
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
				public void actionPerformed(ActionEvent arg0) {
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
					// dispose closes the dialog; main() also sets DISPOSE_ON_CLOSE, so the
					// window's close button does the same there.
					dispose();
				}
			});
			jBBeenden.setBounds(335, 72, 89, 23);
		}
		return jBBeenden;
	}
	/**
	 * Parses the workbook, applies it to the devices, and shows the rows parse() returned as
	 * unmatched. An exception, e.g. from a workbook that cannot be read, is shown instead.
	 */
	public void importData() {
		try {
			Debug.init();
			// Clearing the panel first makes it show only the output of the latest import.
			getInfoPanel().reset();
			BorgfeldExcel borgfeldExcel = new BorgfeldExcel(file);
			BorgfeldParser p = new BorgfeldParser(borgfeldExcel);
			ArrayList<BorgfeldData> list = p.parse();
			// Each unmatched row goes on its own line, formatted by BorgfeldData.toString.
			String t = "Nicht gefunden:\r\n";
			for (BorgfeldData d : list) {
				t += d + "\r\n";
			}
			getInfoPanel().write(t);
		} catch (Exception e) {
			e.printStackTrace();
			getInfoPanel().write("Fehler: " + e + "\r\n");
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
