package cn.gundam.sdk.shell.param;

/**
 * The scene in which role data is submitted.
 */
public enum SceneParam {
    CREATE_ROLE
}
