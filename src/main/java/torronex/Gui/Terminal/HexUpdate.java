/*
 * Its run only queues work on the Swing event thread. There, moving the caret to
 * document.getLength() makes the pane scroll to its last character, and refreshPanelInX redraws
 * it. Starting the thread returns at once, and the queued step runs after any event-thread work
 * queued before it.
 */
package torronex.Gui.Terminal;

import java.awt.Color;

import javax.swing.SwingUtilities;

/**
 * Scrolls a HexPane to its end on the event thread after a write; the text itself is already in
 * the document.
 */
public class HexUpdate extends Thread
{
    HexPane hexPane = null;
    ToHexDocument document = null;
    Color color = null;
    String text = null;

    public HexUpdate(HexPane hexPane, ToHexDocument document, Color color, String text)
    {
        this.hexPane = hexPane;
        this.document = document;
        this.color = color;
        this.text = text;
    }

    public void run()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                hexPane.setCaretPosition(document.getLength());
                hexPane.refreshPanelInX();
            }
        });
    }
}
