package cn.brivovia.gamemanager.tools.compliancemonitor;

/**
 * @Description: 监听回调
 */
public interface MethodMonitorCallback {

    /**
     * 监听的方法被调起，回调此方法
     *
     * @param className  类名
     * @param methodSig  方法签名
     * @param count      被调起的次数
     * @param methodStack 调用所在栈
     */
    void onMethodCalled(String className, String methodSig, int count, String methodStack);

}
