/*
 * Shows a stream of characters in a black JTextPane backed by a ToHexDocument, either as hex codes
 * or as text with control characters spelled out. write(Color, char) formats one character and
 * adds a line break either by a running count or on CR/LF. It then inserts the result in the given
 * colour and starts a HexUpdate thread with the same string. hexMode and lineBreak are set from
 * outside and read on every write, and setText restarts the count.
 */
package torronex.Gui.Terminal;

import torronex.Debug;
import torronex.Device.Common.BitTool;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

public class HexPane extends JTextPane implements ActionListener
{
    ToHexDocument hexDocument = null;
    boolean hexMode = false;
    HexPanel hexPanel = null;
    /**
     * Characters written since the last setText; when lineBreak is above zero, a break follows
     * every lineBreak-th character.
     */
    int charCount = 0;
    /**
     * 0 means break after each CR or LF; a value above zero means break after that many
     * characters.
     */
    int lineBreak = 0;

    public HexPane(HexPanel hexPanel)
    {
        this.hexPanel = hexPanel;
        hexDocument = new ToHexDocument(this);
        setDocument(hexDocument);
        setBackground(Color.BLACK);
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.CTRL_MASK, false);
        // Ctrl+C anywhere in the focused window is delivered to actionPerformed with the command
        // "copy".
        registerKeyboardAction(this, "copy", copy,
                WHEN_IN_FOCUSED_WINDOW);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().compareTo("copy") == 0)
        {
            Debug.println("Test");
        }
    }

    public void setHexMode(boolean hex)
    {
        hexMode = hex;
        // The document receives the same flag, so both stay in step.
        hexDocument.setHexMode(hex);
    }

    public void setText(String text)
    {
        super.setText(text);
        charCount = 0;
    }

    public void write(String s, Color c)
    {
        try
        {
            hexDocument.insertString(getDocument().getLength(), s, c);
            setCaretPosition(getDocument().getLength());
        }
        catch (BadLocationException ex)
        {
            ex.printStackTrace();
        }
    }

    public void write(Color color, char c)
    {
        charCount++;
        String s = null;
        try
        {
            if (hexMode == true)
            {
                // Each code gets a leading space, so the codes appear space-separated.
                s = " " + BitTool.getHex(c);

            }
            else
            {
                if (BitTool.isPrintable(c))
                {
                    if (c == '\'')
                    {
                        s = "\\";
                    }
                    else
                    {
                        s = new Character(c) + "";
                    }
                }
                else
                {
                    // In text mode CR always shows as <CR>. LF shows as <LF> only when lines break
                    // by count; when lines break on CR/LF it shows as nothing, because the break
                    // itself marks it.
                    if (c == '\r')
                    {
                        s = "<CR>";
                    }
                    else if (c == '\n' && lineBreak != 0)
                    {
                        s = "<LF>";
                    }
                    else if (c == '\n' && lineBreak == 0)
                    {
                        s = "";
                    }
                    else
                    {
                        s = ".";
                    }
                }
            }

            // Example: with lineBreak 16, breaks follow characters 16, 32 and 48; with lineBreak
            // 0, a break follows each CR or LF, in hex mode as well.
            if (lineBreak != 0 && charCount % lineBreak == 0)
            {
                s += "\r\n";
            }
            else if (lineBreak == 0 && (c == '\r' || c == '\n'))
            {
                s += "\r\n";
            }

            hexDocument.setColor(color);
            try
            {
                hexDocument.insertString(hexDocument.getLength(), s, color);
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        HexUpdate t = new HexUpdate(this, hexDocument, color, s);
        t.start();

    }

    public void setLineBreak(int lineBreak)
    {
        this.lineBreak = lineBreak;
    }

    /**
     * With a view rect of y 100 and height 300, delta is 200; if the pane is 1000 high, the rect
     * becomes y 800, height 1000 before scrollRectToVisible is called.
     */
    public void refreshPanelInX()
    {

        Rectangle rect = hexPanel.sp.getViewport().getViewRect();

        int delta = rect.height - rect.y;
        rect.height = this.getHeight();
        rect.y = rect.height - delta;
        try
        {
            this.scrollRectToVisible(rect);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.update(this.getGraphics());
        }
        hexPanel.validate();
    }
}
