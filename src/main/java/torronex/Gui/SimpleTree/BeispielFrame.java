/*
 * Demonstrates a SimpleTree panel in a window. A vertical split pane holds the tree on top and a
 * blue strip with Reload and Close buttons below. The frame registers itself as the tree's
 * listener and only logs the callbacks it receives. Reload asks the panel to reload its tree and
 * Close asks it to close the tree. The buttons are wired through two small adapter classes.
 */
package torronex.Gui.SimpleTree;

import torronex.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class BeispielFrame extends JFrame implements SimpleTreeListener {

  private static final long serialVersionUID = 1535984020619562636L;

  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.SimpleTree.Res");
 
  /**
   * Holds the frame opened by openMainFrame; each call replaces it.
   */
  static Frame mainFrame = null;

  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout1 = new BorderLayout();
  SimpleTreePanel treePanel = new SimpleTreePanel();
  JPanel jPanel1 = new JPanel();
  JButton jBReload = new JButton();
  JButton jBClose = new JButton();

  /**
   * Constructor
   */
  public BeispielFrame() {
    try {
      // init must run before jbInit. init swaps treePanel for an AddressTreePanel, and jbInit then
      // adds whatever treePanel holds to the split pane.
      init();
      jbInit();
    } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * Main Einsprungspunkt des Programms.
   * @param args String[]
   */
  public static void main(String[] args) {
    openMainFrame();
  }
  
  protected static void openMainFrame(){
    try {
      // The look and feel is set before the frame is built, so its components pick it up.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      mainFrame = new BeispielFrame();
      mainFrame.setTitle("SimpleTree");
      mainFrame.pack();
      // Calling setBounds after pack replaces the packed size with 450 by 600 at position 100, 50.
      mainFrame.setBounds(100,50,450,600);
      mainFrame.setVisible(true);
    }catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Layout Methode
   * @throws Exception
   */
  private void jbInit() throws Exception {
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane1.setDividerSize(5);
    jSplitPane1.setLastDividerLocation(350);
    getContentPane().setLayout(borderLayout1);
    jBReload.setText("Reload");
    jBReload.addActionListener(new Frame_jBReload_actionAdapter(this));
    jBClose.setText("Close");
    jBClose.addActionListener(new BeispielFrame_jBClose_actionAdapter(this));
    jPanel1.setBackground(Color.blue);
    getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);
    jSplitPane1.add(jPanel1, JSplitPane.BOTTOM);
    jPanel1.add(jBReload, null);
    jPanel1.add(jBClose, null);
    jSplitPane1.add(treePanel, JSplitPane.TOP);
    // The divider is set to 350 pixels only after both halves have been added.
    jSplitPane1.setDividerLocation(350);
  }

  
  /**
   * Erzeugt das Baum-Panel und meldet den Frame als Listener an
   */
  void init(){

    // AddressTreePanel is assigned to a SimpleTreePanel field, so it is a subtype. Registering
    // this frame routes its value-change, double-click and right-click callbacks here.
    treePanel = new AddressTreePanel("Messorte");
    treePanel.addListener(this);
  }


  public void simpleTreeValueChanged(Object source){
    Debug.println("simpleTreeValueChanged: " + source);
  }
  public void simpleTreeDoubleClick(MouseEvent e,Object source){
    Debug.println("simpleTreeDoubleClick: "+source);
  }
  public void simpleTreeRightMouse(MouseEvent e,Object source){
    Debug.println("simpleTreeRightMouse: "+source);
  }

  void jBReload_actionPerformed(ActionEvent e) {
    test();
  }

  public void test(){
    try{
      // Any exception from reloading is printed and is not passed back to the button handler.
      treePanel.reloadTree();
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  void jBClose_actionPerformed(ActionEvent e) {
    treePanel.closeTree();
  }

}

/**
 * Forwards Reload clicks to the frame's package-private handler.
 */
class Frame_jBReload_actionAdapter implements java.awt.event.ActionListener {
  private BeispielFrame adaptee;

  Frame_jBReload_actionAdapter(BeispielFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBReload_actionPerformed(e);
  }
}

/**
 * Forwards Close clicks to the frame's package-private handler.
 */
class BeispielFrame_jBClose_actionAdapter implements java.awt.event.ActionListener {
  private BeispielFrame adaptee;

  BeispielFrame_jBClose_actionAdapter(BeispielFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBClose_actionPerformed(e);
  }
}
