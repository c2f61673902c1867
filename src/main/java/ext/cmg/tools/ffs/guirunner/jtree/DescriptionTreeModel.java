/*
 * TreeModel over a Description hierarchy: children come from getChildren(), and a node is a leaf
 * when it is not a suite. Edits write toExecute back into the Description. Node-change events are
 * queued to the Swing event thread, while root replacement sends a structure-change event on the
 * calling thread. Each event carries the path from the node's topmost parent down to the node,
 * built by getPathToRoot.
 */
package ext.cmg.tools.ffs.guirunner.jtree;

import cmg.tools.ffs.testsuit.Description;

import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class DescriptionTreeModel implements TreeModel {

    private Description root;
    /**
     * LinkedHashSet ignores a listener added twice and notifies listeners in the order they were
     * added.
     */
    private final Set<TreeModelListener> listners = new LinkedHashSet<TreeModelListener>();

    public DescriptionTreeModel(Description root) {
        this.root = root;
    }

    public void nodeUpdated(Description d) {
        TreePath treePath = getPathToRoot(d);
        // Used after a Description's data changes, so the tree redraws that node.
        nodeChanged(treePath);
    }

    private void treeUpdated(Description d) {
        TreePath treePath = getPathToRoot(d);
        treeStructureChanged(treePath);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        Description desc = (Description) path.getLastPathComponent();
        // newValue is the Boolean from the cell editor; any other type throws ClassCastException.
        desc.setToExecute((Boolean) newValue);
        nodeChanged(path);
    }

    private void nodeChanged(final TreePath path) {
        // Queued, so listeners get the event on the event thread even when the change came from
        // another thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (TreeModelListener l : listners) {
                    TreeModelEvent treeModelEvent = new TreeModelEvent(this, path);
                    l.treeNodesChanged(treeModelEvent);
                }
            }
        });
    }

    private void treeStructureChanged(final TreePath path) {
        // Fired directly, unlike nodeChanged, so listeners run on the calling thread.
        for (TreeModelListener l : listners) {
            TreeModelEvent treeModelEvent = new TreeModelEvent(this, path);
            l.treeStructureChanged(treeModelEvent);
        }
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listners.remove(l);
    }

    @Override
    public boolean isLeaf(Object node) {
        if (node instanceof Description) {
            Description description = (Description) node;
            // A suite is a branch even when it has no children.
            return !description.isSuite();
        }
        throw new ClassCastException("node is not a Description");
    }

    @Override
    public Description getRoot() {
        return root;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof Description && child instanceof Description) {
            Description parentDesc = (Description) parent;
            // List.indexOf gives -1 when child is not among the parent's children.
            return parentDesc.getChildren().indexOf(child);
        }
        throw new ClassCastException("NOT (parent instanceof Description && child instanceof Description)");
    }

    @Override
    public int getChildCount(Object parent) {
        return ((Description) parent).getChildren().size();
    }

    @Override
    public Object getChild(Object parent, int index) {
        // An index outside the children list throws IndexOutOfBoundsException from List.get.
        return ((Description) parent).getChildren().get(index);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listners.add(l);
    }

    public void setRoot(Description newRoot) {
        root = newRoot;
        // A structure change at the new root's path makes listeners reload the whole tree.
        treeUpdated(root);
    }

    public TreePath getPathToRoot(Description node) {
        Deque<Description> path = new LinkedList<Description>();
        // Adding each ancestor at the front yields a root-first path: for C whose parent is B
        // whose parent is A, the path is [A, B, C].
        appendGetPathToRoot(path, node);
        return new TreePath(path.toArray());
    }

    private void appendGetPathToRoot(Deque<Description> path, Description node) {
        path.addFirst(node);
        Description parent = node.getParent();
        if (parent != null) {
            // Recursion depth equals the node's depth in the hierarchy.
            appendGetPathToRoot(path, parent);
        }
    }

    public void selectOnly(Description description) {
        Description descriptionRoot = description.getRoot();
        // Clears from the top first and then marks the chosen node, so its true is written last.
        descriptionRoot.setToExecute(false);
        description.setToExecute(true);
        nodeUpdated(descriptionRoot);
    }
}
