/*
 * Swing terminal view for a serial-style Port. Keystrokes typed in the screen component are sent
 * to the port one character at a time, and bytes the port delivers through receive are echoed in
 * green on the same screen. Alt+0..9 and Alt+A..J send stored commands by index and echo them in
 * white. A command with a target name turns on a file mode, in which received bytes are also saved
 * to that file until the next keystroke or command. The screen is swapped between a hex and an
 * ASCII view, the choice is persisted through TerminalPara, and buttons along the bottom clear the
 * screen, close or open the port, or close it and dispose the frame.
 */
package torronex.Gui.Terminal;

import torronex.Device.Common.BitTool;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class TerminalPanel extends JPanel implements WriteListener, ReceiveListener,
  ErrorListener,ActionListener,PortOwner
{

    private JPanel mainPanel;

    private JButton beendenButton;

    private JButton openButton;

    private JButton closeButton;

    private JCheckBox hexCheckBox;

    private JPanel panel;

    public static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Terminal.Res"); //$NON-NLS-1$

	private static final long serialVersionUID = -1489798190183992715L;

    JButton jBClearIn = new JButton();

    /**
     * Current screen component. It is replaced by each mode switch, so a reference kept from
     * before a switch would write to a view that is no longer shown.
     */
    TerminalScreen jEPIn=null;

    Port port = null;
    
    int lastPos = 0;

    boolean hexMode=true;
    
    /**
     * Set right after a stored command is sent. Typed keys are dropped, not queued, until the
     * thread in insertCommand clears it about 500 ms later.
     */
    boolean isInputPause = false;
    
    /**
     * Target file of the active file mode, or null when received bytes go only to the screen.
     */
    String fileName = null;
    
    /**
     * False until the first block of the current file mode is written; later blocks are appended.
     */
    private boolean appendFile = false;
    
    TerminalFrame frame = null;

    public TerminalPanel()
    {

        try
        {
            jbInit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        if (jEPIn != null)
            jEPIn.requestFocus();
    }

    public TerminalPanel(TerminalFrame frame, Port p)
    {
        
        try
        {
            port = p;
            this.frame = frame;
            // These calls must run in this order. jbInit creates hexCheckBox, which init then
            // ticks, and init builds the first screen through setHexMode, so jEPIn is null until
            // it returns.
            initKeys();
            jbInit();
            init();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            jEPIn.requestFocus();
        }
        
    }


    public String getOwnerName()
    {
        return "TerminalPanel"; //$NON-NLS-1$
    }
    
    
    /**
     * Builds a new hex/ASCII view and makes it the only child of mainPanel. removeAll drops the
     * previous view, so text already shown is not carried over.
     */
    public void changeToHex()
    {
        jEPIn = new HexASCIIPanel(this);
        jEPIn.setForeground(new java.awt.Color(255, 255, 255));
        jEPIn.setFont(new java.awt.Font("Arial", 1, 14));             //$NON-NLS-1$
        jEPIn.setBackground(new java.awt.Color(0, 0, 0));
        getMainPanel().invalidate();
    	getMainPanel().removeAll();
    	getMainPanel().add(jEPIn,BorderLayout.CENTER);
    	// validate lays out the container again, so the new child is displayed without waiting for
    	// a resize.
    	getMainPanel().validate();
    }
    
    /**
     * Same swap as changeToHex, using the plain ASCII view; the two differ only in the view class.
     */
    public void changeToASCII()
    {
        jEPIn = new ASCIIPanel(this);
        jEPIn.setForeground(new java.awt.Color(255, 255, 255));
        jEPIn.setFont(new java.awt.Font("Arial", 1, 14));             //$NON-NLS-1$
        jEPIn.setBackground(new java.awt.Color(0, 0, 0));
    	getMainPanel().invalidate();
    	getMainPanel().removeAll();
    	getMainPanel().add(jEPIn,BorderLayout.CENTER);
    	getMainPanel().validate();
    }
    
    /**
     * Stores the mode in the shared TerminalPara and saves it at once, so the choice survives a
     * restart. A failed save is printed, and the screen still switches.
     */
    public void setHexMode(boolean hex)
    {
        hexMode=hex;
        TerminalPara p = TerminalPara.getDefault();
        p.setHexMode(hex);
        try
        {
            p.save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (hex)
        {
        	changeToHex();
        }
        else
        {
        	changeToASCII();
        }
        // Focus goes to the newly created view, because the view that held focus was just removed.
        jEPIn.requestFocus();
    }
    
    /**
     * Binds Alt+0..Alt+9 to the action commands key0..key9 and Alt+A..Alt+J to key10..key19.
     * actionPerformed maps each command back to the same index, e.g. Alt+C gives key12 and
     * insertCommand(12). Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so the bindings fire
     * whichever child has focus.
     */
    public void initKeys()
    {
        KeyStroke strg = KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key0", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key1", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key2", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key3", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key4", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key5", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key6", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_7, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key7", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_8, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key8", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_9, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key9", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key10", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key11", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key12", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key13", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key14", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key15", strg, 2);//$NON-NLS-1$
        
        strg = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key16", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key17", strg, 2);//$NON-NLS-1$

        strg = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key18", strg, 2);//$NON-NLS-1$
        
        strg = KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.ALT_MASK, false);
        this.registerKeyboardAction(this, "key19", strg, 2);//$NON-NLS-1$

    }

    /**
     * setSelected on a checkbox does not fire its ActionListener, so setHexMode is called directly
     * to build the matching view.
     */
    public void init()
    {
        TerminalPara p = TerminalPara.getDefault();
        hexCheckBox.setSelected(p.isHexMode());
        setHexMode(p.isHexMode());
    }
    
    /**
     * Reopens the port with the settings from TerminalPara, closing it first if it is already
     * open.
     */
    public void open()
    {
        TerminalPara p = TerminalPara.getDefault();
        if (!port.isClosed())
            port.close(this);
        // The settings string joins baud, bit count, the literal 1 and parity with colons; with
        // the defaults 9600, 8 and 0 it reads 9600:8:1:0. Any result other than PORT_OK leaves
        // Open enabled and shows the error on screen.
        if (port.open(this, p.getBaud()+":"+p.getBit()+":"+1+":"+p.getParity())!=Port.PORT_OK)
        {
            openButton.setEnabled(true);
            write("Error: open port failed\r\n",Color.RED); //$NON-NLS-1$
        }
        else
        {
            openButton.setEnabled(false);
            // Listeners are attached only after a successful open; from then on, port data reaches
            // receive and port errors reach writeError.
            port.setWriteListener(this);
            port.setReceiveListener(this);
            port.setErrorListener(this);
        }
    }
    
    private void jbInit() throws Exception
    {
        // BorderLayout gives the screen container all spare space in the center and puts the
        // fixed-height button bar at the bottom.
        setLayout(new BorderLayout());
        add(getMainPanel(), BorderLayout.CENTER);
        add(getPanel(), BorderLayout.SOUTH);
    }

    /**
     * Empties the screen and resets lastPos to the start, then returns focus so typing can
     * continue at once.
     */
    public void jBClearIn_actionPerformed(ActionEvent e)
    {
        jEPIn.setText(""); //$NON-NLS-1$
        lastPos=0;
        jEPIn.requestFocus();
    }

    /**
     * Screen errors are printed and swallowed, so a failing view never throws into the caller,
     * which may be a port callback.
     */
    public void write(String s,Color c)
    {
        try
        {
            jEPIn.write(s,c);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    

    /**
     * Each byte is converted by BitTool.toChar and written separately in green. In file mode, the
     * whole block is also saved with one writeFile call.
     */
    public void receive(byte[] data)
    {
        char c = 0;
        for (int i=0;i<data.length;i++)
        {
            c = BitTool.toChar(data[i]);
            jEPIn.write(Color.green, c);
        }
        if (fileName != null)
        {
            writeFile(fileName,data);
        }
    }
    
    /**
     * Opens, writes and closes the file for each block. The first block after stopFileMode
     * truncates the file because appendFile is false, and later blocks append; for example, blocks
     * of 4, 2 and 5 bytes leave an 11-byte file.
     */
    public void writeFile(String fileName,byte[] d)
    {
        try
        {
            FileOutputStream file = new FileOutputStream(fileName, appendFile);
            appendFile = true;
            file.write(d);
            file.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This WriteListener callback does nothing. Command bytes are echoed by insertCommand itself.
     */
    public void write(Object source,String s)
    {
    }

    /**
     * The numeric error type is printed in red before the message, e.g. type 3 with text timeout
     * shows "3 timeout".
     */
    public void writeError(Object source,int type,String s)
    {
        write(type+" "+s,Color.RED); //$NON-NLS-1$
    }
    

    public void finalize() throws Throwable
    {
        super.finalize();
    }

    /**
     * Closes the port with this panel as owner, the same owner passed in open.
     */
    public void close()
    {
        port.close(this);
    }

    /**
     * Typed characters go out one at a time, and a line feed is replaced by a carriage return, so
     * Enter sends \r alone. Any sent keystroke ends file mode first, so later received data stays
     * on screen only. While isInputPause is set, the key is dropped.
     */
    public void jEPIn_keyTyped(char c)
    {
        try
        {
            String s=c+""; //$NON-NLS-1$
            if (s.equalsIgnoreCase("\n")) //$NON-NLS-1$
            {
                s="\r"; //$NON-NLS-1$
            }
            if (!isInputPause)
            {
                stopFileMode();
                port.send(s);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same handling as the char variant, with the character taken from the key event.
     */
    public void jEPIn_keyTyped(KeyEvent e)
    {
        try
        {
            String s=e.getKeyChar()+""; //$NON-NLS-1$
            if (s.equalsIgnoreCase("\n")) //$NON-NLS-1$
            {
                s="\r"; //$NON-NLS-1$
            }
            if (!isInputPause)
            {
                stopFileMode();
                port.send(s);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This method initializes panel 
     * 	
     * @return javax.swing.JPanel	
     */
    protected JPanel getPanel()
    {
        // Uses a null layout, so each control is placed by absolute bounds: Clear at x 10, Close
        // at 117, Open at 213, Hex at 321 and the exit button at 394, in a bar 50 pixels high.
        if (panel == null)
        {
            panel = new JPanel();
            panel.setPreferredSize(new Dimension(0, 50));
            panel.setMinimumSize(new Dimension(0, 50));
            panel.setLayout(null);
            jBClearIn.setText("Clear"); //$NON-NLS-1$
            // Whenever Clear loses focus, the screen takes it back, so clicking a button does not
            // leave typing without a target.
            jBClearIn.addFocusListener(new JBClearInFocusListener());
            jBClearIn.setBounds(10, 10, 77, 20);
            panel.add(jBClearIn);
            jBClearIn.setPreferredSize(new Dimension(0, 20));
            jBClearIn.addActionListener(new TerminalPanel_jBClearIn_actionAdapter(this));
            
            panel.add(getHexCheckBox(), null);
            panel.add(getCloseButton(), null);
            panel.add(getOpenButton(), null);
            panel.add(getBeendenButton(), null);

        }
        return panel;
    }

    /**
     * This method initializes hexCheckBox 
     * 	
     * @return javax.swing.JCheckBox	
     */
    protected JCheckBox getHexCheckBox()
    {
        if (hexCheckBox == null)
        {
            hexCheckBox = new JCheckBox();
            hexCheckBox.addActionListener(new HexCheckBoxActionListener());
            hexCheckBox.setText("Hex"); //$NON-NLS-1$
            hexCheckBox.setBounds(321, 9, 67, 23);
        }
        return hexCheckBox;
    }


	/**
	 * Ticking or unticking the box rebuilds the screen in the matching mode and saves that mode.
	 */
	private class HexCheckBoxActionListener implements
            ActionListener
     {
        public void actionPerformed(ActionEvent arg0)
        {
            setHexMode(hexCheckBox.isSelected());
        }
    }

    private class JBClearInFocusListener extends java.awt.event.FocusAdapter
     {
        public void focusLost(FocusEvent arg0)
        {
            jEPIn.requestFocus();
        }
    }
    

	/**
	 * Open is enabled before the port is closed, so it can be pressed again to reopen.
	 */
	private class CloseButtonActionListener implements
            ActionListener
     {
        public void actionPerformed(ActionEvent arg0)
        {
            openButton.setEnabled(true);
            close();
        }
    }

    private class OpenButtonActionListener implements
            ActionListener
     {
        public void actionPerformed(ActionEvent arg0)
        {
            open();
        }
    }

	/**
	 * Closes the port before disposing the frame that holds this panel.
	 */
	private class BeendenButtonActionListener implements
            ActionListener
     {
        public void actionPerformed(ActionEvent arg0)
        {
            close();
            frame.dispose();
        }
    }

	/**
	 * Sends stored command number index. File mode from an earlier command ends first. If this
	 * command has a non-empty target name, that file becomes the new target and the port timeout
	 * is set to 2000; stopFileMode sets it back to 0. The bytes are sent in one call and echoed in
	 * white, and typing stays paused until the thread below clears the flag.
	 */
	public void insertCommand(int index)
	{
        stopFileMode();
	    CommandHandler ch = CommandHandler.getDefault();
	    TerminalCommand d = ch.getCommand(index);
	    if ((d.getTargetName() != null) && (d.getTargetName().length() > 0))
	    {
	        fileName=d.getTargetName();
	        port.setTimeOut(2000);
	    }
	    byte[] b=d.getCommandBytes();
        // The pause is set before sending, so keys typed while the command goes out are not sent
        // in between.
        isInputPause = true;
	    port.send(b);
        char c = 0;
        for (int i=0;i<b.length;i++)
        {
            c = BitTool.toChar(b[i]);
            jEPIn.write(Color.WHITE, c);
        }
        
        // keyboard input stays blocked for a short while after a command was sent
        Thread t = new Thread()
        {
        	public void run()
        	{
        	    try
                {
                    sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
        		// If the sleep is interrupted, the trace is printed and the flag is cleared at
        		// once.
        		isInputPause = false;
        	}
        };
        t.start();


	}


	/**
	 * Leaves file mode: timeout 0, no target, and the next file mode starts with a truncating
	 * write.
	 */
	public void stopFileMode()
	{
        port.setTimeOut(0);
        fileName=null;
        appendFile=false;
	}

    /**
     * Maps the commands bound in initKeys back to command indices. compareTo returning 0 means the
     * strings are equal, and any other command is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if ((e.getActionCommand().compareTo("key0")==0))//$NON-NLS-1$
        {
            insertCommand(0);
        }
        else if ((e.getActionCommand().compareTo("key1")==0))//$NON-NLS-1$
        {
            insertCommand(1);
        }
        else if ((e.getActionCommand().compareTo("key2")==0))//$NON-NLS-1$
        {
            insertCommand(2);
        }
        else if ((e.getActionCommand().compareTo("key3")==0))//$NON-NLS-1$
        {
            insertCommand(3);
        }
        else if ((e.getActionCommand().compareTo("key4")==0))//$NON-NLS-1$
        {
              insertCommand(4);
        }
        else if ((e.getActionCommand().compareTo("key5")==0))//$NON-NLS-1$
        {
            insertCommand(5);
        }
        else if ((e.getActionCommand().compareTo("key6")==0))//$NON-NLS-1$
        {
            insertCommand(6);
        }
        else if ((e.getActionCommand().compareTo("key7")==0))//$NON-NLS-1$
        {
            insertCommand(7);
        }
        else if ((e.getActionCommand().compareTo("key8")==0))//$NON-NLS-1$
        {
            insertCommand(8);
        }
        else if ((e.getActionCommand().compareTo("key9")==0))//$NON-NLS-1$
        {
            insertCommand(9);
        }
        else if ((e.getActionCommand().compareTo("key10")==0))//$NON-NLS-1$
        {
            insertCommand(10);
        }
        else if ((e.getActionCommand().compareTo("key11")==0))//$NON-NLS-1$
        {
            insertCommand(11);
        }
        else if ((e.getActionCommand().compareTo("key12")==0))//$NON-NLS-1$
        {
            insertCommand(12);
        }
        else if ((e.getActionCommand().compareTo("key13")==0))//$NON-NLS-1$
        {
            insertCommand(13);
        }
        else if ((e.getActionCommand().compareTo("key14")==0))//$NON-NLS-1$
        {
            insertCommand(14);
        }
        else if ((e.getActionCommand().compareTo("key15")==0))//$NON-NLS-1$
        {
            insertCommand(15);
        }
        else if ((e.getActionCommand().compareTo("key16")==0))//$NON-NLS-1$
        {
            insertCommand(16);
        }
        else if ((e.getActionCommand().compareTo("key17")==0))//$NON-NLS-1$
        {
            insertCommand(17);
        }
        else if ((e.getActionCommand().compareTo("key18")==0))//$NON-NLS-1$
        {
            insertCommand(18);
        }
        else if ((e.getActionCommand().compareTo("key19")==0))//$NON-NLS-1$
        {
            insertCommand(19);
        }
    }

    /**
     * This method initializes closeButton 
     * 	
     * @return javax.swing.JButton	
     */
	protected JButton getCloseButton()
    {
        if (closeButton == null)
        {
            closeButton = new JButton();
            closeButton.addActionListener(new CloseButtonActionListener());
            closeButton.setText("Close"); //$NON-NLS-1$
            closeButton.setBounds(117, 10, 77, 20);
        }
        return closeButton;
    }

    /**
     * This method initializes openButton 
     * 	
     * @return javax.swing.JButton	
     */
	protected JButton getOpenButton()
    {
        if (openButton == null)
        {
            openButton = new JButton();
            openButton.addActionListener(new OpenButtonActionListener());
            openButton.setText("Open"); //$NON-NLS-1$
            openButton.setBounds(213, 10, 77, 20);
        }
        return openButton;
    }

    /**
     * This method initializes beendenButton 
     * 	
     * @return javax.swing.JButton	
     */
    protected JButton getBeendenButton()
    {
        if (beendenButton == null)
        {
            beendenButton = new JButton();
            beendenButton.addActionListener(new BeendenButtonActionListener());
            // The label is read from the resource bundle under the key beenden.
            beendenButton.setText(res.getString("beenden")); //$NON-NLS-1$
            beendenButton.setBounds(394, 9, 93, 23);
        }
        return beendenButton;
    }

    /**
     * This method initializes mainPanel 	
     * 	
     * @return javax.swing.JPanel	
     */
    protected JPanel getMainPanel()
    {
        // Created once and reused; changeToHex and changeToASCII replace its only child.
        if (mainPanel == null)
        {
            mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
        }
        return mainPanel;
    }



        
}

/**
 * Forwards Clear button clicks to jBClearIn_actionPerformed on the panel given at construction.
 */
class TerminalPanel_jBClearIn_actionAdapter implements ActionListener
{
    private TerminalPanel adaptee;

    TerminalPanel_jBClearIn_actionAdapter(TerminalPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jBClearIn_actionPerformed(e);
    }
}
