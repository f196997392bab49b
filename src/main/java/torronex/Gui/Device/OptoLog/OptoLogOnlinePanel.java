/*
 * Two buttons open a new OptoLogOnlineFrame for the device, one in normal and one in demo mode.
 * showOnline disables both buttons, links the frame back to this panel and shows it. The frame
 * calls onlineReady when it is closed; onlineReady drops the frame reference and enables the
 * buttons again.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.OptoLog.Online.OptoLogOnlineFrame;
import torronex.Gui.MainFrame;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
 * "Online" tab of an OptoLog: opens the online view of the current period (from the device, or
 * made up in demo mode); the view calls onlineReady when it is closed.
 */
public class OptoLogOnlinePanel extends DeviceSubPanel {

  private static final long serialVersionUID = 1L;

  OptoLogDevice device = null;
  JButton jBOnline = new JButton();
  JButton jBDemo = new JButton();
  /**
   * The open view, or null when none is open.
   */
  OptoLogOnlineFrame onlineFrame = null;

  public OptoLogOnlinePanel(MainFrame frame, BasicMainPanel panel, OptoLogDevice device) {
    super(frame, panel, device);
    this.device = device;
  }

  public String getPanelName() {
    return "Online";
  }

  public void initComponents() {
    this.setLayout(new FlowLayout(FlowLayout.LEFT));
    jBOnline.setText("Online-Anzeige");
    jBOnline.addActionListener(new OptoLogOnlinePanel_jBOnline_actionAdapter(this));
    jBDemo.setText("Demo");
    jBDemo.addActionListener(new OptoLogOnlinePanel_jBDemo_actionAdapter(this));
    this.add(jBOnline);
    this.add(jBDemo);
  }

  public void jBOnline_actionPerformed(ActionEvent e) {
    showOnline(false);
  }

  public void jBDemo_actionPerformed(ActionEvent e) {
    showOnline(true);
  }

  /** The view is modal: this returns when it has been closed. */
  void showOnline(boolean demo) {
    setInActive();
    // A new frame is built on every click; setOptoLogOnlinePanel must come before setVisible,
    // since the modal setVisible returns only after closing and the frame needs the panel to call
    // onlineReady.
    onlineFrame = new OptoLogOnlineFrame(frame, device);
    onlineFrame.setOptoLogOnlinePanel(this);
    if (demo) {
      // Demo mode is switched on before the frame is shown.
      onlineFrame.setInDemoMode();
    }
    onlineFrame.setTitle("Online " + device.getName());
    onlineFrame.setBounds(100, 50, 750, 600);
    onlineFrame.setVisible(true);
  }

  /** The online view has been closed. */
  public void onlineReady() {
    // The next click builds a fresh frame; the closed one is no longer held here.
    onlineFrame = null;
    setActive();
  }

  public void setActive() {
    jBOnline.setEnabled(true);
    jBDemo.setEnabled(true);
  }

  public void setInActive() {
    jBOnline.setEnabled(false);
    jBDemo.setEnabled(false);
  }
}

/**
 * Forwards clicks of the online button to jBOnline_actionPerformed.
 */
class OptoLogOnlinePanel_jBOnline_actionAdapter implements java.awt.event.ActionListener {
  OptoLogOnlinePanel adaptee;

  OptoLogOnlinePanel_jBOnline_actionAdapter(OptoLogOnlinePanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOnline_actionPerformed(e);
  }
}

/**
 * Forwards clicks of the demo button to jBDemo_actionPerformed.
 */
class OptoLogOnlinePanel_jBDemo_actionAdapter implements java.awt.event.ActionListener {
  OptoLogOnlinePanel adaptee;

  OptoLogOnlinePanel_jBDemo_actionAdapter(OptoLogOnlinePanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDemo_actionPerformed(e);
  }
}
