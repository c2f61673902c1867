/*
 * Named entry in a shared Properties object, with listeners that can veto and then observe
 * changes. The value lives only in settings, so getValue reads the current entry each time.
 * setValue asks each listener's notifyStringChange in registration order, stores only if none
 * refuses, then calls stringChanged on all of them.
 */
package ext.cmg.tools.ffs.guirunner.components;

import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class StringProperty {

    /**
     * LinkedBlockingDeque iterators are weakly consistent, so listeners can be added or removed
     * during a notification loop without ConcurrentModificationException.
     */
    private Queue<PropertyListener> listners = new LinkedBlockingDeque<PropertyListener>();
    private final Properties settings;
    private final String name;

    public StringProperty(Properties settings, String name, String defaultValue) {
        this.settings = settings;
        this.name = name;
        String property = getValue();
        // An existing entry is kept and only a missing one gets the default, so getValue is
        // non-null right after construction; Properties rejects a null default with
        // NullPointerException.
        if (property == null) {
            property = defaultValue;
            settings.setProperty(name, property);
        }
    }

    public void addListener(PropertyListener listener) {
        listners.add(listener);
    }

    public void removeListener(PropertyListener listener) {
        listners.remove(listener);
    }

    protected boolean notifyBooleanListeners(boolean newValue) {
        for (PropertyListener l : listners) {
            if (!l.notifyBooleanChange(newValue, this)) {
                // The first refusal ends the loop; later listeners are not asked.
                return false;
            }
        }
        return true;
    }

    protected boolean notifyStringListeners(String newValue) {
        for (PropertyListener l : listners) {
            if (!l.notifyStringChange(newValue, this)) {
                return false;
            }
        }
        return true;
    }

    protected void notifyChangeStringListeners(String newValue) {
        for (PropertyListener l : listners) {
            l.stringChanged(newValue, this);
        }

    }

    public String getValue() {
        return settings.getProperty(name);
    }

    public void setValue(String value) {
        if (!notifyStringListeners(value)) {
            return;
        }
        // Properties rejects a null value with NullPointerException.
        settings.setProperty(name, value);
        notifyChangeStringListeners(value);
    }
}
