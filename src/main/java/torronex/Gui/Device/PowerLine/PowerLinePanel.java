/*
 * Swing panel for setting up and running the EA box read test. The user picks a port and enters
 * count, timeout and pause. Start saves these fields to initpowerline.txt, parses them, configures
 * the device and launches a PowerLineJob thread. The job reports back through write, writeStatus
 * and jobStoped, which update the log area, the status line and the buttons. At construction the
 * panel reads the same file back, so the last settings reappear; savePara and initPara share its
 * key=value format.
 */
package torronex.Gui.Device.PowerLine;

import torronex.Address;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.EABox.EABoxDevice;
import torronex.Gui.Common.MyTextArea;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.SelectPort;
import torronex.Gui.MainFrame;
import torronex.IPortControl;
import torronex.IPortReader;
import torronex.ProEnergy.PEAddress;

import frontoffice.Database.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

public class PowerLinePanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  MyTextArea jTAText = new MyTextArea();
  SelectPort selectPort = new SelectPort();
  JLabel jLabel1 = new JLabel();
  MyTextField jTFCount = new MyTextField();
  JLabel jLabel2 = new JLabel();
  MyTextField jTFTimeOut = new MyTextField();
  MainFrame frame = null;
  MyTextField jTFStatus = new MyTextField();
  JButton jBStart = new JButton();
  JButton jBStop = new JButton();
  JLabel jLabel3 = new JLabel();
  MyTextField jTFPause = new MyTextField();
  
  PowerLineJob powerLineJob = null;
  
  /**
   * Working copies of the test settings, filled first from the file by init and then from the text
   * fields on each Start.
   */
  long timeOut = 0;
  long pause = 0;
  int maxCount = 0;
  int portIndex = 0;
  EABoxDevice device = null;

  public PowerLinePanel() {
    try {
      jbInit();

    }
    catch (Exception ex) {ex.printStackTrace(); }
  }

  public PowerLinePanel(MainFrame frame) {
      try {
          this.frame = frame;
          // Replaces the field's default port selector before jbInit adds it, so this is the one
          // shown.
          selectPort = new SelectPort(true);
          jTFStatus.setBackground(Color.WHITE);
          jbInit();
          jTFStatus.setBackground(Color.WHITE);

          jBStart.setEnabled(true);
          jBStop.setEnabled(false);
          init();

      }
      catch (Exception ex) {ex.printStackTrace(); }
    }

  public void init() {
      try {
          readPara();
      } catch (Exception ex) {
          ex.printStackTrace();
      }
      // Only positive values from the file overwrite the defaults set in jbInit; portIndex 0 or an
      // index beyond the port list leaves the selection unchanged.
      if (timeOut > 0) jTFTimeOut.setText(""+timeOut);
      if (pause > 0) jTFPause.setText(""+pause);
      if (maxCount > 0) jTFCount.setText(""+maxCount);
      if (portIndex > 0 && portIndex < selectPort.getItemCount()){
    	  selectPort.setSelectedIndex(portIndex);
      }
  }
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  /**
   * jPanel1 places its controls at absolute positions via setBounds, the status field sits alone
   * in a GridBagLayout in jPanel2, and the log area fills the centre.
   */
  private void jbInit() throws Exception {
    setLayout(borderLayout1);
    jPanel1.setPreferredSize(new Dimension(152, 100));
    jPanel1.setLayout(null);
    jPanel2.setPreferredSize(new Dimension(10, 40));
    jPanel2.setLayout(gridBagLayout1);
    jLabel1.setText("Anzahl:");
    jLabel1.setBounds(new Rectangle(271, 19, 75, 18));
    jTFCount.setText("10");
    jTFCount.setBounds(new Rectangle(363, 19, 75, 18));
    jLabel2.setText("Timeout [ms]:");
    jLabel2.setBounds(new Rectangle(271, 43, 75, 18));
    jTFTimeOut.setText("1000");
    jTFTimeOut.setBounds(new Rectangle(363, 43, 75, 18));
    jBStart.setBounds(new Rectangle(11, 65, 95, 19));
    jBStart.setText("Start");
    jBStart.addActionListener(new PowerLinePanel_jBStart_actionAdapter(this));
    jBStop.setBounds(new Rectangle(113, 65, 95, 19));
    jBStop.setText("Stop");
    jBStop.addActionListener(new PowerLinePanel_jBStop_actionAdapter(this));
    jTFStatus.setBackground(Color.white);
    jTFStatus.setFont(new java.awt.Font("Serif", 1, 16));
    jTFStatus.setBorder(BorderFactory.createEtchedBorder());
    jLabel3.setText("Pause[ms]:");
    jLabel3.setBounds(new Rectangle(271, 63, 75, 18));
    jTFPause.setText("1000");
    jTFPause.setBounds(new Rectangle(363, 63, 75, 18));
    selectPort.setBounds(new Rectangle(11, 8, 141, 22));
    add(jPanel1, BorderLayout.NORTH);
    add(jPanel2, BorderLayout.SOUTH);
    add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTAText);
    jPanel2.add(jTFStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 6, 7, 1), 472, 3));
    jPanel1.add(selectPort, null);
    jPanel1.add(jLabel1, null);
    jPanel1.add(jBStart, null);
    jPanel1.add(jBStop, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jTFCount, null);
    jPanel1.add(jTFTimeOut, null);
    jPanel1.add(jTFPause, null);
    jPanel1.add(jLabel3, null);
  }
  public void jBStart_actionPerformed(ActionEvent e) {
      // Saves the raw field text before it is parsed, so text that fails to parse is written to
      // the file as typed while this run uses the fallback.
      savePara();
      jBStart.setEnabled(false);
      jBStop.setEnabled(true);
      jTAText.setText("");
      jTFStatus.setText("");
      jTFStatus.setForeground(Color.BLACK);
      try {
          // Fallbacks are a 1000 ms timeout, a 1000 ms pause and 100 cycles, each also written
          // back into its field.
          timeOut = Long.parseLong(jTFTimeOut.getText());
      } catch (NumberFormatException ex) {
    	  timeOut = 1000;
          jTFTimeOut.setText("1000");
      }
      try {
          pause = Long.parseLong(jTFPause.getText());
      } catch (NumberFormatException ex) {
    	  pause = 1000;
          jTFPause.setText("1000");
      }
      try {
          maxCount = Integer.parseInt(jTFCount.getText());
      } catch (NumberFormatException ex) {
    	  maxCount = 100;
          jTFCount.setText("100");
      }
      IPortControl port = selectPort.getSelected();
      device = getDevice();
      // The serial settings are fixed at 9600 baud, 8 data bits and parity 0 on whichever port is
      // selected.
      device.setPort(port);
      device.setBaud(9600);
      device.setParity(0);
      device.setBit(8);
      powerLineJob = new PowerLineJob(this,device,timeOut,pause,maxCount);
      powerLineJob.start();
  }

  public EABoxDevice getDevice() {
      // The device is looked up once and cached. The loop does not break, so the last matching
      // device in the list wins. If none exists, one is created on the first known address or on a
      // newly created address.
      if (device == null) {
          // device type 6 is the EA box
          for (BasicDevice d:BasicDevice.list()) {
              if (d.getDeviceType() == 6) {
                  device = (EABoxDevice)d;
              }
          }
          if (device == null) {
              Address address = null;
              if (Address.list().size() > 0) {
                  address = Address.list().get(0);
              }
              else {
                  address = PEAddress.createNew("PowerLine");
              }
              device = (EABoxDevice)address.createDevice(
                  BasicDeviceType.getDefault().get(
                     6,0),null,
                         "EABox-Powerline");
          }
      }
      return device;
  }

  public void jBStop_actionPerformed(ActionEvent e) {
      jBStart.setEnabled(true);
      jBStop.setEnabled(false);
      // The buttons are set here and set again by jobStoped when stopIt finishes.
      if (powerLineJob != null) powerLineJob.stopIt();
  }
  public void jobStoped() {
      jBStart.setEnabled(true);
      jBStop.setEnabled(false);
  }
  
  public void write(Object source, String s) {
      // Text from port readers goes to the debug output instead of the log area.
      if (! (source instanceof IPortReader)) {
          try {
              jTAText.getDocument().insertString(jTAText.getDocument()
                      .getLength(), s, null);
              // Once the log passes 10000 characters, the first 500 are dropped repeatedly until
              // it fits, e.g. 10700 characters become 10200 and then 9700.
              while (jTAText.getText().length() > 10000) {
                  jTAText.setText(jTAText.getText().substring(500));
              }
          } catch (BadLocationException ex) {
              ex.printStackTrace();
          }
          // A separate thread moves the caret to the end of the log after 500 ms.
          Thread t = new Thread() {
              @Override
              public void run() {
                  try {
                      sleep(500);
                      jTAText.setCaretPosition(jTAText.getDocument()
                              .getLength());
                  } catch (InterruptedException e) {
                  }
              }
          };
          t.setPriority(Thread.MAX_PRIORITY);
          t.start();
      }
      else Debug.pe(""+source+" "+s);
  }
  
  public void writeStatus(int currentCount, int failedCount){
	  // The success rate is truncated to whole percent: 3 failures in 7 cycles give 42.857, times
	  // 10 is 428, integer division by 10 gives 42, so 58.0 is shown. With zero cycles and zero
	  // failures the quotient is NaN, the cast yields 0, and 100 is shown.
	  double p = ((double)failedCount / (double) currentCount)*100D;
	  p = 100-(int)(p*10)/10;
	  if(p<0)p =0;

	  // Below maxCount the running form is shown; at maxCount the text turns green when nothing
	  // failed and red otherwise.
	  if(currentCount<maxCount){
		  jTFStatus.setText(""+currentCount+"/"+maxCount+"   Fehler: "+failedCount+" ["+p+"% ok]");
	  }else{
		  if(failedCount==0){
			  jTFStatus.setForeground(Color.green);
			  jTFStatus.setText("FERTIG: "+currentCount+"/"+maxCount+"   Fehler: "+failedCount+" ["+p+"% ok]");
		  }else{
			  jTFStatus.setForeground(Color.RED);
			  jTFStatus.setText("FEHLER: "+currentCount+"/"+maxCount+"   Fehler: "+failedCount+" ["+p+"% ok]");
		  }
	  }
	  
  }

  public void readPara() throws Exception {
      String fName = "initpowerline.txt";
      // The file is looked up relative to the working directory; lines of one character or fewer
      // and lines starting with # are skipped.
      if (new File(fName).exists()) {
          String line = null;
          BufferedReader f = new BufferedReader(new FileReader(fName));
          while ( (line = f.readLine()) != null) {
              line = line.trim();
              if (line.length()>1 && ! line.startsWith("#")) {
                  initPara(line);
              }
          }
      }
  }

    public void initPara(String line) {
        // Splits on '=' and compares keys without regard to case; unknown keys are ignored. A line
        // without '=' makes the second nextToken throw, and a bad number throws from the parse.
        // Either case ends readPara and leaves the rest of the file unread.
        StringTokenizer s = new StringTokenizer(line,"=");
        String name = s.nextToken().trim();
        String value = s.nextToken().trim();
        if (name.equalsIgnoreCase("TimeOut"))      timeOut = Long.parseLong(value);
        else
        if (name.equalsIgnoreCase("Pause"))        pause = Long.parseLong(value);
        else
        if (name.equalsIgnoreCase("Count"))        maxCount = Integer.parseInt(value);
        else
        if (name.equalsIgnoreCase("Port"))         portIndex = Integer.parseInt(value);
    }

    public void savePara() {
        try {
            // Writes the four keys in the key=value form that initPara reads back, each line
            // ending in CR LF; the port is stored as the selector index.
            OutputStreamWriter f = Toolbox.getFileWriter("initpowerline.txt");
            f.write("Count="+jTFCount.getText()+"\r\n");
            f.write("TimeOut="+jTFTimeOut.getText()+"\r\n");
            f.write("Pause="+jTFPause.getText()+"\r\n");
            f.write("Port="+selectPort.getSelectedIndex()+"\r\n");
            f.close();
        }
        catch (IOException ex) { ex.printStackTrace(); }
    }
}

//class to start
class PowerLinePanel_jBStart_actionAdapter
    implements java.awt.event.ActionListener {
    PowerLinePanel powerLinePanel;

    PowerLinePanel_jBStart_actionAdapter(PowerLinePanel powerLinePanel) {
        this.powerLinePanel = powerLinePanel;
    }

    /**
     * Forwards each Start click to the panel's handler.
     */
    public void actionPerformed(ActionEvent e) {
        powerLinePanel.jBStart_actionPerformed(e);
    }
}

//class to stop
class PowerLinePanel_jBStop_actionAdapter
        implements java.awt.event.ActionListener {
    PowerLinePanel powerLinePanel;

    PowerLinePanel_jBStop_actionAdapter(PowerLinePanel powerLinePanel) {
        this.powerLinePanel = powerLinePanel;
    }

    /**
     * Forwards each Stop click to the panel's handler.
     */
    public void actionPerformed(ActionEvent e) {
        powerLinePanel.jBStop_actionPerformed(e);
    }
}
