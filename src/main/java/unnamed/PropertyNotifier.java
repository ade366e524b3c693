/*
 * Extends PropertyChangeSupport with setters that fire a change event only when the value has
 * actually changed, using the stored bean as the event source.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

public class PropertyNotifier extends PropertyChangeSupport {
    private Object bean;

    public PropertyNotifier(Object sourceBean) {
        super(sourceBean);
        bean = sourceBean;
    }

    public void setIntArrayProperty(String name, int[] oldValue, int[] newValue) {
        // Two non-null arrays with equal contents suppress the event; if either array is null, the
        // event is built and fired.
        if (oldValue != null && newValue != null && Arrays.equals(oldValue, newValue)) {
            return;
        }
        firePropertyChange(new PropertyChangeEvent(bean, name, oldValue, newValue));
    }

    public void setFloatProperty(String name, float oldValue, float newValue) {
        // Differences up to 0.001 are ignored: 1.0 to 1.0005 fires nothing, while 1.0 to 1.002
        // fires; a NaN on either side never fires.
        if (Math.abs(oldValue - newValue) > 0.001f) {
            firePropertyChange(new PropertyChangeEvent(bean, name, oldValue, newValue));
        }
    }
}
