/*
 * Displays the progress of a service operation in a text area and closes when it is done. The
 * constructor writes the waiting message, then starts a StartJSonServiceThread or a
 * StopJSonServiceThread depending on the flag, passing this frame as both frame and WriteListener.
 * Output arrives through write, which appends text and scrolls to the end. A call to isReady
 * closes the window five seconds after FERTIG appears; the OK button closes it at once.
 */
package torronex.Gui.ServiceJSon;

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

public class JSonServiceFrame extends JFrame implements WriteListener{

  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JButton jBOK = new JButton();
  JTextArea jTAText = new JTextArea();
  /**
   * A missing bitte_warten key makes getString throw in the constructor; the exception is only
   * printed and no worker is started.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Service.Res");
  
  public JSonServiceFrame(boolean start) {
    try {
      jbInit();
      write(this,res.getString("bitte_warten")+"\n");
      if(start){
        StartJSonServiceThread s = new StartJSonServiceThread(this,this);
        s.start();
      }else{
        StopJSonServiceThread s = new StopJSonServiceThread(this,this);
        s.start();
      }
    }catch (Exception exception) {
      exception.printStackTrace();
    }

  }

  /**Component initialization*/
  private void jbInit() throws Exception  {
    // With a null layout, every component is placed by the absolute bounds set below.
    getContentPane().setLayout(null);
    jBOK.addActionListener(new ServiceFrame_jBOK_actionAdapter(this));
    jBOK.setBounds(new Rectangle(228, 262, 130, 29));
    jBOK.setText("OK");
    jScrollPane1.setBounds(new Rectangle(8, 10, 386, 235));
    jPanel1.setBounds(new Rectangle(0, 0, 10, 10));
    jScrollPane1.setViewportView(jTAText);
    getContentPane().add(jBOK, null);
    getContentPane().add(jScrollPane1, null);
    getContentPane().add(jPanel1, null);
  }

  /**Main method*/
  public static void main(String[] args) {
    new JSonServiceFrame(true);
  }


  public void jBOK_actionPerformed(ActionEvent e) {
    dispose();
  }

  public void isReady(){
    // Position 0 is excluded, but the waiting message always comes first. The sleep runs on the
    // caller's thread, which for the start worker is the worker itself.
    if(jTAText.getText().indexOf("FERTIG")>0){
      try {
        Thread.currentThread().sleep(5000);
      }catch (InterruptedException e) {
        e.printStackTrace();
      }
      dispose();
    }
  }
  
	public void write(Object source, String s) {
    try {
      // Appends at the current end of the document, so chunks written in order appear in order.
      jTAText.getDocument().insertString(jTAText.getDocument().getLength(), s, null);
    } 
    catch (BadLocationException ex) {
      ex.printStackTrace();
    }
    // refreshPanel runs now and once more about one second later, from a separate thread at
    // maximum priority.
    Thread t = new Thread(){
      public void run(){
        try {
          sleep(1000);
        }
        catch (InterruptedException e) {
        }
        refreshPanel();
      }
    };
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
    refreshPanel();
	}
	
  public void refreshPanel(){
    jScrollPane1.invalidate();
    jScrollPane1.getVerticalScrollBar().setValue(1000);
    Rectangle rect = jScrollPane1.getViewport().getViewRect();
    // Example: a view rect with y 0 and height 235 gives delta 235. With a text area 500 high, the
    // rect becomes y 265, height 500.
    int delta = rect.height-rect.y;
    rect.height = jTAText.getHeight();
    rect.y = rect.height-delta;
    try{
      jScrollPane1.scrollRectToVisible(rect);
      jTAText.scrollRectToVisible(rect);
    }catch(Exception e){
      e.printStackTrace();
      update(getGraphics());
      jTAText.update(jTAText.getGraphics());
    }
    jScrollPane1.validate();
  }

}

class ServiceFrame_jBOK_actionAdapter implements java.awt.event.ActionListener {
  private JSonServiceFrame adaptee;

  ServiceFrame_jBOK_actionAdapter(JSonServiceFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOK_actionPerformed(e);
  }
}
