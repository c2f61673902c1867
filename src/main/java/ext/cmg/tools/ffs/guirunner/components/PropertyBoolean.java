/*
 * Boolean view of one settings entry, stored as the text true or false through StringProperty.
 */
package ext.cmg.tools.ffs.guirunner.components;

import java.util.Properties;

/**
 * Boolean backed by settings properties
 * */
public class PropertyBoolean extends StringProperty{

    public PropertyBoolean(Properties settings, String name, boolean defaultValue) {
        super(settings, name, String.valueOf(defaultValue));
    }

    public void set(boolean value) {
        // Boolean listeners may veto first, then setValue runs the string veto, store and notice,
        // so one set passes two veto rounds.
        if (!notifyBooleanListeners(value)) {
            return;
        }
        super.setValue(String.valueOf(value));
    }

    public boolean get() {
        // Any stored text other than true, in any case, reads as false.
        return Boolean.parseBoolean(super.getValue());
    }

    
}
