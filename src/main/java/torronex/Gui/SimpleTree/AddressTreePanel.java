/*
 * Builds a tree of addresses and their nested devices from Address.list, reloading each address's
 * and each device's device list while it builds. Addresses are sorted by "city-name" with case
 * ignored, while devices keep the order devices() returns. Searches walk the whole tree depth
 * first: findNode matches by identity of the user object, and findDevice matches by name.
 * reloadCurrentTree and addNode keep the view in step with changed data. The first rebuilds the
 * tree and restores the expanded paths and the selection. The second inserts a single node without
 * a full rebuild.
 */
package torronex.Gui.SimpleTree;

import torronex.Address;
import torronex.Device.Common.BasicDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * The tree of the measuring sites: the root title, below it the addresses, below each address
 * its devices and below a device its child devices.
 */
public class AddressTreePanel extends SimpleTreePanel {

  private static final long serialVersionUID = 1L;

  public AddressTreePanel(String rootTitle) {
    super();
    // Set before reloadTree, whose model.reload makes the tree redraw the root with this title.
    root.setUserObject(rootTitle);
    reloadTree();
  }

  @Override
  protected void fillTree(SimpleNode root) {
    // Copied into a new list, so sorting leaves the order of the collection Address.list returns
    // untouched.
    ArrayList<Address> addresses = new ArrayList<Address>(Address.list());
    Collections.sort(addresses, new Comparator<Address>() {
      public int compare(Address a1, Address a2) {
        return text(a1).compareToIgnoreCase(text(a2));
      }
    });
    for (Address a : addresses) {
      a.reloadDeviceList();
      SimpleNode n = new SimpleNode(a);
      root.add(n);
      for (BasicDevice d : a.devices()) {
        n.add(deviceNode(d));
      }
    }
  }

  String text(Address a) {
    // Null parts count as empty. For example, a null city with name "Lager" gives "-Lager", which
    // sorts before any key starting with a letter or digit because '-' comes first.
    return (a.getCity() == null ? "" : a.getCity()) + "-" + (a.getName() == null ? "" : a.getName());
  }

  SimpleNode deviceNode(BasicDevice d) {
    SimpleNode n = new SimpleNode(d);
    // Reloads before reading, so every rebuild reflects the current children. The recursion goes
    // as deep as the devices are nested.
    d.reloadDeviceList();
    for (BasicDevice c : d.devices()) {
      n.add(deviceNode(c));
    }
    return n;
  }

  /**
   * Builds the tree again and selects the object that was selected before, if it is still there.
   */
  public void reloadCurrentTree() {
    Object current = getCurrentObject();
    // Paths are recorded before the rebuild because reloadTree replaces every node. The old paths
    // then hold nodes no longer in the tree, so each one is looked up again by its user object.
    ArrayList<TreePath> open = new ArrayList<TreePath>();
    for (int i = 0; i < tree.getRowCount(); i++) {
      if (tree.isExpanded(i)) open.add(tree.getPathForRow(i));
    }
    reloadTree();
    for (TreePath p : open) {
      // Matches by identity, so an open branch is restored only if the rebuilt tree holds the very
      // same object, e.g. the same Address instance from Address.list.
      SimpleNode n = findNode(root, ( (SimpleNode) p.getLastPathComponent()).getUserObject());
      if (n != null) tree.expandPath(new TreePath(n.getPath()));
    }
    if (current != null) {
      SimpleNode n = findNode(root, current);
      if (n != null) select(n);
    }
  }

  /**
   * The node of the object below the node (depth first); null if there is none.
   */
  SimpleNode findNode(SimpleNode node, Object object) {
    // Compares with == rather than equals, so an equal but distinct object is not found.
    if (node.getUserObject() == object) return node;
    for (int i = 0; i < node.getChildCount(); i++) {
      SimpleNode n = findNode( (SimpleNode) node.getChildAt(i), object);
      if (n != null) return n;
    }
    return null;
  }

  /**
   * Adds an address (below the root) or a device (below its parent device, else below its
   * address) and selects it.
   */
  public void addNode(Object object) {
    SimpleNode parent = root;
    if (object instanceof BasicDevice) {
      BasicDevice d = (BasicDevice) object;
      SimpleNode p = null;
      if (d.getParentDevice() != null) {
        p = findNode(root, d.getParentDevice());
      }
      if (p == null && d.getAddress() != null) {
        p = findNode(root, d.getAddress());
      }
      // A device whose parent device and address are both absent from the tree goes below the
      // root.
      if (p != null) parent = p;
    }
    // Looks only below the chosen parent. If a node for the object is already there, it is reused
    // and just selected.
    SimpleNode n = findNode(parent, object);
    if (n == null) {
      n = new SimpleNode(object);
      parent.add(n);
      // Reports only the one inserted index, so the tree shows the node without a full reload,
      // which would collapse open branches.
      model.nodesWereInserted(parent, new int[] {parent.getIndex(n)});
    }
    select(n);
  }

  /**
   * Selects the device with this name (case ignored).
   */
  public void find(String deviceName) {
    SimpleNode n = findDevice(root, deviceName);
    if (n != null) select(n);
  }

  SimpleNode findDevice(SimpleNode node, String deviceName) {
    Object o = node.getUserObject();
    // Nodes whose device has a null name are skipped. When names repeat, the first match in
    // depth-first order wins.
    if (o instanceof BasicDevice && ( (BasicDevice) o).getName() != null
        && ( (BasicDevice) o).getName().equalsIgnoreCase(deviceName)) {
      return node;
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      SimpleNode n = findDevice( (SimpleNode) node.getChildAt(i), deviceName);
      if (n != null) return n;
    }
    return null;
  }
}
