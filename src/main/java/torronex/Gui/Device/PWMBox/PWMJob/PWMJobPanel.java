/*
 * Swing panel for a PWM logging job: a log-folder field with a chooser, an interval field, a
 * start/stop toggle, an exit button, the device table and an output pane. The folder and interval
 * are kept in InitPara under FOLDER_NAME and INTERVALL and loaded in the constructor. Start and
 * stop go through the shared PWMJobHandler, with this panel as its WriteListener. Job output
 * arrives through write, which moves work onto the Swing event thread, appends the text, trims old
 * text and scrolls to the end.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Tools.InitPara;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class PWMJobPanel extends JPanel implements WriteListener
{
	private JLabel label;
	private JLabel intervallLabel;
	private RTIntField intField;
	private PWMDeviceTable deviceTable;
	private JScrollPane scrollPane_1;
	private JToggleButton jobStartenToggleButton;
	private JButton beendenButton;
	private JLabel logdateiLabel;
	private JButton auswahlButton;
	private MyTextField jTFFolder;
	private JTextPane jTPInfo;
	private JScrollPane scrollPane;
	private JPanel jPOut;
	private JPanel jPTable;
	private JPanel panel;
  /**
   * Assigned at the end of the constructor. It is the parent for the folder dialog and is disposed
   * by close.
   */
  PWMJobFrame pwmJobFrame = null;
  InitPara initPara = null;

	public PWMJobPanel(PWMJobFrame pwmJobFrame)
	{
    jbInit();
    try 
    {
      initPara = InitPara.getInitPara(getClass().getCanonicalName());
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    jTFFolder.setText(initPara.getString("FOLDER_NAME"));
    int value = initPara.getInt("INTERVALL");
    // A stored value of 0 is treated as unset, so the default of 30 is used and saved back.
    if(value == 0)
    {
    	value = 30;
    	initPara.setValue("INTERVALL",""+value);
    }
    intField.setValue(value);

    this.pwmJobFrame = pwmJobFrame;

	}

	public void write(final Object source,final String text)
	{
    // Job and device threads call this; the text pane is changed on the Swing event thread only.
    if(!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          write(source,text);
        }
      });
      return;
    }
    try
    {
      jTPInfo.getDocument().insertString(jTPInfo.getDocument().getLength(),text, null);
    }
    catch (BadLocationException ex)
    {
      ex.printStackTrace();
    }
    // Scrolls again one second later, waiting on its own thread and scrolling on the event
    // thread, on top of the immediate refresh at the end.
    Thread t = new Thread()
    {
      public void run()
      {
        try{sleep(1000);}catch (InterruptedException e){}
        SwingUtilities.invokeLater(new Runnable(){public void run(){refreshPanelOut();}});
      }
    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
    // Above 100000 characters, the text is cut up to the first newline at or after index 20000.
    // With the newline at 20040, characters 0 to 20039 are removed and the newline becomes the
    // first character. With no newline there, the first 10000 characters are removed instead.
    if(jTPInfo.getText().length() > 100000)
    {
      int i = jTPInfo.getText().indexOf("\n",20000);
      if(i > 0)
      {
        try{jTPInfo.getDocument().remove(0,i);}catch (Exception ex1) {ex1.printStackTrace();}
      }
      else
      {
        try{jTPInfo.getDocument().remove(0,10000);}catch (Exception ex1) {ex1.printStackTrace();}
      }
    }

    refreshPanelOut();

	}
	/**
	 * Scrolls toward the bottom. With a view rect of height 200 at y 50, delta is 150; for a pane
	 * height of 1000 the target rect becomes y 850 with height 1000.
	 */
	public void refreshPanelOut()
	{
    scrollPane.invalidate();
    scrollPane.getVerticalScrollBar().setValue(1000);
    Rectangle rect = scrollPane.getViewport().getViewRect();
    int delta = rect.height - rect.y;
    rect.height = jTPInfo.getHeight();
    rect.y = rect.height - delta;
    try
    {
      scrollPane.scrollRectToVisible(rect);
      jTPInfo.scrollRectToVisible(rect);
    }
    catch(Exception e)
    {
      // If scrolling throws, the panel and text pane are repainted directly.
      e.printStackTrace();
      update(getGraphics());
      jTPInfo.update(jTPInfo.getGraphics());
    }
    scrollPane.validate();

	}
	private void jbInit()
	{
		setLayout(new BorderLayout());
		
		panel = new JPanel();
		panel.setPreferredSize(new Dimension(0,100));
		panel.setLayout(null);
		add(panel, BorderLayout.NORTH);
		
		jTFFolder = new MyTextField();
		jTFFolder.setBounds(10, 34, 372, 20);
		panel.add(jTFFolder);
		
		auswahlButton = new JButton();
		auswahlButton.addActionListener(new AuswahlButtonActionListener());
		auswahlButton.setText("Auswahl");
		auswahlButton.setBounds(388, 33, 93, 23);
		panel.add(auswahlButton);
		
		logdateiLabel = new JLabel();
		logdateiLabel.setText("Log-Ordner:");
		logdateiLabel.setBounds(10, 14, 206, 14);
		panel.add(logdateiLabel);
		
		beendenButton = new JButton();
		beendenButton.addActionListener(new BeendenButtonActionListener());
		beendenButton.setText("Beenden");
		beendenButton.setBounds(388, 62, 93, 23);
		panel.add(beendenButton);
		
		jobStartenToggleButton = new JToggleButton();
		jobStartenToggleButton.addActionListener(new JobStartenToggleButtonActionListener());
		jobStartenToggleButton.setText("Job starten");
		jobStartenToggleButton.setBounds(257, 62, 125, 23);
		panel.add(jobStartenToggleButton);
		
		intField = new RTIntField(10,300);
		intField.setBounds(73, 63, 54, 20);
		panel.add(intField);
		
		intervallLabel = new JLabel();
		intervallLabel.setText("Intervall:");
		intervallLabel.setBounds(10, 66, 54, 14);
		panel.add(intervallLabel);
		
		label = new JLabel();
		label.setText("10-300s");
		label.setBounds(137, 66, 54, 14);
		panel.add(label);
		
		jPTable = new JPanel();
		jPTable.setLayout(new BorderLayout());
		add(jPTable, BorderLayout.CENTER);
		
		scrollPane_1 = new JScrollPane();
		jPTable.add(scrollPane_1, BorderLayout.CENTER);
		
		deviceTable = new PWMDeviceTable(true);
		scrollPane_1.setViewportView(deviceTable);
		
		jPOut = new JPanel();
		add(jPOut, BorderLayout.SOUTH);
		jPOut.setLayout(new BorderLayout());
		jPOut.setPreferredSize(new Dimension(0,250));
		
		scrollPane = new JScrollPane();
		jPOut.add(scrollPane);
		
		jTPInfo = new JTextPane();
		scrollPane.setViewportView(jTPInfo);

	}
  
  /**
   * The dialog opens at the parent of the current path when that path exists, for example /data
   * for /data/logs, and otherwise at ".". A chosen folder is shown in the field and saved under
   * FOLDER_NAME.
   */
  public void selectFolder()
  {
    String name; 
    String f = jTFFolder.getText();
    if(f != null && f.length() > 0)
    {
      File fi = new File(f);
      if(fi.exists())
      {
        f = fi.getParent();
      }
      else
      {
        f = ".";
      }
    }
    else
    {
      f = ".";
    }

    name = Toolbox.selectDir(pwmJobFrame,f);
    if(name != null && name.length() > 0)
    {
      jTFFolder.setText(name);
      initPara.setValue("FOLDER_NAME",name);
    }
  }


	private class AuswahlButtonActionListener
      implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
      selectFolder();
		}
	}

  
  /**
   * Stops any running job before the frame is disposed.
   */
  public void close()
  {
    stopJob();
    pwmJobFrame.dispose();
  }

	private class BeendenButtonActionListener
      implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
      close();
		}
	}
  
  public void startJob()
  {
	// Clears earlier output and saves the interval, then passes the folder text as typed and the
	// interval in seconds to the handler. The folder is saved to InitPara only when chosen in the
	// dialog.
	jTPInfo.setText("");
    int intervall = intField.getInt();
    initPara.setValue("INTERVALL",""+intervall);
    PWMJobHandler.getDefault(this).startJob(jTFFolder.getText(),intervall);
  }

  
  public void stopJob()
  {
    PWMJobHandler.getDefault(this).stopJob();
  }

	private class JobStartenToggleButtonActionListener
      implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
      // isSelected already reflects the click, so a deselected toggle means a job was running and
      // is now stopped.
      if(jobStartenToggleButton.isSelected() == false)
	        {
	          stopJob();
	          jobStartenToggleButton.setText("Job starten");
	        }
	        else
	        {
	      	  startJob();
	          jobStartenToggleButton.setText("Job stoppen");
	        
	        }
		}
	}

}
