/*
 * Draws and edits Description nodes of a JTree as checkboxes. Each call builds a new JCheckBox
 * labelled by showInTree(): selected when toExecute is true, cleared with a hollow square icon
 * when it is null, and tinted by the run state. The editor ends editing on the first toggle, so
 * JTree hands getCellEditorValue, a Boolean, to its model at once.
 */
package ext.cmg.tools.ffs.guirunner.jtree;

import cmg.tools.ffs.testsuit.Description;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class DescriptionTreeCellEditorAndRender extends AbstractCellEditor implements TreeCellEditor, TreeCellRenderer {

    private JCheckBox editorComp;

    /**
     * Replaces the checkbox glyph when toExecute is null: a 12 by 12 raised rectangle drawn in the
     * component's background color.
     */
    private Icon triState = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Paint as swing would do for no icon.
            Color background = c.getBackground();
            g.setColor(background);
            g.draw3DRect(x, y, getIconWidth(), getIconHeight(), true);
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }
    };

    private Component getCellComponent(Object value) {
        // Throws ClassCastException if the tree holds any other node type.
        Description description = (Description) value;
        // In state, toExecute is null, uncommitted, so tri state check box
        String treeText = description.showInTree();
        JCheckBox comp = new JCheckBox(treeText);
        Boolean toExecute = description.getToExecute();
        if (toExecute == null) {
            // show in tree cell and editor as a tri state checkbox
            comp.setSelected(false);
            comp.setIcon(triState);
        } else {
            comp.setSelected(toExecute);
        }
        Color color = getStateColor(description);
        if (color != null) {
            comp.setBackground(color);
        } else {
            // With no state color the box is transparent, so the tree's own background shows.
            comp.setOpaque(false);
        }
        return comp;

    }

    private Color getStateColor(Description description) {
        Color color = null;
        // Switching on a null state throws NullPointerException.
        switch (description.getState()) {
        case Aborted:
            color = new Color(214, 214, 214);
            break;
        case Ongoing:
            color = new Color(214, 214, 255);
            break;
        case Success:
            color = new Color(214, 255, 214);
            break;
        // Both failure states share the same light red.
        case Failed:
        case Failure:
            color = new Color(255, 214, 214);
            break;
        // Any other state gets no color.
        default:
            break;
        }
        return color;
    }

    @Override
    public Object getCellEditorValue() {
        // Autoboxed to Boolean, which DescriptionTreeModel.valueForPathChanged casts back.
        return editorComp.isSelected();
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {
        // Kept in a field because getCellEditorValue reads the box being edited.
        editorComp = (JCheckBox) getCellComponent(value);
        editorComp.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // stopCellEditing fires editing stopped itself.
                stopCellEditing();
            }
        });
        return editorComp;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Renderer and editor share one builder, so a cell looks the same while it is edited.
        return getCellComponent(value);
    }

}
