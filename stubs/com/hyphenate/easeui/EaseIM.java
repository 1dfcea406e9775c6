// Stand-in for the UI kit's EaseIM: the kit's settings, i.e. the user profile provider and the
// message row delegates the chat screens use.
package com.hyphenate.easeui;

import com.hyphenate.easeui.delegate.EaseMessageAdapterDelegate;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseIM {
    private static final EaseIM INSTANCE = new EaseIM();

    private volatile EaseUserProfileProvider userProvider;
    private final List<Class<? extends EaseMessageAdapterDelegate>> messageTypes = new ArrayList<>();

    private EaseIM() {
    }

    public static EaseIM getInstance() {
        return INSTANCE;
    }

    /** Null until the app sets one. */
    public EaseUserProfileProvider getUserProvider() {
        return userProvider;
    }

    public void setUserProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    /**
     * Registers a row delegate (it needs a no-argument constructor). Each chat screen asks the
     * delegates in registration order and uses the first whose isForViewType is true; a delegate
     * that throws counts as false. Messages none of them takes get the kit's plain row.
     */
    public synchronized EaseIM addMessageType(Class<? extends EaseMessageAdapterDelegate> type) {
        if (!messageTypes.contains(type)) {
            messageTypes.add(type);
        }
        return this;
    }

    public synchronized List<Class<? extends EaseMessageAdapterDelegate>> getMessageTypes() {
        return new ArrayList<>(messageTypes);
    }
}
