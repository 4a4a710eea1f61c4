package com.valnovia.netgps.widget;

/**
 * base class for all graphical widgets
 */

public abstract class BaseWidgetItem extends com.mikepenz.fastadapter.items.AbstractItem {
    /**
     * Default is 1; subclasses that don't override it all report the same value.
     */
    public int getSpanSize() {
        return 1;
    }
}
