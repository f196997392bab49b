/*
 * SimpleTreePanel calls these from its selection and mouse handlers. Each call gets the node's
 * user object, never the node itself.
 */
package torronex.Gui.SimpleTree;

import java.awt.event.MouseEvent;

/**
 * Told about the selection, double clicks and right clicks in a SimpleTreePanel; the object is
 * the user object of the node.
 */
public interface SimpleTreeListener {

  public void simpleTreeValueChanged(Object source);

  public void simpleTreeDoubleClick(MouseEvent e, Object source);

  public void simpleTreeRightMouse(MouseEvent e, Object source);
}
