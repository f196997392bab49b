/*
 * Swing panel of eight OnOffRowPanel rows, labelled "Nr. 1" to "Nr. 8", exchanged with callers as
 * a boolean array. The constructor calls init, which fills list in row order and sets the labels,
 * and then calls jbInit, which places the rows. setFlags and getFlags map array index i to the
 * i-th entry of list.
 */
package torronex.Gui.Device.OptoLog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OnOffPanel extends JPanel{
  

    TitledBorder titledBorder1 = new TitledBorder("");
    OnOffRowPanel onOffRowPanel1 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel2 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel3 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel4 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel5 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel6 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel7 = new OnOffRowPanel();
    OnOffRowPanel onOffRowPanel8 = new OnOffRowPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    /**
     * Holds the rows in order 1 to 8; setFlags and getFlags rely on this order. init is public,
     * and a second call appends the same rows again, giving 16 entries.
     */
    ArrayList<OnOffRowPanel> list = new ArrayList<OnOffRowPanel>();
    
    public OnOffPanel() {
        try {
            
            init();
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The array needs at least list.size() elements, or an ArrayIndexOutOfBoundsException is
     * thrown. Any extra elements are ignored.
     */
    public void setFlags(boolean[] b) {
        int i=0;
        for(OnOffRowPanel p: list) {
            p.setOn(b[i]);
            i++;
        }
    }
    
    public void init() {
        list.add(onOffRowPanel1);
        list.add(onOffRowPanel2);
        list.add(onOffRowPanel3);
        list.add(onOffRowPanel4);
        list.add(onOffRowPanel5);
        list.add(onOffRowPanel6);
        list.add(onOffRowPanel7);
        list.add(onOffRowPanel8);
        int i=0;
        for(OnOffRowPanel p: list) {
            i++;
            p.setLable("Nr. "+i); 
        }
    }
    
    /**
     * Returns a new array of list.size() elements, 8 after a single init.
     */
    public boolean[] getFlags() {
        boolean[] b = new boolean[list.size()];
        int i=0;
        for(OnOffRowPanel p: list) {
            b[i] = p.isOn();
            i++;
        }
        return b;
    }

     
     /**
      * The rows are added in an unordered sequence, but gridy 0 to 7 fixes their vertical
      * positions. The ipady of -10 shrinks each row below its preferred height.
      */
     private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setBorder(null);
        this.add(onOffRowPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 8, 0, 1), 0, -10));
        this.add(onOffRowPanel8, new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 8, 9, 1), 0, -10));
        this.add(onOffRowPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 8, 0, 1), 0, -10));
        this.add(onOffRowPanel3, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 8, 0, 1), 0, -10));
        this.add(onOffRowPanel4, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 8, 0, 1), 0, -10));
        this.add(onOffRowPanel5, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(13, 8, 0, 1), 0, -10));
        this.add(onOffRowPanel6, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 8, 0, 1), 0, -10));
        this.add(onOffRowPanel7, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(14, 8, 0, 1), 0, -10));
     }
     
     
    }
