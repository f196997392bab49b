/*
 * Adds no behaviour to DefaultMutableTreeNode. It is the type the tree panels cast every path
 * component to.
 */
package torronex.Gui.SimpleTree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of a SimpleTreePanel; its user object is a String, an Address, a device or a channel.
 */
public class SimpleNode extends DefaultMutableTreeNode {

  private static final long serialVersionUID = 1L;

  public SimpleNode(Object userObject) {
    super(userObject);
  }

}
