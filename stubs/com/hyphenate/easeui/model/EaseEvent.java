// Stand-in for the UI kit's EaseEvent: a change notice passed around on the app's LiveData bus.
package com.hyphenate.easeui.model;

import java.io.Serializable;

public class EaseEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only three kinds here; the kit's TYPE has more, such as NOTIFY.
     */
    public enum TYPE {MESSAGE, GROUP, CONTACT}

    public String event;
    public TYPE type;
    public boolean refresh;
    /** Free text, e.g. the username a contact event is about. */
    public String message;

    public EaseEvent(String event, TYPE type) {
        this.event = event;
        this.type = type;
    }

    public static EaseEvent create(String event, TYPE type) {
        return new EaseEvent(event, type);
    }

    public static EaseEvent create(String event, TYPE type, boolean refresh) {
        EaseEvent e = new EaseEvent(event, type);
        e.refresh = refresh;
        return e;
    }

    public boolean isMessageChange() {
        return type == TYPE.MESSAGE;
    }
}
