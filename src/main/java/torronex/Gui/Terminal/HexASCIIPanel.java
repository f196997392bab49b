/*
 * Puts one HexPanel in the centre and forwards the TerminalScreen calls to it, with hex mode and a
 * 16-character line break set once at construction. Typed keys reach jSPHex_keyTyped through an
 * adapter on the inner pane. That method echoes the character locally and then hands the event to
 * terminalPanel.jEPIn_keyTyped.
 */
package torronex.Gui.Terminal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Hex view of the terminal: like ASCIIPanel, but every character shows as its hex value, 16 to a
 * line. Typed keys are echoed in white and passed to terminalPanel for sending.
 */
public class HexASCIIPanel extends TerminalScreen
{
    private HexPanel jSPHex;
    TerminalPanel terminalPanel = null;

    public HexASCIIPanel(TerminalPanel terminalPanel)
    {
        super();
        this.terminalPanel = terminalPanel;
        jbInit();
        // Registered after jbInit because jSPHex is created there. HexPanel passes the listener on
        // to its HexPane, which is the component that gets the keys.
        jSPHex.addKeyListener(new HexASCIIPanel_jSPHex_keyAdapter(this));
        jSPHex.setHexMode(true);
        jSPHex.setLineBreak(16);
    }

    private void jbInit()
    {
        setLayout(new BorderLayout());
        jSPHex = new HexPanel();
        add(jSPHex, BorderLayout.CENTER);
    }

    public void setText(String text)
    {
        jSPHex.setText(text);
    }

    public void requestFocus()
    {
        jSPHex.requestFocus();
    }

    public void setBackground(Color c)
    {
        // The JPanel constructor installs look-and-feel colours and font through these overrides
        // before jbInit runs, while jSPHex is still null, hence the checks.
        if (jSPHex != null)
            jSPHex.setBackground(c);
    }

    public void setForeground(Color c)
    {
        if (jSPHex != null)
            jSPHex.setForeground(c);
    }

    public void setFont(Font f)
    {
        if (jSPHex != null)
            jSPHex.setFont(f);
    }

    public void write(String s, Color c)
    {
        jSPHex.write(s, c);
    }

    public void write(Color color, char c)
    {
        jSPHex.write(color, c);
    }

    void jSPHex_keyTyped(KeyEvent e)
    {
        // Keys typed with control held, or whose modifier mask equals 8, are neither echoed nor
        // sent.
        if (!e.isControlDown() && e.getModifiers() != 8)
        {
            // The echo is written before the event goes on, so the typed character appears in
            // white at once.
            jSPHex.write(Color.WHITE, e.getKeyChar());
            terminalPanel.jEPIn_keyTyped(e);
        }
    }
}

class HexASCIIPanel_jSPHex_keyAdapter extends KeyAdapter
{
    private HexASCIIPanel adaptee;

    HexASCIIPanel_jSPHex_keyAdapter(HexASCIIPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void keyTyped(KeyEvent e)
    {
        adaptee.jSPHex_keyTyped(e);
    }
}
