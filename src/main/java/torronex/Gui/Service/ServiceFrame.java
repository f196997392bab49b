/*
 * A Swing window that shows progress text while a background thread starts or stops the service,
 * picked by the constructor flag. The frame is that thread's WriteListener. Each write appends
 * text to the text area and scrolls to the bottom, once at once and again a second later. When the
 * text holds "FERTIG", isReady waits five seconds on the calling thread and then disposes the
 * window. The OK button disposes it at once.
 */
package torronex.Gui.Service;

import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class ServiceFrame extends JFrame implements WriteListener {
  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton jBOK = new JButton();
  JTextArea jTAText = new JTextArea();
  /**
   * Loaded once for the class; it supplies the localized waiting message written by the
   * constructor.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Service.Res");

  public ServiceFrame(boolean start) {
    try {
      jbInit();
      // Written before the worker thread starts, so the waiting message is always the first text
      // in the area.
      write(this, res.getString("bitte_warten")+"\n");
      if (start) {
        StartServiceThread s = new StartServiceThread(this, this);
        s.start();
      }
      else {
        StopServiceThread s = new StopServiceThread(this, this);
        s.start();
      }
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // With a null layout, each component shows only where its setBounds places it.
    getContentPane().setLayout(null);
    jBOK.addActionListener(new ServiceFrame_jBOK_actionAdapter(this));
    jBOK.setBounds(new Rectangle(228, 262, 130, 29));
    jBOK.setText("OK");
    jScrollPane1.setBounds(new Rectangle(8, 10, 386, 235));
    jPanel1.setBounds(new Rectangle(0, 0, 10, 10));
    jScrollPane1.getViewport().add(jTAText);
    getContentPane().add(jBOK, null);
    getContentPane().add(jScrollPane1, null);
    getContentPane().add(jPanel1, null);
  }

  public static void main(String[] argv) {
    new ServiceFrame(true);
  }

  public void jBOK_actionPerformed(ActionEvent e) {
    dispose();
  }
  public void isReady() {
    // The test needs the marker after at least one character; the waiting message always comes
    // first, so "\nFERTIG" is found. The worker thread calls this, so the five-second sleep blocks
    // that thread, not the event thread.
    if (jTAText.getText().indexOf("FERTIG")>0) {
      try {
        Thread.currentThread().sleep(5000);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
      dispose();
    }
  }
  public void write(Object source, String s) {
    try {
      jTAText.getDocument().insertString(jTAText.getDocument().getLength(), s, null);
    }
    catch (BadLocationException ex) {
      ex.printStackTrace();
    }
    // Repeats the scroll one second later, once the text area may have grown to fit the new text.
    Thread t = new Thread() {
           public void run() {
             try{sleep(1000);} catch (InterruptedException e) {}
             refreshPanel();
           }
    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
    refreshPanel();
  }
  public void refreshPanel() {
    jScrollPane1.invalidate();
    // The scrollbar model clamps 1000 to its maximum, so this moves toward the end of a long text.
    jScrollPane1.getVerticalScrollBar().setValue(1000);
    Rectangle rect = jScrollPane1.getViewport().getViewRect();
    // delta is the view height minus its top, and the new rect keeps that distance from the text
    // height. Example: view y=100, height=235 gives delta=135; with a text height of 600,
    // rect.y=465 and rect.height=600.
    int delta = rect.height - rect.y;
    rect.height = jTAText.getHeight();
    rect.y = rect.height - delta;
    try{
      jScrollPane1.scrollRectToVisible(rect);
      jTAText.scrollRectToVisible(rect);
    }
    catch (Exception e) {
      e.printStackTrace();
      update(getGraphics());
      jTAText.update(jTAText.getGraphics());
    }
    jScrollPane1.validate();
  }
}

class ServiceFrame_jBOK_actionAdapter implements java.awt.event.ActionListener {
  private ServiceFrame adaptee;

  ServiceFrame_jBOK_actionAdapter(ServiceFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
