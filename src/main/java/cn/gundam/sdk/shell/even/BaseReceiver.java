package cn.gundam.sdk.shell.even;

/**
 * Holds @Subscribe methods. It gets events while it is registered with EventPublisher.
 */
public abstract class BaseReceiver {

    public void detach() {
        EventPublisher.instance().unregister(this);
    }
}
