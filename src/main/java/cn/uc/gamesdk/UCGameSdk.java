/*
 * Provides one process-wide facade over a loaded ISdk implementation and gates every business call
 * on a three-state init flow. initSdk checks the Activity, sets up the environment and logging,
 * and copies the caller's params with extra shell keys. From IDLE, it then loads the
 * implementation on a worker thread and passes it those params. The result comes back later as
 * event 201 or 202 on the internal receiver, which sets the state and republishes it as event 1 or
 * 2. login, pay and the other calls throw until the state is INIT_SUCC and sdk is set; after that
 * they forward a new SDKParams tagged with a function name to sdk.execute.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.gundam.sdk.shell.ISdk;
import cn.gundam.sdk.shell.ShellEnvironment;
import cn.gundam.sdk.shell.VersionInfo;
import cn.gundam.sdk.shell.even.BaseReceiver;
import cn.gundam.sdk.shell.even.EventPublisher;
import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.GameParams;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.log.LogConfig;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.log.SdkStatistics;
import cn.uc.gamesdk.preload.SdkPreloader;
import cn.uc.gamesdk.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SDK代理
 *
 */
public class UCGameSdk {

    /**
     * Registered with VersionInfo in the constructor, and also passed to SdkLogger and sent in the
     * params under ve.
     */
    private static final String SDK_VERSION = "9.1.7";

    /**
     * Sent to the implementation under the sdk_prefix_event key.
     */
    private static final int EVENT_PREFIX = 100;

    /**
     * 代理SDK调用对象
     */
    private ISdk sdk = null;
    /**
     * 初始化状态
     */
    private InitState state = InitState.IDLE;

    /**
     * 加载界面
     */
    private LoadingView loadingView;

    private static final String TAG = UCGameSdk.class.getSimpleName();

    // 用于记录日志上报时长
    private static Long initStartTime = System.currentTimeMillis();

    /**
     * Lazy holder: the single UCGameSdk is built on the first defaultSdk call, and only once,
     * through JVM class initialization.
     */
    private static class SdkHolder {
        static final UCGameSdk INSTANCE = new UCGameSdk();
    }

    /**
     * SDK初始化状态
     *
     */
    private enum InitState {
        /**
         * 空闲初始态，或失败状态
         */
        IDLE,
        /**
         * SDK正在初始化中......
         */
        INIT_ING,
        /**
         * SDK初始化成功状态
         */
        INIT_SUCC,
        ;
    }

    /**
     * Instance field initializers run before this constructor body, so receiver is already built
     * when it is registered here.
     */
    private UCGameSdk() {
        VersionInfo.setVersion(SDK_VERSION);
        EventPublisher.instance().register(receiver);
    }

    public static final UCGameSdk defaultSdk() {
        return SdkHolder.INSTANCE;
    }

    /**
     * Turns the implementation's events 201, 202 and 203 into state changes and the public events
     * 1 and 2; each handler is tagged with its event number through Subscribe.
     */
    private BaseReceiver receiver = new BaseReceiver() {
        @Subscribe(event = 201)
        void onInitSuccess(String data) {
            hideLoadingView();
            // Once this is set, checkInitialized passes as long as sdk is non-null.
            state = InitState.INIT_SUCC;
            EventPublisher.instance().publish(1, data);
            // SDK请求初始化接口的耗时和返回状态
            SdkStatistics.recordInitSuccess();
        }

        @Subscribe(event = 202)
        void onInitFailed(String data) {
            hideLoadingView();
            // Clearing sdk and returning to IDLE lets a later initSdk call load the implementation
            // again.
            sdk = null;
            state = InitState.IDLE;
            EventPublisher.instance().publish(2, data);
            // SDK请求初始化接口的耗时和返回状态
            SdkStatistics.recordInitFailure();
        }

        @Subscribe(event = 203)
        void onLoadingDismissed(String data) {
            hideLoadingView();
        }
    };

    /**
     * Wrapped with Collections.synchronizedList, so each add and remove is synchronized; the list
     * only tracks receivers, and events reach them through EventPublisher.
     */
    private List<SDKEventReceiver> receivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    /**
     * 注册事件监听器
     * @param eventReceiver 事件监听器
     */
    public void registerSDKEventReceiver(SDKEventReceiver eventReceiver) {
        // A null receiver is ignored without an exception.
        if (eventReceiver != null) {
            this.receivers.add(eventReceiver);
            EventPublisher.instance().register(eventReceiver);
        }
    }

    /**
     * 取消注册事件监听器
     * @param eventReceiver 事件监听器
     */
    public void unregisterSDKEventReceiver(SDKEventReceiver eventReceiver) {
        if (eventReceiver != null) {
            this.receivers.remove(eventReceiver);
            // Detaching is left to the receiver itself; no EventPublisher call is made here.
            eventReceiver.detach();
        }
    }

    /**
     * SDK初始化
     *
     * @param activity
     *            Activity
     * @param sdkParams
     *            参数
     * @throws AliLackActivityException
     *             activity对象为空
     */
    public void initSdk(final Activity activity, final SDKParams sdkParams) throws AliLackActivityException {
        // Shows the loading view by default.
        initSdk(activity, sdkParams, true);
    }

    /**
     * 内部SDK初始化
     *
     * @param activity
     *            Activity
     * @param sdkParams
     *            参数
     * @param isShowInitView
     *            是否显示加载中界面
     */
    public void initSdk(final Activity activity, final SDKParams sdkParams, boolean isShowInitView)
            throws AliLackActivityException {

        // Throws AliLackActivityException for a null activity before any environment, logging or
        // state is touched.
        checkActivity(activity);

        // 主应用进行全局环境相关初始化
        ShellEnvironment.init(activity);
        SdkLogger.init(activity, SDK_VERSION);

        SdkLogger.debug(TAG, "initSdk", "进入SDK初始化");
        // 用于计算日志上报的时间
        initStartTime = System.currentTimeMillis();
        // The shell keys below are added on top of the caller's entries, including the
        // initStartTime taken for this call.
        final SDKParams inSdkParam = new SDKParams(sdkParams);
        inSdkParam.put("sdk_product_name", "ucgamesdk");
        inSdkParam.put("sdk_module_name", "cn.uc.gamesdk.loader");
        inSdkParam.put("sdk_log_collect", LogConfig.getCollectConfig());
        inSdkParam.put("sdk_prefix_event", EVENT_PREFIX);
        inSdkParam.put("ve", SDK_VERSION);
        inSdkParam.put("initStartTime", initStartTime);

        // debugMode defaults to false and gameParams to a new ParamInfo when absent; both are
        // written to the global GameParams before the state switch, so they are updated even when
        // init is already running or finished.
        boolean debug = inSdkParam.get("debugMode", false);
        final ParamInfo gameParamInfo = inSdkParam.get("gameParams", new ParamInfo());
        GameParams.INSTANCE.setDebug(debug).setGameParams(gameParamInfo);

        // 计算SDK初始化时间
        SdkStatistics.recordInitStart(initStartTime);

        // INIT_ING records an abort and does nothing more, INIT_SUCC publishes success event 1
        // again, and IDLE starts a load.
        switch (state) {
        case INIT_ING:
            SdkLogger.debug(TAG, "initSdk", "SDK正在初始化");
            SdkStatistics.recordInitAbort("initing");
            break;
        case INIT_SUCC:
            SdkLogger.debug(TAG, "initSdk", "SDK初始化成功");
            SdkStatistics.recordInitSuccess();
            // 如果成功，在分发一下事件
            EventPublisher.instance().publish(1, "初始化成功");
            break;
        case IDLE:
            SdkLogger.debug(TAG, "initSdk", "进入SDK初始化");
            // Set before the thread starts, so a second initSdk that arrives during loading takes
            // the INIT_ING branch instead of loading a second time.
            state = InitState.INIT_ING;

            // 进行SDK初始化
            SdkLogger.info(TAG, "init", "Sdk壳端版本号:" + SDK_VERSION);

            // Preloading runs off the calling thread; its result comes back through the sdk field
            // and the published events, not through a return value.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SdkLogger.debug(TAG, "initSdk", "开始预加载...");
                    SdkStatistics.recordPreloadStart();
                    // sdk is assigned here on the worker thread. checkInitialized also requires
                    // INIT_SUCC, which only the 201 handler sets, so a non-null sdk on its own
                    // does not unlock calls.
                    sdk = SdkPreloader.getInstance().load(activity.getApplication());
                    if (null != sdk) {
                        SdkStatistics.recordPreloadSuccess();
                        // SDK初始化开始
                        if (isShowInitView && activity instanceof Activity) {
                            // 显示"加载中的界面"
                            showLoadingView(activity);
                        }
                        SdkLogger.debug(TAG, "initSdk", "业务初始化开始...");
                        // After this returns, the state stays INIT_ING until the implementation
                        // publishes 201 or 202.
                        sdk.init(activity, inSdkParam);
                        SdkLogger.debug(TAG, "initSdk", "业务初始化结束");
                    } else {
                        SdkLogger.debug(TAG, "initSdk", "预加载失败");
                        SdkStatistics.recordInitAbort("preloader");
                        EventPublisher.instance().publish(2, "初始化失败");
                        // Back to IDLE so that initSdk can be retried; sdk is already null in this
                        // branch.
                        state = InitState.IDLE;
                    }
                }
            }).start();
            break;
        default:
            break;
        }
    }

    /**
     * 显示加载中界面
     *
     * @param activity 所在Activity
     */
    private void showLoadingView(final Activity activity) {
        // The view object is created here on the worker thread, and showing it is posted to the
        // activity's UI thread.
        if (activity != null) {
            loadingView = new LoadingView();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the Runnable runs: if hideLoadingView has already run
                    // and cleared it, nothing is shown.
                    LoadingView v = loadingView;
                    if (v != null) {
                        v.show(activity);
                    }
                }
            });
        }
    }

    private void hideLoadingView() {
        // The field is cleared before dismissing, so a second call, for example 202 followed by
        // 203, finds null and dismisses nothing.
        LoadingView v = this.loadingView;
        this.loadingView = null;
        if (v != null) {
            v.dismiss();
        }
    }

    /**
     * 登陆
     *
     * @param activity
     *            Activity
     * @param param
     *            参数
     * @throws AliLackActivityException
     *             activity对象为空
     * @throws AliNotInitException
     *             SDK没有初始化
     */
    public void login(Activity activity, SDKParams param) throws AliLackActivityException, AliNotInitException {
        // checkActivity and checkInitialized either return true or throw, so the && never skips
        // the call silently; login forwards param without checking whether it is empty.
        if (checkActivity(activity) && checkInitialized()) {
            SDKParams sdkParams = new SDKParams(param);
            sdkParams.setFunction("login");
            sdk.execute(activity, sdkParams);
        }
    }

    /**
     * 支付
     *
     * @param activity
     *            Activity
     * @param param
     *            参数
     * @throws AliNotInitException
     *             SDK没有初始化
     * @throws IllegalArgumentException
     *             参数为空
     */
    public void pay(Activity activity, SDKParams param) throws IllegalArgumentException, AliLackActivityException,
            AliNotInitException {
        if (checkActivity(activity) && checkInitialized()) {
            // Unlike login, pay rejects a null or empty param with IllegalArgumentException, but
            // only after the activity and init checks pass.
            if (param == null || param.isEmpty()) {
                throw new IllegalArgumentException("sdkParams不能为空");
            }
            SDKParams sdkParams = new SDKParams(param);
            sdkParams.setFunction("pay");
            sdk.execute(activity, sdkParams);
        }
    }

    /**
     * 扩展数据提交
     *
     * @param activity
     *            Activity
     * @param param
     *            参数
     * @throws IllegalArgumentException
     *             参数为空
     * @throws AliNotInitException
     *             SDK没有初始化
     */
    public void submitRoleData(Activity activity, SDKParams param) throws IllegalArgumentException, AliNotInitException,
            AliLackActivityException {
        if (checkActivity(activity) && checkInitialized()) {
            if (param == null || param.isEmpty()) {
                throw new IllegalArgumentException("sdkParams不能为空");
            }
            SDKParams sdkParams = new SDKParams(param);
            // Role data is forwarded under the function name submit_extend_data.
            sdkParams.setFunction("submit_extend_data");
            sdk.execute(activity, sdkParams);
        }
    }

    /**
     * Same checks as login; param may be empty.
     */
    public void logout(Activity activity, SDKParams param) throws AliLackActivityException, AliNotInitException {
        if (checkActivity(activity) && checkInitialized()) {
            SDKParams sdkParams = new SDKParams(param);
            sdkParams.setFunction("logout");
            sdk.execute(activity, sdkParams);
        }
    }

    /**
     * 退出
     *
     * @param activity
     *            Activity
     * @param param
     *            参数
     * @throws AliLackActivityException
     *             activity对象为空
     * @throws AliNotInitException
     *             SDK没有初始化
     */
    public void exit(Activity activity, SDKParams param) throws AliLackActivityException, AliNotInitException {
        if (checkActivity(activity) && checkInitialized()) {
            SDKParams sdkParams = new SDKParams(param);
            // Exit is forwarded under the function name exit_sdk.
            sdkParams.setFunction("exit_sdk");
            sdk.execute(activity, sdkParams);
        }
    }

    /**
     * 其他业务
     *
     * @param activity
     *            Activity
     * @param param
     *            参数
     * @throws AliLackActivityException
     *             activity对象为空
     * @throws AliNotInitException
     *             SDK没有初始化
     */
    public void execute(Activity activity, SDKParams param) throws AliLackActivityException, AliNotInitException {
        if (checkActivity(activity) && checkInitialized()) {
            if (param == null || param.isEmpty()) {
                throw new IllegalArgumentException("sdkParams不能为空");
            }
            // Because the default is an empty string, a missing action key fails the check below
            // just like an empty value.
            String action = param.get("action", "");
            if (TextUtils.isEmpty(action)) {
                throw new IllegalArgumentException("action不能为空");
            }

            SDKParams sdkParams = new SDKParams(param);
            // Every generic call goes through exec_native_service, with the action left inside the
            // params.
            sdkParams.setFunction("exec_native_service");
            sdk.execute(activity, sdkParams);
        }
    }

    /**
     * 检查activity对象是否合法性
     *
     * @param activity 待检查的Activity
     * @return 合法时返回true
     * @throws AliLackActivityException activity为空
     */
    private boolean checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity为空");
        }
        return true;
    }

    /**
     * 检查是否正确初始化
     *
     * @return 已初始化时返回true
     * @throws AliNotInitException 未初始化
     */
    private boolean checkInitialized() throws AliNotInitException {
        // Both conditions are needed: sdk is set on the worker thread before init finishes, and
        // state becomes INIT_SUCC only after event 201.
        if (sdk == null || state != InitState.INIT_SUCC) {
            throw new AliNotInitException("未初始化");
        }
        return true;
    }

}
