/*
 * Shows the available backups and lets the user create, restore or delete one, or open backup
 * settings. BackupList, created with this dialog, reports a selection through change(File), which
 * enables restore and delete. Backup work runs through BackupThread, which reports to this dialog
 * both as WriteListener, with text appended to the info panel, and as ReadyListener, which
 * refreshes the list. Creating a backup starts a new thread, while restoring calls the thread's
 * methods directly on the calling thread and then asks the main frame to reload.
 */
package torronex.Gui.Backup;

import torronex.Backup.BackupThread;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class BackupDialog extends JDialog implements WriteListener, ReadyListener{
	  // VARIABLEN
		static ResourceBundle res=ResourceBundle.getBundle("res.Gui.Backup.Res");
	  // GUI-ELEMENTE
	  private final JPanel contentPanel = new JPanel();
	  /**
	   * Created lazily through getBackupList(); always use the getter so the same instance is
	   * used.
	   */
	  private BackupList backupList;
	  private JLabel lblNewLabel;
	  JButton restoreButton=null;
	  /**
	   * Set by save to a new, started thread; restore reuses it or creates one if none exists yet.
	   */
	  BackupThread backupThread=null;
	  private JScrollPane scrollPane;
	  private JInfoPanel textArea;
	  /**
	   * Backup file chosen in the list; it is null until change is called and again after a
	   * delete.
	   */
	  File selectedFile=null;
	private JButton bDelete;
	MainFrame frame=null;
	private JButton bOption;
	
	  /**
	   * Create the dialog.
	   */
	  public BackupDialog(MainFrame frame) {
		// The frame is kept because restore calls frame.reloadAddressDevice() after unpacking.
		this.frame=frame;
	    setTitle("Backup");
	    setBounds(100, 100, 450, 428);
	    getContentPane().setLayout(new BorderLayout());
	    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	    getContentPane().add(contentPanel, BorderLayout.CENTER);
	    contentPanel.setLayout(null);
	    
	    restoreButton = new JButton(res.getString("wiederherstellen"));
	    restoreButton.setBounds(267, 29, 157, 23);
	    contentPanel.add(restoreButton);
	    // Restore and delete stay disabled until change supplies a file, so restore never runs
	    // with selectedFile null through the buttons.
	    restoreButton.setEnabled(false);
	    getBDelete().setEnabled(false);
	    contentPanel.add(getBackupList());
	    contentPanel.add(getLblNewLabel());
	    
	        JButton saveButton = new JButton(res.getString("sicherung_erstellen"));
	    saveButton.setBounds(267, 70, 157, 23);
	    contentPanel.add(saveButton);
	        saveButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							save();
						}
					});
	        saveButton.setActionCommand("OK");
	        // Pressing Enter in the dialog triggers the create-backup button.
	        getRootPane().setDefaultButton(saveButton);
	    
	        JButton cancelButton = new JButton(res.getString("beenden"));
	    cancelButton.setBounds(267, 236, 157, 23);
	    contentPanel.add(cancelButton);
	        cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							dispose();
						}
					});
	        cancelButton.setActionCommand("Cancel");
	        contentPanel.add(getBDelete());
	        contentPanel.add(getBOption());
	        
	        restoreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					restore();
				}
			});
	        
	        
	        
	        JPanel buttonPane = new JPanel();
	        buttonPane.setPreferredSize(new Dimension(10, 120));
	        getContentPane().add(buttonPane, BorderLayout.SOUTH);
	        buttonPane.setLayout(new BorderLayout(0, 0));
	        buttonPane.add(getScrollPane(), BorderLayout.CENTER);
	  }
	  /**
	   * Enables restore and delete and remembers the file they will act on.
	   */
	  public void change(File file){
		  restoreButton.setEnabled(true);
		  getBDelete().setEnabled(true);
		  selectedFile=file;
	  }
	  protected BackupList getBackupList() {
	    if (backupList == null) {
	      backupList = new BackupList(this);
	      backupList.setBounds(10, 29, 247, 230);
	    }
	    return backupList;
	  }
	  protected JLabel getLblNewLabel() {
	    if (lblNewLabel == null) {
	      lblNewLabel = new JLabel(res.getString("auswahl_"));
	      lblNewLabel.setBounds(10, 11, 75, 14);
	    }
	    return lblNewLabel;
	  }
	  
	  /**
	   * Unlike save, this does not start the thread: removeOld and unzip run one after the other
	   * on the caller, so the frame reloads only after unpacking returns.
	   */
	  public void restore(){
		  getTextArea().reset();
		  if (backupThread==null)
              backupThread = new BackupThread(this,this);
		  backupThread.removeOld();
		  // Unpacks the selected backup into the work directory from Toolbox.getWorkPath().
		  backupThread.unzip(selectedFile,new File(Toolbox.getWorkPath()));
		  frame.reloadAddressDevice();
	  }

	  /**
	   * Creates a new BackupThread each time, because a Java Thread can be started only once.
	   */
	  public void save(){
		  getTextArea().reset();
    	  backupThread = new BackupThread(this,this);
    	  backupThread.start();
	  }

	  /**
	   * Does nothing without a selection; after the user confirms, it deletes the file, clears the
	   * selection, disables restore and delete again and re-reads the list.
	   */
	  public void delete(){
		  if (selectedFile!=null) {
			  int answer=JOptionPane.showConfirmDialog(this,"Backup "+selectedFile.getName()+" "+res.getString("loeschen")+"?",res.getString("loeschen"),JOptionPane.YES_NO_OPTION);
			  if (answer==JOptionPane.YES_OPTION) {
				  selectedFile.delete();
				  selectedFile=null;
				  restoreButton.setEnabled(false);
				  getBDelete().setEnabled(false);
				  getBackupList().init();
			  }
		  }
	  }

		/**
		 * Called when a backup run finishes, so a newly created backup appears in the list.
		 */
		public void isReady(Object source) {
			getBackupList().init();
		}
		/**
		 * Appends each progress message from the backup thread to the info panel.
		 */
		public void write(Object source, String s) {
			getTextArea().write(s);
		}
		protected JScrollPane getScrollPane() {
			if (scrollPane == null) {
				scrollPane = new JScrollPane();
				scrollPane.setViewportView(getTextArea());
			}
			return scrollPane;
		}
		protected JInfoPanel getTextArea() {
			if (textArea == null) {
				textArea = JInfoPanel.create();
			}
			return textArea;
		}
		/**
		 * The lazy getter lets the constructor disable the button before adding it, and both calls
		 * refer to the same instance.
		 */
		protected JButton getBDelete() {
			if (bDelete == null) {
				bDelete = new JButton(res.getString("loeschen"));
				bDelete.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						delete();
					}
				});
				bDelete.setBounds(267, 135, 157, 23);
			}
			return bDelete;
		}
		protected JButton getBOption() {
			if (bOption == null) {
				bOption = new JButton(res.getString("einstellungen"));
				bOption.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showOptions();
					}
				});
				bOption.setBounds(267, 189, 157, 23);
			}
			return bOption;
		}
		/**
		 * The list is re-read after setVisible returns, so changes made in the settings dialog can
		 * show up in it.
		 */
		public void showOptions(){
			try{
				BackupOptionDialog d=new BackupOptionDialog(this);
	    	    d.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    	    d.setVisible(true);
	    	    getBackupList().init();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
}
