/*
 * Callbacks a StringProperty makes around a change: two veto hooks that run before the value is
 * stored, and one notice after it is stored.
 */
package ext.cmg.tools.ffs.guirunner.components;

public interface PropertyListener {

    boolean notifyBooleanChange(boolean newValue, StringProperty stringProperty);

    boolean notifyStringChange(String newValue, StringProperty stringProperty);
    void stringChanged(String newValue, StringProperty stringProperty);
}
