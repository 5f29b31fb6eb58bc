package cn.gundam.sdk.shell.even;

/**
 * The receiver a game registers with UCGameSdk.
 */
public abstract class SDKEventReceiver extends BaseReceiver {
}
