/*
 * Builds a JTable from MeterObjects, eight for each EA-Box that is active when init runs, each
 * wired to the CampingPanel as frame source, listener and error listener. Button cells are drawn
 * by returning the JButton itself from the renderer. A rendered button gets no mouse events, so a
 * click on such a cell is turned into doClick. readAll reads the boxes on a background thread, one
 * WorkReadAll per device waited for in turn, then calls campingPanel.ready.
 */
package torronex.Gui.Device.EABox.Camping;

import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox.EABoxDevice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table of all meters of the active EA-Boxes (8 per box) with their state, count and the buttons
 * to switch, reset and read them. readAll reads the boxes one after the other.
 */
public class MeterPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable1 = new JTable();
  MeterTableModel model = null;
  JFrame frame = null;
  CampingPanel campingPanel = null;
  ArrayList<MeterObject> meterObjects = new ArrayList<MeterObject>();
  /**
   * The boxes found by init, in list order; readAll walks this list.
   */
  ArrayList<EABoxDevice> devices = new ArrayList<EABoxDevice>();
  Thread readThread = null;

  public MeterPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only this constructor runs init, which needs campingPanel; after the no-argument constructor
   * the model stays null.
   */
  public MeterPanel(JFrame frame, CampingPanel campingPanel) {
    this.frame = frame;
    this.campingPanel = campingPanel;
    try {
      jbInit();
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jTable1.setRowHeight(24);
    // Used for columns whose class is JButton; the cell value itself must be a Component.
    jTable1.setDefaultRenderer(JButton.class, new TableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int column) {
        return (Component) value;
      }
    });
    jTable1.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        table_mouseClicked(e);
      }
    });
    jScrollPane1.getViewport().add(jTable1);
    this.add(jScrollPane1, BorderLayout.CENTER);
  }

  /**
   * One MeterObject per meter of every active EA-Box.
   */
  public void init() {
    // Appends without clearing, so a second init call would list every device and meter twice.
    for (BasicDevice d : BasicDevice.list()) {
      if (d instanceof EABoxDevice && d.isActive()) {
        EABoxDevice device = (EABoxDevice) d;
        devices.add(device);
        // Meters are numbered 1 to 8 within each box.
        for (int i = 1; i <= 8; i++) {
          MeterObject m = new MeterObject(device, i, null);
          m.setFrame(campingPanel.getFrame());
          m.setListener(campingPanel);
          m.setErrorListener(campingPanel);
          meterObjects.add(m);
        }
      }
    }
    model = new MeterTableModel(meterObjects);
    jTable1.setModel(model);
  }

  /**
   * A click on a button cell presses that button.
   */
  public void table_mouseClicked(MouseEvent e) {
    int row = jTable1.rowAtPoint(e.getPoint());
    int column = jTable1.columnAtPoint(e.getPoint());
    if (row >= 0 && column >= 0) {
      Object o = jTable1.getValueAt(row, column);
      // Only columns after the second are pressed, even if an earlier column held a button.
      if (o instanceof JButton && column > 1) {
        ((JButton) o).doClick();
      }
    }
  }

  public ArrayList<MeterObject> meterObjects() {
    return meterObjects;
  }

  public MeterTableModel getModel() {
    return model;
  }

  /**
   * Reads counts and relays of all boxes, one box after the other, then tells the panel.
   */
  public void readAll() {
    // A read still running makes the call do nothing, so two reads of the same boxes never
    // overlap.
    if (readThread != null && readThread.isAlive()) {
      return;
    }
    readThread = new Thread("CampingReadAll") {
      public void run() {
        for (EABoxDevice device : devices) {
          WorkReadAll w = new WorkReadAll(device, campingPanel, campingPanel);
          w.start();
          try {
            // Joining makes the boxes be read strictly one after another; an interrupt only moves
            // on to the next box.
            w.join();
          }
          catch (InterruptedException e) {
          }
          // The finished worker is removed from the device's change listeners, so it no longer
          // hears that device.
          device.removeChangeListener(w);
        }
        // ready is called once after all boxes, even when there are none.
        if (campingPanel != null) {
          campingPanel.ready();
        }
      }
    };
    readThread.start();
  }
}
