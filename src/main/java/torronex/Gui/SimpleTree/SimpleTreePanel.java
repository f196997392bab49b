/*
 * Wraps a JTree over a DefaultTreeModel whose root stays the same SimpleNode for the panel's whole
 * life. Subclasses supply the children through fillTree, which reloadTree calls after clearing
 * them. Selection changes and mouse presses become calls on the registered SimpleTreeListeners.
 * Each call gets the user object of the node concerned rather than the node. Several nodes may be
 * selected at once: getCurrentObject reads JTree.getSelectionPath, and selectedObjects collects
 * all selected paths.
 */
package torronex.Gui.SimpleTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of SimpleNodes drawn by the SimpleRenderer. Subclasses fill it in fillTree; the
 * listeners are told about selections, double clicks and right clicks with the node's user
 * object.
 */
public class SimpleTreePanel extends JPanel {

  private static final long serialVersionUID = 1L;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Subclass constructors set its user object and then call reloadTree. Field initialisers run
   * before a subclass constructor body, so root, model and tree already exist by then.
   */
  protected SimpleNode root = new SimpleNode("");
  protected DefaultTreeModel model = new DefaultTreeModel(root);
  protected JTree tree = new JTree(model);
  /**
   * Holds each listener at most once, because addListener ignores a repeat.
   */
  ArrayList<SimpleTreeListener> listeners = new ArrayList<SimpleTreeListener>();

  public SimpleTreePanel() {
    super();
    // An exception while building the components is only printed, and the panel then stays partly
    // built.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    tree.setCellRenderer(new SimpleRenderer());
    // A non-null tooltip text registers the tree with the ToolTipManager, and the explicit
    // registerComponent below repeats that.
    tree.setToolTipText("");
    // Lets several unrelated nodes be selected together, which selectedObjects then returns.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        tree_valueChanged(e);
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        tree_mousePressed(e);
      }
    });
    javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
    jScrollPane1.getViewport().add(tree);
    this.add(jScrollPane1, BorderLayout.CENTER);
  }

  public void addListener(SimpleTreeListener listener) {
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  public void removeListener(SimpleTreeListener listener) {
    listeners.remove(listener);
  }

  /**
   * Fills the root node; the plain panel shows an empty tree.
   */
  protected void fillTree(SimpleNode root) {
  }

  /**
   * Builds the tree again from the data and opens its first level.
   */
  public void reloadTree() {
    // Clearing first is needed because fillTree only adds. Without it, each reload would append a
    // second copy of every node.
    root.removeAllChildren();
    fillTree(root);
    // reload tells the JTree the whole structure changed, which also collapses everything. The
    // loop then opens each first-level node, so that level's own children become visible too.
    model.reload();
    for (int i = 0; i < root.getChildCount(); i++) {
      tree.expandPath(new TreePath(new Object[] {root, root.getChildAt(i)}));
    }
    // Row 0 is the root. Expanding it keeps the first level visible even when the root has no
    // children for the loop to open.
    tree.expandRow(0);
  }

  /**
   * Collapses every node below the root.
   */
  public void closeTree() {
    // Runs from the last row upwards, because collapsing a row removes the rows below it and would
    // shift the indices of a forward loop. Row 0, the root, stays open.
    for (int i = tree.getRowCount() - 1; i > 0; i--) {
      tree.collapseRow(i);
    }
  }

  public void setTreeBackground(Color color) {
    tree.setBackground(color);
  }

  /**
   * The user object of the node selected last; null when nothing is selected.
   */
  public Object getCurrentObject() {
    TreePath p = tree.getSelectionPath();
    // With no selection, e.g. right after reloadTree, the result is null.
    if (p == null) return null;
    return ( (SimpleNode) p.getLastPathComponent()).getUserObject();
  }

  /**
   * The user objects of all selected nodes.
   */
  public ArrayList<Object> selectedObjects() {
    ArrayList<Object> list = new ArrayList<Object>();
    // getSelectionPaths gives null, not an empty array, when nothing is selected, and the list
    // then stays empty.
    TreePath[] paths = tree.getSelectionPaths();
    if (paths != null) {
      for (TreePath p : paths) {
        list.add( ( (SimpleNode) p.getLastPathComponent()).getUserObject());
      }
    }
    return list;
  }

  /**
   * Selects the node and shows it.
   */
  public void select(SimpleNode node) {
    // getPath runs up to the root, so the node must belong to this panel's tree for the selection
    // to take.
    TreePath p = new TreePath(node.getPath());
    tree.setSelectionPath(p);
    tree.scrollPathToVisible(p);
  }

  public void tree_valueChanged(TreeSelectionEvent e) {
    TreePath p = tree.getSelectionPath();
    // Deselecting fires this event too. With nothing left selected, the listeners are not told.
    if (p == null) return;
    Object o = ( (SimpleNode) p.getLastPathComponent()).getUserObject();
    // Iterates over a copy, so a listener may add or remove listeners during the call without a
    // ConcurrentModificationException.
    for (SimpleTreeListener l : new ArrayList<SimpleTreeListener>(listeners)) {
      l.simpleTreeValueChanged(o);
    }
  }

  /**
   * A right click selects the node under the mouse (unless it is selected already) before the
   * listeners are told.
   */
  public void tree_mousePressed(MouseEvent e) {
    // Presses outside any node's row give null and are ignored.
    TreePath p = tree.getPathForLocation(e.getX(), e.getY());
    if (p == null) return;
    Object o = ( (SimpleNode) p.getLastPathComponent()).getUserObject();
    if (SwingUtilities.isRightMouseButton(e)) {
      // Keeps an existing multiple selection when the click lands on one of its nodes, so the
      // listener's action can apply to all of them.
      if (!tree.isPathSelected(p)) {
        tree.setSelectionPath(p);
      }
      for (SimpleTreeListener l : new ArrayList<SimpleTreeListener>(listeners)) {
        l.simpleTreeRightMouse(e, o);
      }
    }
    else if (e.getClickCount() == 2) {
      // Only a press with a click count of exactly 2 reaches simpleTreeDoubleClick, and it is
      // reported on press, before the release. A third quick press gives 3 and is ignored.
      for (SimpleTreeListener l : new ArrayList<SimpleTreeListener>(listeners)) {
        l.simpleTreeDoubleClick(e, o);
      }
    }
  }
}
