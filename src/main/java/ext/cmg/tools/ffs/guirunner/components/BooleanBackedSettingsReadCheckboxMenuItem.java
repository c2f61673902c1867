/*
 * Keeps a Swing checkbox menu item and a PropertyBoolean in step in both directions. A click runs
 * CheckboxAcion, which asks beforeActionPerformed, copies the item's selection into the property
 * and then calls afterActionPerformed. A change made to the property elsewhere reaches the item
 * through a listener that sets its selection. Subclasses override the two hooks to gate or follow
 * a click.
 */
package ext.cmg.tools.ffs.guirunner.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

/**
 * JCheckBoxMenuItem backed by a PropertyBoolean
 * */
public class BooleanBackedSettingsReadCheckboxMenuItem extends JCheckBoxMenuItem {

    private static final long serialVersionUID = 1L;
    private final PropertyBoolean data;

    public BooleanBackedSettingsReadCheckboxMenuItem(String name, PropertyBoolean data) {
        this.data = data;
        CheckboxAcion checkboxAcion = new CheckboxAcion(name);
        this.setAction(checkboxAcion);
        // Shows the stored value from the start, before any click.
        this.setSelected(data.get());
        data.addListener(new AbstractPropertyListener() {
            @Override
            public boolean notifyBooleanChange(boolean newValue, StringProperty stringProperty) {
                // Runs in the veto phase, before the property stores the value; returning true
                // never blocks the change.
                BooleanBackedSettingsReadCheckboxMenuItem.this.setSelected(newValue);
                return true;
            };
        });
    }

    /**
     * Returning false makes the click leave the property unchanged and skips afterActionPerformed.
     */
    public boolean beforeActionPerformed(ActionEvent e, PropertyBoolean data) {
        return true;
    }

    public void afterActionPerformed(ActionEvent e, PropertyBoolean data) {

    }

    private final class CheckboxAcion extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private CheckboxAcion(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!beforeActionPerformed(e, data)) {
                return;
            }
            // JCheckBoxMenuItem has already toggled its selection when the action fires, so
            // isSelected is the new value.
            if (e.getSource() instanceof JCheckBoxMenuItem) {
                data.set(((JCheckBoxMenuItem) e.getSource()).isSelected());
            }
            afterActionPerformed(e, data);
        }
    }

}
