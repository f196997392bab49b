/*
 * Swing panel for viewing and editing one LoadPara: a name, a connect value, a priority, three
 * timing values and a choice among three radio buttons. The constructor that takes a LoadPara
 * builds the widgets in jbInit, registers the panel as a change listener on the load's device, and
 * then calls init, which copies the model into the widgets and snapshots the original values. When
 * editing is done, getLoadPara writes the widget contents back into the same LoadPara object.
 * hasChanged calls getLoadPara and compares the result with the snapshot. Focus loss on the
 * connect-value field already writes into the model, before getLoadPara runs.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.OptoLog.LoadPara;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Tools.DataChangeListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class LoadParaPanel extends JPanel implements DataChangeListener {
  
    /**
     * The model being edited; getLoadPara and the connect-value focus handler mutate this object
     * in place rather than a copy.
     */
    LoadPara loadPara = null;
    TitledBorder titledBorder1 = new TitledBorder("");
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JLabel jLabel1 = new JLabel();
    MyTextField jTFName = new MyTextField();
    JLabel jLabel2 = new JLabel();
    MyTextField jTFConnectValue = new MyTextField();
    JLabel jLUnit = new JLabel();
    JLabel jLImpuls = new JLabel();
    JLabel jLabel4 = new JLabel();
    RTIntField jTFPriority = new RTIntField(0,99);
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    RTIntField jTFMinTurnOnTime = new RTIntField();
    JLabel jLabel7 = new JLabel();
    JLabel jLabel8 = new JLabel();
    RTIntField jTFMaxTurnOffTime = new RTIntField();
    JLabel jLabel9 = new JLabel();
    JLabel jLabel10 = new JLabel();
    RTIntField jTFMinTurnOffTime = new RTIntField();
    JLabel jLabel11 = new JLabel();
    JLabel jLabel12 = new JLabel();
    JRadioButton jRBType0 = new JRadioButton();
    JRadioButton jRBType1 = new JRadioButton();
    JRadioButton jRBType2 = new JRadioButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * The old* fields are the snapshot taken by init; hasChanged compares the current model
     * against them.
     */
    String oldName=null;
    int oldConnectUnitValue = 0;
    int oldConnectValue = 0;
    int oldPriority = 0;
    int oldMinTurnOnTime = 0;
    int oldMinTurnOffTime = 0;
    int oldMaxTurnOffTime = 0;
    int oldRecallNr = 0;
    JLabel jLabel13 = new JLabel();
    /**
     * Only stored and returned through setChanged and getChanged; hasChanged does not read it.
     */
    boolean changed =false;
    

    static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");

    
    public LoadParaPanel() {
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * jbInit must run before init, because init fills widgets and a border that jbInit has laid
     * out. The listener is registered before init so that reloads triggered by the device reach
     * this panel.
     */
    public LoadParaPanel(LoadPara loadPara) {
        try {
            this.loadPara = loadPara;
            jbInit();
            loadPara.getDevice().addChangeListener(this);
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only event 32 is handled: the panel looks up a fresh LoadPara for the same load number from
     * the device, then re-runs init. Re-running init also resets the snapshot, so edits made
     * before the event no longer count as changes.
     */
    @Override
    public void dataChanged(Object source, int eventID) {
        if (eventID == 32) {
            loadPara = loadPara.getDevice().getLoadPara(loadPara.getLoadNr());
            init();
        }
    }    

    /**
     * invalidate and validate bracket the updates so that the layout is recomputed after label
     * texts change length.
     */
    public void init() {
        invalidate();
        titledBorder1.setTitle(res.getString("verbraucher") + " " + loadPara.getLoadNr()+" ");
        jTFName.setText(loadPara.getName());
        jTFConnectValue.setText(loadPara.getConnectUnitValue() + "");
        jLUnit.setText(loadPara.getDevice().getSysPara().getUnit());
        // The impulse figure here is the stored integer unit value times the load factor,
        // truncated to int. For example, 3 × 12.5 = 37.5 is shown as 37.
        jLImpuls.setText("[" + (int) (loadPara.getConnectUnitValue() * loadPara.getFactor()) + " " + res.getString("impulse") + "]");
        jTFPriority.setText(loadPara.getPriority() + "");
        jTFMinTurnOnTime.setText(loadPara.getMinTurnOnTime() + "");
        jTFMinTurnOffTime.setText(loadPara.getMinTurnOffTime() + "");
        jTFMaxTurnOffTime.setText(loadPara.getMaxTurnOffTime() + "");
        oldName= loadPara.getName();
        oldConnectUnitValue = loadPara.getConnectUnitValue();
        oldPriority = loadPara.getPriority();
        oldMinTurnOnTime = loadPara.getMinTurnOnTime();
        oldMinTurnOffTime = loadPara.getMinTurnOffTime();
        oldMaxTurnOffTime = loadPara.getMaxTurnOffTime();
        oldRecallNr = loadPara.getRecallNr();
        // A recall number other than 0, 1 or 2 leaves the radio buttons as they were.
        if (loadPara.getRecallNr() == 0) {
            jRBType0.setSelected(true);
            jRBType1.setSelected(false);
            jRBType2.setSelected(false);
        } else if (loadPara.getRecallNr() == 1) {
            jRBType0.setSelected(false);
            jRBType1.setSelected(true);
            jRBType2.setSelected(false);
        } else if (loadPara.getRecallNr() == 2) {
            jRBType0.setSelected(false);
            jRBType1.setSelected(false);
            jRBType2.setSelected(true);
        }
        
        // the first loads offer no feedback selection
        if (loadPara.getLoadNr() < 4) {
            jRBType0.setEnabled(false);
            jRBType1.setEnabled(false);
            jRBType2.setEnabled(false);
        }
        
        validate();
    } 

    /**
     * Writes every widget value back into loadPara and returns that same object, so even a
     * read-only check such as hasChanged alters the model.
     */
    public LoadPara getLoadPara() {
        loadPara.setName(jTFName.getText());
        double v = getDouble(jTFConnectValue);
        // The unit value is truncated to an int, but the connect value below uses the untruncated
        // v. For input 2.5 with a load factor of 100 and a system factor of 10, the unit value
        // becomes 2 and the connect value becomes 2500.
        loadPara.setConnectUnitValue((int)v);

        loadPara.setConnectValue((int)(v * loadPara.getFactor() * loadPara.getDevice().getSysPara().getFactor()));
        loadPara.setMinTurnOnTime(jTFMinTurnOnTime.getInt());
        loadPara.setMaxTurnOffTime(jTFMaxTurnOffTime.getInt());
        loadPara.setMinTurnOffTime(jTFMinTurnOffTime.getInt());
        loadPara.setPriority(jTFPriority.getInt());
        // The radio buttons are not in a ButtonGroup, so none may be selected. In that case the
        // recall number keeps its previous value.
        if (jRBType0.isSelected()) {
            loadPara.setRecallNr(0);
        } else if (jRBType1.isSelected()) {
            loadPara.setRecallNr(1);
        } else if (jRBType2.isSelected()) {
            loadPara.setRecallNr(2);
        }
        return loadPara;
    }
    
    public boolean hasChanged() {
        boolean ret= false;
        LoadPara p= getLoadPara();
         // The name check is skipped while oldName is null, which is the case until init has run.
         // loadPara and p are the same object here.
         if (oldName!=null && !oldName.equals(loadPara.getName())) {
            ret= true;
         }
       
         if(oldConnectUnitValue != p.getConnectUnitValue()) {
             ret= true;
         }
         if(oldPriority != p.getPriority()) {
             ret= true;
         }
         if(oldMinTurnOnTime != p.getMinTurnOnTime()) {
             ret = true;
         }
         if(oldMinTurnOffTime != p.getMinTurnOffTime()) {
             ret = true;
         }
        
         if(oldMaxTurnOffTime != p.getMaxTurnOffTime()) {
             ret = true;
         }
         if(oldRecallNr != p.getRecallNr()) {
             ret = true;
         }
         
         return ret;
        
    }

    /**
     * Accepts a comma as the decimal separator, so "1,5" parses as 1.5. Text that does not parse,
     * such as letters, prints a stack trace and yields 0 instead of propagating the exception.
     */
    public double getDouble(MyTextField t) {
        String s = t.getText().trim();
        s = s.replace(",", ".");
        double d = 0;
        try {
            d = Double.parseDouble(s);
        } catch(NumberFormatException ex) {
            ex.printStackTrace();
            d = 0d;
        }
        return d;
    }

    /**
     * Five etched sub-panels are stacked in a single GridBag column, rows 0 to 4. Each sub-panel
     * uses a null layout, so its children depend entirely on the absolute bounds set below. The
     * preferred width of 1 leaves the width to the weightx fill.
     */
    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        this.setBorder(titledBorder1);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setPreferredSize(new Dimension(1, 26));
        jPanel1.setLayout(null);
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setPreferredSize(new Dimension(1, 40));
        jPanel3.setLayout(null);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(1, 27));
        jPanel2.setLayout(null);
        jPanel4.setBorder(BorderFactory.createEtchedBorder());
        jPanel4.setPreferredSize(new Dimension(1, 74));
        jPanel4.setLayout(null);
        jPanel5.setBorder(BorderFactory.createEtchedBorder());
        jPanel5.setPreferredSize(new Dimension(1, 105));
        jPanel5.setLayout(null);
        jLabel1.setText(res.getString("bezeichnung"));
        jLabel1.setBounds(new Rectangle(8, 6, 122, 18));
        jLabel2.setText(res.getString("optlstg"));
        jLabel2.setBounds(new Rectangle(8, 6, 131, 19));
        jLUnit.setText("");
        jLUnit.setBounds(new Rectangle(216, 4, 35, 20));
        jLImpuls.setText("[0 " + res.getString("impulse") + "]");
        jLImpuls.setBounds(new Rectangle(260, 4, 124, 20));
        jLabel4.setText(res.getString("prioritaet")+" [0-99]:");
        jLabel4.setBounds(new Rectangle(8, 11, 121, 18));
        jLabel5.setText(" 0 - "+res.getString("immeraus"));
        jLabel5.setBounds(new Rectangle(235, 4, 117, 16));
        jLabel6.setText(res.getString("minein"));
        jLabel6.setBounds(new Rectangle(8, 4, 130, 20));
        jLabel7.setText(res.getString("s"));
        jLabel7.setBounds(new Rectangle(216, 4, 64, 20));
        jLabel8.setText(res.getString("maxaus"));
        jLabel8.setBounds(new Rectangle(8, 27, 130, 20));
        jLabel9.setText(res.getString("s"));
        jLabel9.setBounds(new Rectangle(216, 27, 64, 20));
        jLabel10.setText(res.getString("minaus"));
        jLabel10.setBounds(new Rectangle(8, 52, 130, 20));
        jLabel11.setText(res.getString("s"));
        jLabel11.setBounds(new Rectangle(216, 52, 64, 20));
        jLabel12.setText(res.getString("rueckmeldung"));
        jLabel12.setBounds(new Rectangle(6, 5, 123, 16));
        jRBType0.setText(res.getString("keine"));
        jRBType0.setBounds(new Rectangle(143, 5, 196, 20));
        // Each radio button gets an adapter that clears the other two; this is how exclusive
        // selection is kept without a ButtonGroup.
        jRBType0.addActionListener(new LoadParaPanel_jRBType0_actionAdapter(this));
        jRBType1.setText("<HTML>Eingang ein-> Verbraucher steht f\u00fcr<BR> Optimierung zur Verf\u00fcgung</HTML>");
        jRBType1.setBounds(new Rectangle(143, 32, 237, 29));
        jRBType1.addActionListener(new LoadParaPanel_jRBType1_actionAdapter(this));
        jRBType2.setText("<HTML>Eingang aus-> Verbraucher steht f\u00fcr<BR>Optimierung zur Verf\u00fcgung</HTML>");
        jRBType2.setBounds(new Rectangle(143, 69, 236, 34));
        jRBType2.addActionListener(new LoadParaPanel_jRBType2_actionAdapter(this));
        // The focus listener updates the model and the impulse label as soon as the connect-value
        // field loses focus.
        jTFConnectValue.addFocusListener(new LoadParaPanel_jTFConnectValue_focusAdapter(this));
        jLabel13.setText("99 - "+res.getString("immeran"));
        jLabel13.setBounds(new Rectangle(230, 22, 136, 16));
        jTFName.setBounds(new Rectangle(144, 6, 182, 18));
        jTFConnectValue.setBounds(new Rectangle(144, 4, 67, 20));
        jTFPriority.setBounds(new Rectangle(144, 11, 65, 19));
        jTFMinTurnOffTime.setBounds(new Rectangle(144, 52, 64, 20));
        jTFMaxTurnOffTime.setBounds(new Rectangle(144, 27, 64, 20));
        jTFMinTurnOnTime.setBounds(new Rectangle(144, 4, 64, 20));
        this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, -4, 0, 0), 62, 3));
        this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, -4, 0, 0), 4, 2));
        this.add(jPanel3, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 9, -4, 0, 0), 92, 1));
        this.add(jPanel4, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, -4, 0, 0), 107, 3));
        this.add(jPanel5, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(11, -4, 6, 0), 5, 5));
        jPanel1.add(jLabel1, null);
        jPanel1.add(jTFName, null);
        jPanel2.add(jLabel2, null);
        jPanel2.add(jTFConnectValue, null);
        jPanel2.add(jLUnit, null);
        jPanel2.add(jLImpuls, null);
        jPanel3.add(jTFPriority, null);
        jPanel3.add(jLabel5, null);
        jPanel3.add(jLabel13, null);
        jPanel3.add(jLabel4, null);
        jPanel4.add(jLabel6, null);
        jPanel4.add(jLabel10, null);
        jPanel4.add(jTFMinTurnOnTime, null);
        jPanel4.add(jLabel7, null);
        jPanel4.add(jTFMinTurnOffTime, null);
        jPanel4.add(jLabel11, null);
        jPanel4.add(jTFMaxTurnOffTime, null);
        jPanel4.add(jLabel8, null);
        jPanel4.add(jLabel9, null);
        jPanel5.add(jLabel12, null);
        jPanel5.add(jRBType0, null);
        jPanel5.add(jRBType1, null);
        jPanel5.add(jRBType2, null);
    }
    
    /**
     * Performs the same conversion as getLoadPara but only for the connect value, then displays
     * connectValue divided by the system factor. With the numbers from the getLoadPara example,
     * that is 2500 / 10 = 250 impulses.
     */
    public void jTFConnectValue_focusLost(FocusEvent e) {
        double v = getDouble(jTFConnectValue);
        loadPara.setConnectUnitValue((int)v);
        loadPara.setConnectValue((int)(v * loadPara.getFactor() * loadPara.getDevice().getSysPara().getFactor()));
        jLImpuls.setText("[" + (loadPara.getConnectValue() / loadPara.getDevice().getSysPara().getFactor()) + " " + res.getString("impulse") + "]");        
    }

    /**
     * Deselects the other two buttons so that at most one stays selected.
     */
    public void jRBType0_actionPerformed(ActionEvent e) {
        jRBType1.setSelected(false);
        jRBType2.setSelected(false);
    }

    public void jRBType1_actionPerformed(ActionEvent e) {
        jRBType0.setSelected(false);
        jRBType2.setSelected(false);
    }

    public void jRBType2_actionPerformed(ActionEvent e) {
        jRBType0.setSelected(false);
        jRBType1.setSelected(false);        
    }
    
    public void setChanged(boolean changed) {
        this.changed=changed;
    }
    
    public boolean getChanged() {
        return changed;
    }
}

/**
 * Forwards action events from jRBType0 to the panel's handler; the two classes that follow do the
 * same for jRBType1 and jRBType2.
 */
class LoadParaPanel_jRBType0_actionAdapter implements java.awt.event.ActionListener {
    LoadParaPanel adaptee;

    LoadParaPanel_jRBType0_actionAdapter(LoadParaPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jRBType0_actionPerformed(e);
    }
}

class LoadParaPanel_jRBType1_actionAdapter implements java.awt.event.ActionListener {
    LoadParaPanel adaptee;

    LoadParaPanel_jRBType1_actionAdapter(LoadParaPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jRBType1_actionPerformed(e);
    }
}

class LoadParaPanel_jRBType2_actionAdapter implements java.awt.event.ActionListener {
    LoadParaPanel adaptee;

    LoadParaPanel_jRBType2_actionAdapter(LoadParaPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jRBType2_actionPerformed(e);
    }
}

/**
 * Forwards only focus-lost events from the connect-value field to the panel; the other
 * FocusAdapter methods stay empty.
 */
class LoadParaPanel_jTFConnectValue_focusAdapter extends java.awt.event.FocusAdapter {
    LoadParaPanel adaptee;

    LoadParaPanel_jTFConnectValue_focusAdapter(LoadParaPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void focusLost(FocusEvent e) {
        adaptee.jTFConnectValue_focusLost(e);
    }
}
