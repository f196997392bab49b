/*
 * Dialog that runs the EA box relay tests and shows their log. Its buttons start or stop either an
 * EABoxTestThread for the given device or an EATestAllThread for all devices. Both tests send
 * their text to write, which appends it to the text area and to a rotating log file. The
 * single-device Start button is hidden, so only the all-devices button toggles a test, and with
 * Main.isTest the all-devices test starts by itself.
 */
package torronex.Gui.Device.EABox.Test;

import torronex.Device.EABox.EABoxDevice;
import torronex.Gui.Common.MyTextArea;
import torronex.IPortReader;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

public class EATestDialog extends JDialog {
	private static final long serialVersionUID = 3759935919611930442L;

	JPanel panel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	MyTextArea jTAText = new MyTextArea();
	JButton jBStart = new JButton();
	JButton jBEnd = new JButton();

	EABoxDevice device = null;
	EABoxTestThread eaBoxTestThread = null;
	EATestAllThread eaTestAllThread = null;

	public static final int TEST_MAXWAIT = 4000;
	
  public EATestDialog(Frame owner, String title, boolean modal, EABoxDevice device) {
    super(owner, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
			pack();
			
			this.device = device;
			jBStart.setVisible(false);
			jBStart.setEnabled(false);
      if(Main.isTest) {
        Thread t = new Thread(){
          public void run() {
            startAll();
          }
        };
        t.start();
      }
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
  	panel1.setLayout(null);
    getContentPane().setLayout(null);
		jBStart.setBounds(new Rectangle(20, 261, 107, 21));
		jBStart.setText("Start");
		jBStart.addActionListener(new EATestDialog_jBStart_actionAdapter(this));
		jBEnd.setBounds(new Rectangle(321, 260, 116, 21));
		jBEnd.setText("Beenden");
		jBEnd.addActionListener(new EATestDialog_jBEnd_actionAdapter(this));
		jBStartAll.setBounds(new Rectangle(155, 261, 142, 20));
		jBStartAll.setText("Alle starten");
		jBStartAll.addActionListener(new EATestDialog_jBStartAll_actionAdapter(this));
		getContentPane().add(panel1, null);
		jScrollPane1.setBounds(new Rectangle(10, 10, 459, 234));
		panel1.add(jScrollPane1, null);
		panel1.add(jBStart, null);
		panel1.add(jBEnd, null);
		panel1.add(jBStartAll, null);
		jScrollPane1.getViewport().add(jTAText, null);
    panel1.setBounds(new Rectangle(10, 10, 483, 289));
	}
  
  /**
   * Stops whichever test is running and pauses 2 s after each so the jobs can close their ports.
   * The references are then cleared, so later calls do nothing.
   */
  public void stopThread() {
  	if(eaBoxTestThread != null) {
  		eaBoxTestThread.stopIt();
  		try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			} 
  	}
  	if(eaTestAllThread != null) {
  		eaTestAllThread.stopIt();
  		try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			} 
  	}
  	eaBoxTestThread = null;
  	eaTestAllThread = null;
  }
  
	public void jBStart_actionPerformed(ActionEvent e) {
  	stopThread();

  	if(device != null) { 
  		write(this, "Gerät:"+device.getName()+"\n");
  	}
		else {
  		write(this, "kein Gerät");
		}
		
		// The button text holds the toggle state: Start begins a test for this dialog's device,
		// and Stop ends it and restores the label.
		if(jBStart.getText().equalsIgnoreCase("Start")) {
			jBStart.setText("Stop");
			eaBoxTestThread = new EABoxTestThread(this, device);
			eaBoxTestThread.start();
		}
		else {
			stopThread();
			jBStart.setText("Start");
		}
	}

	public void jBEnd_actionPerformed(ActionEvent e) {
		try {
			stopThread();
		}
		catch(Exception ex) {
		}
		dispose();
	}
	
	/**
	 * Overridden so that closing through DISPOSE_ON_CLOSE also stops the tests; the second
	 * stopThread after jBEnd finds nothing left to stop.
	 */
	public void dispose() {
		super.dispose();
		stopThread();
	}

	/**
	 * Text from IPortReader sources is dropped, so only messages from the test threads are shown
	 * and logged.
	 */
	public void write(Object source, String s) {
		if(!(source instanceof IPortReader)) {
			write(s);
		}
	}

	public void write(String s) {
		writeLog(s);
		try {
			jTAText.getDocument().insertString(jTAText.getDocument().getLength(), s, null);
			// Once the text passes 1000 characters, the first 500 are cut, e.g. 1020 characters
			// become 520.
			if(jTAText.getText().length() > 1000) {
				jTAText.setText(jTAText.getText().substring(500));
			}
		}
		catch(BadLocationException ex){
			ex.printStackTrace();
		}
		// A second refresh runs one second later on its own thread, in addition to the immediate
		// one, so text added in the meantime is also scrolled into view.
		Thread t = new Thread(){
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				refreshPanelOut();
			}
		};
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		refreshPanelOut();
	}

	/**
	 * Brings the bottom of the text into view. delta is the view height minus its y, and the
	 * target rect spans the whole text height with y set to height minus delta. For example, a
	 * view at y 200 with height 234 over 600 px of text gives delta 34 and y 566.
	 */
	public void refreshPanelOut() {
		jScrollPane1.invalidate();
		jScrollPane1.getVerticalScrollBar().setValue(1000);
		Rectangle rect = jScrollPane1.getViewport().getViewRect();
		int delta = rect.height-rect.y;
		rect.height = jTAText.getHeight();
		rect.y = rect.height-delta; 
		try {
			jScrollPane1.scrollRectToVisible(rect);
			jTAText.scrollRectToVisible(rect);
		}
		catch(Exception e) {
			e.printStackTrace();
			this.update(this.getGraphics());
			jTAText.update(jTAText.getGraphics());
		}
		jScrollPane1.validate();
	}

	/**
	 * Writes a timestamp line and then the text, each ended by CRLF, opening and closing the file
	 * on every call; errors are printed, not thrown.
	 */
	public void writeLog(String text) {
		try {
			File file = getLogFile();
			OutputStreamWriter f = Toolbox.getFileWriter(file, true);
			f.write(Toolbox.getTimeString(System.currentTimeMillis())+"\r\n");
			f.write(text+"\r\n");
			f.close();
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	File logFile = null;
	
	public File getLogFile() {
		// Picks a new file when none is chosen yet or the current one passes 1,000,000 bytes. Its
		// name carries a yyyyMMddHHmmss timestamp, so each rotation starts a fresh file under
		// ./log.
		if(logFile == null || logFile.length() > 1000000) {
			File f = new File("."+File.separator+"log");
			if(!f.exists()) {
				f.mkdirs();
			}
			logFile = new File("."+File.separator+"log"+File.separator+"EABoxLog+"+Toolbox.getCurrentTimeString("yyyyMMddHHmmss")+".log");
		}
		return logFile;
	}
	
	JButton jBStartAll = new JButton();

	public void jBStartAll_actionPerformed(ActionEvent e) {
		startAll();
	}

	/**
	 * Uses the same text-based toggle as the Start button: Alle starten starts an EATestAllThread,
	 * and Stop ends it through stopThread.
	 */
	public void startAll() {
		if(jBStartAll.getText().equalsIgnoreCase("Alle starten")) {
    	jBStartAll.setText("Stop");
			eaTestAllThread = new EATestAllThread(this);
			eaTestAllThread.start();
		}
		else {
    	jBStartAll.setText("Alle starten");
			stopThread();
		}
	}
}


class EATestDialog_jBStart_actionAdapter implements ActionListener {
  private EATestDialog adaptee;
  EATestDialog_jBStart_actionAdapter(EATestDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBStart_actionPerformed(e);
  }
}

class EATestDialog_jBEnd_actionAdapter implements ActionListener {
  private EATestDialog adaptee;
  EATestDialog_jBEnd_actionAdapter(EATestDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBEnd_actionPerformed(e);
  }
}

class EATestDialog_jBStartAll_actionAdapter implements ActionListener {
  private EATestDialog adaptee;
  EATestDialog_jBStartAll_actionAdapter(EATestDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jBStartAll_actionPerformed(e);
  }
}
