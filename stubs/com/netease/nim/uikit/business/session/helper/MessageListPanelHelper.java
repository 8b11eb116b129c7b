// Stand-in for the NetEase IM UI kit (not rebuilt): tells open message lists that a session's
// messages were cleared.
package com.netease.nim.uikit.business.session.helper;

import java.util.ArrayList;
import java.util.List;

public class MessageListPanelHelper {
    private static final MessageListPanelHelper instance = new MessageListPanelHelper();
    private final List<LocalMessageObserver> observers = new ArrayList<>();

    public static MessageListPanelHelper getInstance() {
        return instance;
    }

    public void registerObserver(LocalMessageObserver observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver observer : new ArrayList<>(observers)) {
            observer.onClearMessages(account);
        }
    }

    public interface LocalMessageObserver {
        void onClearMessages(String account);
    }
}
