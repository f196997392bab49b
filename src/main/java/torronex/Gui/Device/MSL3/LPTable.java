/*
 * A table for MSL3 data whose right-click menu offers copy, save and save in FO format. Copy and
 * plain save go to inherited SaveableJTable methods. The FO option opens a file chooser in the
 * last folder remembered in InitPara, stores the chosen folder, adds a .fof extension where needed
 * and hands the file to an ExportFOData thread together with this table's model.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Common.FOFFileFilter;
import torronex.Gui.Common.SaveableJTable;
import torronex.Tools.InitPara;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;


public class LPTable extends SaveableJTable  {
	
	MSL3Device device=null;
	private static final long serialVersionUID = -6993236158147369380L;
	
	public LPTable(MSL3Device device){
		this.device=device;
	}
	
	public LPTable(MSL3Device device,boolean t){
		super(t);
		this.device=device;
	}
	
  /**
   * Auto-resize is off, so columns keep their set widths and the table scrolls sideways; the
   * header height of 35 leaves room for two-line HTML headers.
   */
  public void initColumnSizes() {
	this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF   );
    JLabel l=(JLabel)getTableHeader().getDefaultRenderer();
    l.setPreferredSize(new Dimension(0,35));
    
    TableColumn column = null;
    column = getColumnModel().getColumn(0);
    column.setPreferredWidth(120);    
    column.setMinWidth(120);       
    for (int i = 1; i < getColumnModel().getColumnCount(); i++) {
        column = getColumnModel().getColumn(i);
        column.setPreferredWidth(80);       
    }
  }

  /**
   * Each menu item's action command is one of the strings that actionPerformed tests, with this
   * table as listener.
   */
  public void initPopup() {
  	popUpMenu=new JPopupMenu();
  	
		JMenuItem m1=new JMenuItem("Kopieren");
		m1.setActionCommand("copy");
		m1.addActionListener(this);
 	  
		JMenuItem m2=new JMenuItem("Speichern");
		m2.addActionListener(this);
		m2.setActionCommand("save");
		
		JMenuItem m3 = new JMenuItem("Speichern im FO-Format");
		m3.addActionListener(this);
		m3.setActionCommand("savefo");
		
		popUpMenu.add(m1);
		popUpMenu.add(m2);
		popUpMenu.add(m3);
	   
		this.add(popUpMenu);
		this.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				// Only the right mouse button (BUTTON3) opens the menu.
				if ((e.getModifiers()&MouseEvent.BUTTON3_MASK)==MouseEvent.BUTTON3_MASK){
					popUpMenu.show(((Component)e.getSource()),e.getX(),e.getY());
				}
			}
		});
  }
	  
	public void actionPerformed(ActionEvent e) {
		String s=e.getActionCommand();

		if (s.equals("copy")){
			copyToClipboard();
		}
		else if (s.equals("save")){
			saveToFile();
		} else if (s.equals("savefo")) {
			saveFOFile();
		}
	}	
	
	public void saveFOFile() {
		String root=".";
		// Without stored settings, or with no stored folder, the chooser starts in the current
		// directory.
		InitPara p=InitPara.getInitPara(this.getClass().getCanonicalName());
		if (p!=null) {
			root=p.getString("SAVE_FILE_ROOT");
			if (root==null) root=".";
		}
		 
		JFileChooser chooser = new JFileChooser(root);
		chooser.setDialogTitle("Speichern");
		FOFFileFilter filter = new FOFFileFilter();
		chooser.setFileFilter(filter);
		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				if (chooser.getSelectedFile().getParent()!=null) {
					p.setValue("SAVE_FILE_ROOT",chooser.getSelectedFile().getParent());
					p.save();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
     	// The dot test covers the whole absolute path, so "C:\data\log" becomes "C:\data\log.fof",
     	// while "C:\v1.2\log" is written as it stands.
     	if(chooser.getSelectedFile().getAbsolutePath().toLowerCase().indexOf('.') < 0) {
     		writeFOFile(chooser.getSelectedFile().getAbsolutePath() + ".fof");
			} else {
				writeFOFile(chooser.getSelectedFile().getAbsolutePath());
			}
		}
	}

	/**
	 * Returns as soon as the thread is started; the file is written in the background.
	 */
	public void writeFOFile(String fileName) {
		File file = new File(fileName);
		ExportFOData exportFOData = new ExportFOData(device, getModel(), file);
		exportFOData.start();
	}

}
