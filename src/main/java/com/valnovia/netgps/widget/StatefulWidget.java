package com.valnovia.netgps.widget;

import com.valnovia.netgps.RemoteService;

/**
 * extension of {@link BaseWidgetItem}
 * <p>
 * provides helper(Service), ready, visible flags
 * <p>
 * override {@link #setVisible(boolean)} for custom behavior
 */

public abstract class StatefulWidget extends BaseWidgetItem {
    /**
     * Fields are volatile so writes on one thread are seen by readers on others.
     */
    volatile RemoteService helper;
    public volatile boolean ready;
    public volatile boolean visible;

    {
        ready = false;
        visible = false;
    }

    /**
     * Default only stores the flag; subclasses override for more behavior.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }


}
