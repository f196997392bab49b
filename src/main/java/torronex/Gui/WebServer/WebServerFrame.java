/*
 * Swing window where the user picks a version folder and a customer subfolder, enters a target IP
 * and starts a WriteUpdate thread that builds and sends the web images. The constructor fills host
 * with the local address prefix, lays out the controls, disables Write and loads the version list.
 * Choosing a version reloads the customer list, and versionPath and kundePath hold the choices
 * passed to the worker. The frame is the worker's WriteListener, so progress and status text come
 * back through write, which re-enables the controls when a run finishes or fails.
 */
package torronex.Gui.WebServer;

import torronex.Device.Common.BitTool;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.File;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class WebServerFrame extends JFrame implements WriteListener {
  static final String PATH = "N:\\Software\\";
  static final String PART = "WebServer";
  private JLabel jLMac_2;
  private JLabel jLMac_1;
  private JProgressBar progressBar;
  private JComboBox comboBox_Kunde;
  private JComboBox comboBox_Version;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPMain = new JPanel();
  JLabel jLIP = new JLabel();
  JTextField jTFIP = new JTextField();
  JButton jBWrite = new JButton();
  JButton jBCancel = new JButton();
  JLabel jLText = new JLabel();
  /**
   * Overwritten in the constructor with the local address prefix, and shown in the IP field on its
   * first focus.
   */
  String host = "192.168.0.123";
  WriteUpdate w;
  String versionPath = "";
  String kundePath = "";
  String defaultPath = "";
  public WebServerFrame() {
    try {
      try {
        host = "";
        // Joins every byte except the last, each passed through BitTool.uInt and followed by a
        // dot, so a four-byte address leaves three parts and a trailing dot for the user to
        // complete. On UnknownHostException, host stays empty.
        byte[] b = Toolbox.getHost().getAddress();
        for(int i = 0; i < b.length - 1; i++)host += BitTool.uInt(b[i]) + ".";
      }
      catch(UnknownHostException ex) {
        ex.printStackTrace();
      }
      this.setTitle("WebServer - Update");
      jbInit();
      init();
      initVersion();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The panel uses a null layout, so every component is placed by its own bounds; moving one
   * control means editing its rectangle by hand.
   */
  private void jbInit() throws Exception  {
    this.getContentPane().setLayout(borderLayout1);
    jPMain.setLayout(null);
    jLIP.setText("IP:");
    jLIP.setBounds(new Rectangle(37, 103, 262, 22));
    jBWrite.setBounds(new Rectangle(35, 165, 141, 28));
    jBWrite.setText("Schreiben");
    jBWrite.addActionListener(new torronex.Gui.WebServer.WebServerFrame_jBWrite_actionAdapter(this));
    jBCancel.setBounds(new Rectangle(210, 165, 141, 28));
    jBCancel.setText("Ende");
    jBCancel.addActionListener(new torronex.Gui.WebServer.WebServerFrame_jBCancel_actionAdapter(this));
    jLText.setBorder(BorderFactory.createEtchedBorder());
    jLText.setBounds(new Rectangle(37, 239, 413, 27));
    jTFIP.addFocusListener(new torronex.Gui.WebServer.WebServerFrame_jTFIP_focusAdapter(this));
    jTFIP.setBounds(new Rectangle(37, 126, 141, 25));
    this.getContentPane().add(jPMain, BorderLayout.CENTER);
    jPMain.add(jLIP);
    jPMain.add(jBWrite);
    jPMain.add(jTFIP);
    jPMain.add(jBCancel);
    jPMain.add(jLText);
    
    progressBar = new JProgressBar();
    progressBar.setBounds(37, 272, 413, 8);
    jPMain.add(progressBar);
    
    jLMac_1 = new JLabel();
    jLMac_1.setText("Version:");
    jLMac_1.setBounds(35, 40, 141, 18);
    jPMain.add(jLMac_1);
    
    jLMac_2 = new JLabel();
    jLMac_2.setText("Kunde:");
    jLMac_2.setBounds(210, 40, 141, 18);
    jPMain.add(jLMac_2);
    
    comboBox_Version = new JComboBox();
    comboBox_Version.addActionListener(new ComboBox_VersionActionListener());
    comboBox_Version.setBounds(35, 60, 141, 25);
    jPMain.add(comboBox_Version);
    
    comboBox_Kunde = new JComboBox();
    comboBox_Kunde.addActionListener(new ComboBox_KundeActionListener());
    comboBox_Kunde.setBounds(210, 60, 141, 25);
    jPMain.add(comboBox_Kunde);
  }
  
  /**
   * Write stays disabled until the IP field first gains focus, which replaces the placeholder with
   * the local prefix.
   */
  public void init() {
    jTFIP.setText("192.168.0.XXX");
    jBWrite.setEnabled(false);
  }
  
  public void initVersion() {
    defaultPath = PATH;
    File file = null;
    file = new File(defaultPath);
    if(!file.exists()) {
      String path = "";
      while(path.length() == 0)path = Toolbox.selectDir(this, "C:");
      if(path.length() > 0) {
        // Clearing defaultPath makes defaultPath plus the selected item equal the chosen full
        // path, both here and in the version listener.
        defaultPath = "";
        versionPath = path;
        comboBox_Version.addItem(path);
      }
      else write(null, "Bitte Verzeichnis auswählen");
    }
    else {
      FileList list = new FileList();
      // Only subfolders whose path contains PART become version entries. The name is appended
      // without a separator because PATH already ends in a backslash.
      for(File f : list.getDirs(defaultPath, PART)) {
        comboBox_Version.addItem(f.getName());
      }
      versionPath = defaultPath + comboBox_Version.getSelectedItem().toString();
    }
  }
  
  /**
   * Rebuilds the customer list from every subfolder of the current version folder. Clearing it
   * first matters because the version listener calls this on each selection. kundePath is set
   * afterwards from the selected entry, with a backslash separator.
   */
  public void initKunde() {
    comboBox_Kunde.removeAllItems();
    String path = versionPath;
    FileList list = new FileList();
    for(File f : list.getDirs(path)) {
      comboBox_Kunde.addItem(f.getName());
    }
    kundePath = versionPath + "\\" + comboBox_Kunde.getSelectedItem().toString();
  }
  
  public static void main(String[] args) {
    WebServerFrame frame = new WebServerFrame();
    frame.pack();
    frame.setSize(400, 400);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width)frameSize.width = screenSize.width;
    // Centers the window; its size is clamped to the screen first, so the offsets never go
    // negative.
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);
  }

  /**
   * Accepts the IP only if it splits into exactly four dot-separated parts and each part parses as
   * an integer; otherwise it shows the message and starts nothing. While the worker runs, Cancel
   * is relabeled and Write is disabled until write sees READY or an ERROR text.
   */
  public void jBWrite_actionPerformed(ActionEvent e) {
    StringTokenizer t = new StringTokenizer(jTFIP.getText(), ".");
    if(t.countTokens() != 4) {
      write(null, "ungültige IP!");
      return;
    }
    while(t.hasMoreTokens()) {
      try {
        new Integer(t.nextToken());
      }
      catch(NumberFormatException e1) {
        write(null, "ungültige IP!");
        return;
      }
    }
    jBCancel.setText("Abbrechen");
    w = new WriteUpdate(this, versionPath, kundePath, jTFIP.getText());
    w.start();
    jBWrite.setEnabled(false);
  }

  /**
   * Stops the worker if one was ever started, then closes the window.
   */
  public void jBCancel_actionPerformed(ActionEvent e) {
    if(w != null)w.stop();
    this.dispose();
  }
  
  /**
   * The worker calls this with itself as the source. "init" sets the bar maximum from getAnzSteps,
   * "step" moves the bar to getStep, and any other text goes to the status label. The source is
   * used only for the two progress messages, so the frame's own calls with a null source work for
   * plain text. READY, or a text starting with ERROR, ends the run: Write is re-enabled, Cancel
   * reads Ende again and the bar resets to 0.
   */
  public void write(Object source, String text) {
    WriteUpdate w = (WriteUpdate)source;
    if(text.equals("init")) {
      progressBar.setMaximum(w.getAnzSteps());
    }
    else if(text.equals("step")) {
      progressBar.setValue(w.getStep());
    }
    else {
      jLText.setText(text);
      if(text.equals(WriteUpdate.READY) || text.startsWith(WriteUpdate.ERROR)) {
        jBWrite.setEnabled(true);
        jBCancel.setText("Ende");
        progressBar.setValue(0);
      }
    }
  };
  
  boolean firstTime = true;
  /**
   * Acts only on the first focus: it fills in the host prefix and enables Write, which init had
   * disabled.
   */
  public void jTFIP_focusGained(FocusEvent e) {
    if(firstTime) {
      jTFIP.setText(host);
      firstTime = false;
      jBWrite.setEnabled(true);
    }
  }
  
  /**
   * Recomputes versionPath from the root and the chosen folder, then reloads the customers so that
   * kundePath follows the new version.
   */
  private class ComboBox_VersionActionListener implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      versionPath = defaultPath + comboBox_Version.getSelectedItem().toString();
      initKunde();
    }
  }
  
  boolean first = true;
  /**
   * The count check skips events fired while initKunde empties the box, when there is no selected
   * item to read.
   */
  private class ComboBox_KundeActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (comboBox_Kunde.getItemCount() > 0)kundePath = versionPath + "\\" + comboBox_Kunde.getSelectedItem().toString(); 
    }
  }
}

/**
 * This adapter and the two below only forward the button and focus events to the frame's handler
 * methods.
 */
class WebServerFrame_jBWrite_actionAdapter implements java.awt.event.ActionListener {
  private WebServerFrame adaptee;

  WebServerFrame_jBWrite_actionAdapter(WebServerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBWrite_actionPerformed(e);
  }
}

class WebServerFrame_jBCancel_actionAdapter implements java.awt.event.ActionListener {
  private WebServerFrame adaptee;

  WebServerFrame_jBCancel_actionAdapter(WebServerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBCancel_actionPerformed(e);
  }
}

class WebServerFrame_jTFIP_focusAdapter extends java.awt.event.FocusAdapter {
  private WebServerFrame adaptee;

  WebServerFrame_jTFIP_focusAdapter(WebServerFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void focusGained(FocusEvent e) {
    adaptee.jTFIP_focusGained(e);
  }
}
