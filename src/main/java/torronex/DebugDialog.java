/*
 * Swing dialog that serves as a DebugListener: write appends text to a scrollable editor pane and
 * then scrolls the view, and debug dumps a byte array one line per byte, with its index, its
 * unsigned decimal value and its upper-case hex from uInt.
 */
package torronex;

import torronex.Tools.DebugListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

public class DebugDialog extends JDialog implements DebugListener{
	private static final long serialVersionUID = 6031262961944490981L;
	JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JEditorPane jEPText = new JEditorPane();

  public DebugDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
    	this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      pack();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

  public DebugDialog() {
    this(new Frame(), "DebugDialog", false);
  }

  private void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    this.getContentPane().add(panel1);
    panel1.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jEPText);
  }

  public void debug(byte[] b){
  	for (int i=0;i<b.length;i++){
  		write("\n"+i+":\t "+uInt(b[i])+"\tHex: "+Integer.toHexString(uInt(b[i])).toUpperCase());
  	}
  }
  
  /**
   * uInt
   * @param b byte
   * @return int
   */
  public synchronized static int uInt(byte b){
  	int i=0;
  	// Maps a signed byte into 0..255: -1 becomes 255, -128 becomes 128, and 5 stays 5.
  	if (b>=0)
  		i = b;
  	else
  		i = 256+b;
  	return i;
  }

  
	public void write(String s){
		try{
			// Inserting at the document's current length appends, so earlier text is kept.
			jEPText.getDocument().insertString(jEPText.getDocument().getLength(), s, null);
		}
		catch (BadLocationException ex){
			ex.printStackTrace();
		}
		refreshPanelOut();
	}

	public void refreshPanelOut() {
		Rectangle rect = jScrollPane1.getViewport().getViewRect();
		// delta is the visible height minus the scroll offset. For example, height 200 at y 50
		// gives 150, and with an editor 1000 high the rectangle starts at y 850, which moves the
		// view toward the end of the text.
		int delta = rect.height - rect.y;
        rect.height = jEPText.getHeight();
        rect.y = rect.height-delta;
		try{
			jEPText.scrollRectToVisible(rect);
		}catch (Exception e) {
			e.printStackTrace();
			// If scrolling throws, the dialog is repainted directly instead.
			update(getGraphics());
		}
		jScrollPane1.validate();
	}

}
