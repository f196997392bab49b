/*
 * Runs a terminal over an IPortControl: the left text area takes typed input and the right one
 * shows traffic. When built with a port, init opens it with settings from TerminalPara's default
 * instance. On success it registers this panel as the port's write, receive and error listener.
 * Enter in the input area sends the text typed since the last send. Incoming data reach receive,
 * and writes and errors reach write and writeError; all three print through writeOut, and hexMode
 * decides which of them print. close, also run from finalize, releases the port for this owner.
 */
package torronex.Gui.Terminal;

import torronex.Device.Common.BitTool;
import torronex.IPortControl;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.WriteListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class InOutPanel extends JPanel implements WriteListener,
        ReceiveListener, ErrorListener, PortOwner
{

    private static final long serialVersionUID = -1489798190183992715L;

    JTextArea jEPOut = new JTextArea();

    JButton jBClearIn = new JButton();

    JButton jBClearOut = new JButton();

    JScrollPane jSPIn = new JScrollPane();
    JScrollPane jSPOut = new JScrollPane();

    JTextArea jEPIn = new JTextArea();

    IPortControl port = null;

    /**
     * Position in jEPIn's text where the next line to send starts; it moves past each sent line
     * and returns to 0 when the input is cleared.
     */
    int lastPos = 0;

    GridBagLayout gridBagLayout1 = new GridBagLayout();

    /**
     * True by default, so until setHexMode(false) is called only received bytes are shown.
     */
    boolean hexMode = true;

    /**
     * Builds the layout only: port stays null and init is not called.
     */
    public InOutPanel()
    {
        try
        {
            jbInit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The simple class name, "InOutPanel" for this class, identifies this owner to the port.
     */
    public String getOwnerName()
    {
        return this.getClass().getSimpleName();
    }

    public void setHexMode(boolean hex)
    {
        this.hexMode = hex;
    }

    public InOutPanel(IPortControl port)
    {
        try
        {
            this.port = port;
            jbInit();
            init();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void init()
    {
        // The settings string joins baud, bit count, a fixed 1 and parity with colons; getBaud()
        // 9600 and getBit() 8 give a string starting "9600:8:1:".
        TerminalPara p = TerminalPara.getDefault();
        // 10 is the port's "opened" result
        if (port.open(this, p.getBaud() + ":" + p.getBit() + ":1:"
                + p.getParity()) != Port.PORT_OK)
        {
            this.writeIn("Error: open port failed");
        }
        else
        {
            // Listeners are set only after a successful open, so a failed open leaves just the
            // error line in the input area.
            port.setWriteListener(this);
            port.setReceiveListener(this);
            port.setErrorListener(this);
        }
    }

    private void jbInit() throws Exception
    {
        // Two GridBag columns: the input pane and its Clear button on the left, the output pane
        // and its Clear button on the right; weights of 1.0 let both panes share any extra space.
        this.setLayout(gridBagLayout1);
        jBClearIn.setText("Clear");
        jBClearIn
                .addActionListener(new InOutPanel_jBClearIn_actionAdapter(this));
        jBClearOut.setText("Clear");
        jBClearOut
                .addActionListener(new InOutPanel_jBClearOut_actionAdapter(this));
        jEPIn.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                jEPIn_keyPressed(e);
            }
        });
        jSPIn.getViewport().add(jEPIn, null);
        jSPOut.getViewport().add(jEPOut, null);
        add(jSPIn, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        29, 18, 0, 0), 177, 211));
        add(jBClearIn, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(12, 18, 12, 97), 21, -4));
        add(jSPOut, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        29, 24, 0, 17), 164, 211));
        add(jBClearOut, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(12, 24, 12, 103), 21, -4));
    }

    public void jBClearIn_actionPerformed(ActionEvent e)
    {
        jEPIn.setText("");
        // Resetting lastPos keeps the next substring in jEPIn_keyPressed inside the now empty
        // text.
        lastPos = 0;
    }

    public void jBClearOut_actionPerformed(ActionEvent e)
    {
        jEPOut.setText("");
    }

    public void writeIn(String s)
    {
        try
        {
            jEPIn.getDocument().insertString(jEPIn.getDocument().getLength(),
                    s + "\n", null);
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace();
        }
        refreshPanelIn();
    }

    public void refreshPanelIn()
    {
        // Example: a view rect of y 100 and height 300 gives delta 200; with the area 1000 high,
        // the rect becomes y 800, height 1000 before scrolling.
        Rectangle rect = jSPIn.getViewport().getViewRect();
        int delta = rect.height - rect.y;
        rect.height = jEPIn.getHeight();
        rect.y = rect.height - delta;
        try
        {
            jEPIn.scrollRectToVisible(rect);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.update(this.getGraphics());
        }
        jSPIn.validate();
    }

    public void receive(byte[] data)
    {

        // Each byte goes through BitTool.uInt and Integer.toHexString, which writes lowercase
        // without padding, so 10 shows as "a" and 5 as "5". Bytes are separated by spaces, and a
        // numbered line header is added whenever i is a multiple of 10. With hexMode off, received
        // data are not shown.
        if (hexMode)
        {
            String s = "1: ";
            int line = 0;
            for (int i = 0; i < data.length; i++)
            {
                s += Integer.toHexString(BitTool.uInt(data[i])) + " ";
                if (i % 10 == 0)
                {
                    line++;
                    s += "\r\n" + line + ": ";
                }
            }
            writeOut(s);

        }
    }

    /**
     * Shown only in text mode, the opposite case to receive.
     */
    public void write(Object source, String s)
    {
        if (!hexMode)
        {
            writeOut(s);
        }
    }

    public void writeError(Object source, int type, String s)
    {
        if (!hexMode)
        {
            writeOut(type + " " + s);
        }
    }

    /**
     * Trimming and then adding one newline makes each call exactly one line. The string is
     * inserted directly, then an InOutUpdate thread gets the same text. The caller waits at most
     * 200 ms for that thread and returns whether or not it has finished.
     */
    public void writeOut(String s)
    {
        try
        {
            s = s.trim();
            s += "\n";
            jEPOut.getDocument().insertString(jEPOut.getDocument().getLength(),
                    s, null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        InOutUpdate t = new InOutUpdate(this, jEPOut, s);
        t.start();
        try
        {
            t.join(200);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releasing the port here covers panels that were never closed explicitly.
     */
    public void finalize() throws Throwable
    {
        super.finalize();
        this.close();
    }

    public void close()
    {
        port.close(this);
    }

    public void jEPIn_keyPressed(KeyEvent e)
    {
        // Example: typing "AT" then Enter sends "AT\r\n" and sets lastPos to 3, one past the
        // newline that Enter then adds. Typing "X" makes the text "AT\nX", so the next Enter sends
        // "X\r\n". Exceptions from substring or send are printed.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            try
            {
                int i = jEPIn.getText().length();
                if (i > 0)
                {
                    String s = jEPIn.getText().substring(lastPos, i);
                    lastPos = i + 1;
                    port.send(s + "\r\n");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

    }
}

/**
 * Forwards clicks on the input area's Clear button to the panel; the adapter below does the same
 * for the output Clear button.
 */
class InOutPanel_jBClearIn_actionAdapter implements java.awt.event.ActionListener
{
    private InOutPanel adaptee;

    InOutPanel_jBClearIn_actionAdapter(InOutPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jBClearIn_actionPerformed(e);
    }
}

class InOutPanel_jBClearOut_actionAdapter implements java.awt.event.ActionListener
{
    private InOutPanel adaptee;

    InOutPanel_jBClearOut_actionAdapter(InOutPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jBClearOut_actionPerformed(e);
    }
}
