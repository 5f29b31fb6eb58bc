package cn.uc.gamesdk.demo.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the signed-in account id and tells each listener when it changes.
 */
public class AccountIDManager {

    public interface Listener {
        void onUpdate(String accountID);
    }

    private static final AccountIDManager INSTANCE = new AccountIDManager();

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    private volatile String accountID;

    public static AccountIDManager instance() {
        return INSTANCE;
    }

    /**
     * The listener is told the current id at once.
     */
    public void registerListener(Listener listener) {
        listeners.add(listener);
        listener.onUpdate(accountID);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
        for (Listener listener : listeners) {
            listener.onUpdate(accountID);
        }
    }
}
