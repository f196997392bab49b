/*
 * Wraps a HexPane in a JScrollPane and forwards text, mode, selection, focus and key-listener
 * calls to it, so callers never reach the pane directly. The pane is created with this panel as
 * its owner.
 */
package torronex.Gui.Terminal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Scrolling frame around one HexPane; key listeners and colours go to the pane.
 */
public class HexPanel extends JPanel
{
    JScrollPane sp = new JScrollPane();
    HexPane hexPane = null;

    public HexPanel()
    {
        setLayout(new BorderLayout());
        hexPane = new HexPane(this);
        sp.getViewport().add(hexPane);
        add(sp, BorderLayout.CENTER);
    }

    public void setHexMode(boolean hex)
    {
        hexPane.setHexMode(hex);
    }

    public void setLineBreak(int lineBreak)
    {
        hexPane.setLineBreak(lineBreak);
    }

    public void setText(String text)
    {
        hexPane.setText(text);
    }

    public void write(String s, Color c)
    {
        hexPane.write(s, c);
    }

    public void write(Color color, char c)
    {
        hexPane.write(color, c);
    }

    public String getSelectedText()
    {
        return hexPane.getSelectedText();
    }

    public String getText()
    {
        return hexPane.getText();
    }

    public void requestFocus()
    {
        hexPane.requestFocus();
    }

    /**
     * Listeners go only to the pane, never to the panel. It stays synchronized like
     * Component.addKeyListener, which it overrides.
     */
    public synchronized void addKeyListener(KeyListener l)
    {
        hexPane.addKeyListener(l);
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);
        // hexPane is still null while the JPanel constructor installs look-and-feel colours and
        // font through these overrides, so the check guards that first call. Afterwards, both the
        // panel and the pane get the value.
        if (hexPane != null)
            hexPane.setBackground(c);
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        if (hexPane != null)
            hexPane.setForeground(c);
    }

    public void setFont(Font f)
    {
        super.setFont(f);
        if (hexPane != null)
            hexPane.setFont(f);
    }
}
