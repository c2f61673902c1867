/*
 * No-op PropertyListener adapter: both veto hooks return true so they never block a change, and
 * the after-change hook does nothing, so subclasses override only what they need.
 */
package ext.cmg.tools.ffs.guirunner.components;

public class AbstractPropertyListener implements PropertyListener {

    @Override
    public boolean notifyBooleanChange(boolean newValue, StringProperty stringProperty) {
        return true;
    }

    @Override
    public boolean notifyStringChange(String newValue, StringProperty stringProperty) {
        return true;
    }

    @Override
    public void stringChanged(String newValue, StringProperty stringProperty) {
        
    }
}
