/*
 * A window holding one CampingPanel. The window's close button does not close it; the panel's end
 * handler decides what happens. dispose writes the current bounds to DefaultOption before
 * releasing the window.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.DefaultOption;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Frame of the camping view (Main CAMPING): the meters of all EA-Boxes. Its bounds are kept in
 * DefaultOption (CF_X, CF_Y, CF_W, CF_H) when it is closed.
 */
public class CampingFrame extends JFrame {

  private static final long serialVersionUID = 1L;
  JFrame mainFrame = null;
  CampingPanel campingPanel = null;

  public CampingFrame(JFrame mainFrame) {
    this.mainFrame = mainFrame;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    setTitle("Camping");
    // Closing is left to this_windowClosing, which hands it to campingPanel.jBEnd_actionPerformed.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    campingPanel = new CampingPanel(mainFrame, this);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(campingPanel, BorderLayout.CENTER);
    addWindowListener(new CampingFrame_this_windowAdapter(this));
  }

  public CampingPanel getCampingPanel() {
    return campingPanel;
  }

  /**
   * Stores position and size for the next start.
   */
  public void saveBounds() {
    DefaultOption d = DefaultOption.getDefault();
    Rectangle r = getBounds();
    d.setValue(DefaultOption.CF_X, Integer.valueOf(r.x));
    d.setValue(DefaultOption.CF_Y, Integer.valueOf(r.y));
    d.setValue(DefaultOption.CF_W, Integer.valueOf(r.width));
    d.setValue(DefaultOption.CF_H, Integer.valueOf(r.height));
    d.write();
  }

  public void dispose() {
    // Bounds are stored only while the window is displayable, so a dispose call after the window
    // has been released writes nothing.
    if (isDisplayable()) {
      saveBounds();
    }
    super.dispose();
  }

  public void this_windowClosing(WindowEvent e) {
    // The handler is called without an event.
    campingPanel.jBEnd_actionPerformed(null);
  }
}

class CampingFrame_this_windowAdapter extends WindowAdapter {
  private CampingFrame adaptee;

  CampingFrame_this_windowAdapter(CampingFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
