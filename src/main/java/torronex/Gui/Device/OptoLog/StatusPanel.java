/*
 * Shows eight StatusRowPanel rows, labelled "Nr. 1" to "Nr. 8" and stacked in one GridBagLayout
 * column, and lets callers switch each row on or off through setFlags. The constructor runs init
 * before jbInit: init fills list in numeric order and sets the labels, and jbInit places the rows.
 * The order of list is the mapping between flag positions and rows.
 */
package torronex.Gui.Device.OptoLog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

public class StatusPanel extends JPanel
{

    private static final long serialVersionUID = 2775736538083395874L;

    StatusRowPanel statusRowPanel1 = new StatusRowPanel();
    StatusRowPanel statusRowPanel2 = new StatusRowPanel();
    StatusRowPanel statusRowPanel3 = new StatusRowPanel();
    StatusRowPanel statusRowPanel4 = new StatusRowPanel();
    StatusRowPanel statusRowPanel5 = new StatusRowPanel();
    StatusRowPanel statusRowPanel6 = new StatusRowPanel();
    StatusRowPanel statusRowPanel7 = new StatusRowPanel();
    StatusRowPanel statusRowPanel8 = new StatusRowPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Rows in numeric order: index i here matches flag b[i] in setFlags and label Nr. i+1.
     */
    ArrayList<StatusRowPanel> list = new ArrayList<StatusRowPanel>();

    /**
     * Konstruktor
     */
    public StatusPanel(){
        // An exception from either step is printed, and the panel stays partly built instead of
        // the constructor failing.
        try{
            init();
            jbInit();
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Initialisierung
     */
    public void init(){
        list.add(statusRowPanel1);
        list.add(statusRowPanel2);
        list.add(statusRowPanel3);
        list.add(statusRowPanel4);
        list.add(statusRowPanel5);
        list.add(statusRowPanel6);
        list.add(statusRowPanel7);
        list.add(statusRowPanel8);
        int i = 0;
        for (StatusRowPanel p : list){
            // Incremented before use so labels start at 1; the first row gets "Nr. 1".
            i++;
            p.setLable("Nr. " + i);
        }
    }

    /**
     * Setzen der Schalterzustände (Flags)
     *
     * @param b
     */
    public void setFlags(boolean[] b){
        // b needs at least eight entries: b[0] drives row Nr. 1 and b[7] row Nr. 8, and entries
        // past the eighth are ignored. A shorter array throws ArrayIndexOutOfBoundsException after
        // the earlier rows were already set.
        int i = 0;
        for (StatusRowPanel p : list){
            p.setOn(b[i]);
            i++;
        }
    }

    /**
     * @throws Exception
     */
    private void jbInit() throws Exception
    {
        setLayout(gridBagLayout1);
        // Rows are added out of numeric order, but gridy 0 to 7 fixes the screen order as Nr. 1 to
        // Nr. 8, top to bottom. Each row has weight 1.0 and fills its cell, so spare space is
        // shared evenly.
        this.add(statusRowPanel4, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 5, 0, 15), 0, 0));
        this.add(statusRowPanel5, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 5, 0, 15), 0, 0));
        this.add(statusRowPanel6, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 5, 0, 15), 0, 0));
        this.add(statusRowPanel7, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(9, 5, 0, 15), 0, 0));
        // Only the last row gets a bottom inset (10), and the first row alone has a top inset of
        // 3, framing the stack.
        this.add(statusRowPanel8, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 5, 10, 15), 0, 0));
        this.add(statusRowPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3, 5, 0, 15), 0, 0));
        this.add(statusRowPanel3, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(9, 5, 0, 15), 0, 0));
        this.add(statusRowPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 5, 0, 15), 0, 0));
    }
}
