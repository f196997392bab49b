/*
 * Keeps terminal text as a styled Swing document in which every inserted run gets its own
 * foreground colour. Callers either pass a colour with each insert or set a default with setColor,
 * which inserts without a colour then use.
 */
package torronex.Gui.Terminal;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Document of a HexPane: each insert carries its own colour (sent white, received green, errors
 * red). Text that is inserted without a colour takes the last colour set.
 */
public class ToHexDocument extends DefaultStyledDocument
{
    HexPane hexPane = null;
    boolean hexMode = false;
    Color color = Color.WHITE;

    public ToHexDocument(HexPane hexPane)
    {
        this.hexPane = hexPane;
    }

    public void setHexMode(boolean hexMode)
    {
        this.hexMode = hexMode;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void insertString(int offset, String s, Color c) throws BadLocationException
    {
        SimpleAttributeSet set = new SimpleAttributeSet();
        // A null c falls back to the field color, which is white until setColor changes it; so
        // after setColor(Color.RED), insertString(0, "AT", null) writes red text.
        StyleConstants.setForeground(set, c == null ? color : c);
        super.insertString(offset, s, set);
    }
}
