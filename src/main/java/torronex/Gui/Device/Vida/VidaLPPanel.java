package torronex.Gui.Device.Vida;

import torronex.DataRow;
import torronex.Device.Vida.VidaDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.ILon.LPTable;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.text.DateFormatter;

/**
 * JPanel to show Lastprofile
 */
public class VidaLPPanel extends DeviceSubPanel implements ErrorListener, WriteListener, ReceiveListener,DataChangeListener
{

    // Info Panel on the bottom of the panel
    private JInfoPanel infoPanel;
   
    MainFrame frame = null;
    //device reference
    VidaDevice device = null;

    JScrollPane jScrollPane1 = new JScrollPane();

    // this is the LP table
    LPTable jTableLP = new LPTable();

    JButton jBRead = new JButton();

    //LP data list
    ArrayList<DataRow> list = new ArrayList<DataRow>();

    // TableModel for LP table
    LPTableModel model = null;
    
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel4 = new JPanel();
    BorderLayout borderLayout3 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    BorderLayout borderLayout4 = new BorderLayout();
    JFormattedTextField jFTFrom = new JFormattedTextField();
    JLabel jLabel1 = new JLabel();

    // Resource Bundle
    static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Vida.Res");

    //When set, text from port readers is also written to the info panel
    public  boolean readBlock = false;

    //Default constructor
    public VidaLPPanel() {
        // Without a device this builds only the layout. No time is set and no listener is
        // registered.
        try {
            jbInit();
            
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Constructor
     * @param frame MainFrame
     * @param panel Mainpanel reference
     * @param device Vida Device
     */
    public VidaLPPanel(MainFrame frame,BasicMainPanel panel,VidaDevice device)
    {
        super(frame,panel,device);
        this.device = device;
    }

    public void initComponents()
    {
        // The table and date field are replaced before jbInit, so jbInit places these instances
        // and not the ones made with the fields. The date field then parses and shows dd.MM.yyyy
        // HH:mm.
        jTableLP= new LPTable(true);  
        this.device = device;

        // Create a time format for the text field
        DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // use DateFormatter to format the input
        DateFormatter df = new DateFormatter(format);
        // create text field with the formatter
        jFTFrom = new JFormattedTextField(df);
        try
        {
            jbInit();
            initTime();
            
            // Registered last, once the components exist, because dataChanged uses the table and
            // the button.
            device.addChangeListener(this);
            
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    public String getPanelName()
    {
        return VidaLPPanel.res.getString("lastprofil");
    }

    
    /**
     * Initialization of the time
     */
    public void initTime()
    {
        //Start of the previous day
        Calendar c = Calendar.getInstance();
        // Start of the previous day, e.g. at 14:37 on the 15th the field gets 00:00 on the 14th.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.DAY_OF_YEAR, -1);
        jFTFrom.setValue(c.getTime());
        // createTable later sets the value to 1000, and the scroll bar clamps values to its range.
        jScrollPane1.getVerticalScrollBar().setMaximum(1000);
        validate();
    }

    public void init()
    {
    }

    /**
     * Nothing to save
     */
    public void save() 
    {   

    }

    public void removeListener()
    {
        // device is null for a panel made with the default constructor.
        if (device != null) device.removeChangeListener(this);
    }
    
    public void dataChanged(Object source, int type)
    {
        // Every notification re-enables the main panel and so undoes the setInActive of a read.
        // Only type 10 rebuilds the table.
        init();
        panel.setActive();
        // 10: load profile has been read
        if (type == 10)
        {
            createTable();
        }
    }

    /**
     * Create the model and table for all lastprofiles
     */
    protected void createTable()
    {
        list = device.vidaData();

        // The model copies the device list, so the table shows the data as of this call until the
        // next type 10 notification.
        model = new LPTableModel(list);
        
        jTableLP.invalidate();
        jTableLP.setModel(model);
        // Column sizes are set after the new model is installed.
        jTableLP.initColumnSizes();
        jTableLP.validate();

        jBRead.setEnabled(true);
        
        jScrollPane1.getVerticalScrollBar().setValue(1000);
    }

    /**
     * Creates a empty LP Table if there are no LP data
     */
    protected void createEmtyTable()
    {
        list = new ArrayList<DataRow>();
        model = new LPTableModel(list);
        jTableLP.invalidate();
        jTableLP.setModel(model);
        jTableLP.initColumnSizes();
        jTableLP.validate();
        jBRead.setEnabled(true);
        
        jScrollPane1.getVerticalScrollBar().setValue(1000);        
    }

    /**
     * Must be implemented by ReceiveListener interface
     * @param data Received data
     */
    public void receive(byte[] data)
    {
            // Bytes are decoded with the platform default charset.
            write(this,new String(data));
    }

    /**
     * Must be implemented by ErrorListener interface
     * @param source source of the  error
     * @param error Integer resemblance of the error
     * @param text Error text message
     */
    public void writeError(Object source, int error, String text) 
    {
        // E.g. error 5 with text "timeout" writes "5 timeout\r\n".
        write(this,(""+error+" "+text+"\r\n"));
    }

    /**
     * Must be implemented by WriteListener interface
     * @param source source which "calls" the Method
     * @param s The Text which schould be written in the Protokoll "field"
     */
    public void write(Object source, String s) 
    {
        // Text from an IPortReader source is shown only while readBlock is set, and text from any
        // other source is always shown. receive and writeError pass this panel as the source.
        if (readBlock || !(source instanceof IPortReader))
        {
            // Exceptions from the info panel are printed and dropped, so a failed write never
            // reaches the caller. This includes a call made before jbInit has created infoPanel.
            try
            {
                infoPanel.write(s);
            }
            catch (Exception ex )
            {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Deactivate Buttons
     */
    public void setInActive()
    {
        jBRead.setEnabled(false);
    }

    /**
     * Activate Buttons
     */
    public void setActive()
    {
        jBRead.setEnabled(true);
    }

   /**
    * Implementation for the different Layer
    * @throws Exception
    */
   private void jbInit() throws Exception
    {
        this.setLayout(borderLayout4);
        jBRead.setBounds(new Rectangle(197, 6, 121, 19));
        jBRead.setText(res.getString("lesen"));
        jBRead.addActionListener(new VidaLPPanel_jBRead_actionAdapter(this));
        // With a null layout the children keep the bounds set here. The preferred height of 30
        // fixes the height of the top strip.
        jPanel1.setLayout(null);
        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setPreferredSize(new Dimension(1, 30));
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        
        jPanel2.setLayout(borderLayout1);
        jPanel3.setLayout(borderLayout2);
        jPanel4.setLayout(borderLayout3);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT); 
        this.addComponentListener(new VidaLPPanel_this_componentAdapter(this));
        jLabel1.setText(res.getString("ab"));
        jLabel1.setBounds(new Rectangle(29, 8, 32, 14));
        jFTFrom.setBounds(new Rectangle(67, 6, 105, 18));
        jPanel4.add(jPanel1, BorderLayout.NORTH);
        jPanel2.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTableLP, null);
        add(jSplitPane1, BorderLayout.CENTER);

        jSplitPane1.add(jPanel3, JSplitPane.BOTTOM);
        infoPanel=JInfoPanel.create();
        jPanel3.add(infoPanel, java.awt.BorderLayout.CENTER);
        jSplitPane1.add(jPanel4, JSplitPane.TOP);
        jPanel4.add(jPanel2, BorderLayout.CENTER);

        jPanel1.add(jBRead, null);
        jPanel1.add(jFTFrom, null);
        jPanel1.add(jLabel1, null);
        // Initial divider in pixels. this_componentResized replaces it with a proportion.
        jSplitPane1.setDividerLocation(400);

    }

    /**
     * Starts reading the load profile from the entered time
     * @param e Actionevent
     */
    public void jBRead_actionPerformed(ActionEvent e)
    {
        model = null;
        Date d = null;
        // The field must hold a Date. With no value d is null and getTime throws
        // NullPointerException.
        d = (Date)jFTFrom.getValue();
        long from = d.getTime();

        // Listeners are set before readLP so the output and errors of the read reach this panel.
        device.setWriteListener(this);
        device.setErrorListener(this);
     
        device.readLP(from);
        // Buttons stay disabled until the device reports back through dataChanged, which calls
        // panel.setActive.
        panel.setInActive();
    }

    /**
     * Set the divider location, the working panel become larger 
     * @param e Event for the action
     */
    public void this_componentResized(ComponentEvent e)
    {
        // The table side gets 80 percent, e.g. about 400 of 500 pixels, and the info panel the
        // rest.
        jSplitPane1.setDividerLocation(0.8);
    }

 
}

class VidaLPPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  private VidaLPPanel adaptee;

  VidaLPPanel_jBRead_actionAdapter(VidaLPPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}

class VidaLPPanel_this_componentAdapter extends java.awt.event.ComponentAdapter {
  private VidaLPPanel adaptee;

  VidaLPPanel_this_componentAdapter(VidaLPPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void componentResized(java.awt.event.ComponentEvent e) {
    adaptee.this_componentResized(e);
  }
}
