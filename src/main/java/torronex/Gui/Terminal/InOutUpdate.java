/*
 * Starting this thread returns at once, and the task runs later on the event thread. There,
 * setting the caret to the document length scrolls the area to its last line, and validate lays
 * out the panel again.
 */
package torronex.Gui.Terminal;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Scrolls the output area of an InOutPanel to its end on the event thread after a write.
 */
public class InOutUpdate extends Thread
{
    InOutPanel panel = null;
    JTextArea area = null;
    String text = null;

    public InOutUpdate(InOutPanel panel, JTextArea area, String text)
    {
        this.panel = panel;
        this.area = area;
        this.text = text;
    }

    public void run()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                area.setCaretPosition(area.getDocument().getLength());
                panel.validate();
            }
        });
    }
}
