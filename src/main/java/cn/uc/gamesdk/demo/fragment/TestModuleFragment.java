/*
 * A test fragment that hooks a UC game SDK event receiver into the SDK and, on a button click,
 * reflectively calls a framework facade loaded through a static class loader. When the view is
 * created, the receiver is registered and the button is wired to this fragment. The receiver's
 * handlers only log SDK events. On destroy, the receiver is unregistered. A failed facade call is
 * unwrapped so that two SDK exceptions can produce a toast.
 */
package cn.uc.gamesdk.demo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.demo.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TestModuleFragment extends Fragment implements View.OnClickListener {

    /**
     * Must be set by other code before the button is clicked; while it is null, loadClass throws,
     * and send only prints the stack trace.
     */
    public static ClassLoader sLoaderClsLoader;

    /**
     * Each handler is tied to one SDK event number by Subscribe. Handlers with a String parameter
     * log the payload text.
     */
    SDKEventReceiver receiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            printMsg(String.format(">> 初始化成功"));
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            printMsg(String.format(">> 初始化失败:%s", data));
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            printMsg("登录成功。获取sid=" + sid);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            printMsg(desc);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            printMsg("退出登录成功");
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            printMsg("退出登录失败");
        }

        @Subscribe(event = 15)
        private void onExit(String desc) {
            printMsg(desc);
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
            printMsg(desc);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the facade class and its method again on every call. Any failure, including the
     * facade's own exception delivered as InvocationTargetException, leaves as a RuntimeException
     * carrying it as the cause.
     */
    private Bundle sendMessageSync(String id, Bundle data) {
        try {
            Class<?> frameworkFacadeCls = sLoaderClsLoader
                    .loadClass("cn.brivovia.genericframework.basic.FrameworkFacade");
            Method sendMessageSyncMethod = frameworkFacadeCls.getDeclaredMethod(
                    "sendMessageSync", String.class, Bundle.class);

            return (Bundle) sendMessageSyncMethod.invoke(sLoaderClsLoader, id,
                    data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.test_plugin, container,
                false);

        // 通过反射兼容两种注册方法名
        UCGameSdk gamesdk = UCGameSdk.defaultSdk();
        ReflectionUtils.invoke(gamesdk, UCGameSdk.class, "registerSDKEventReceiver",
                new Class[]{SDKEventReceiver.class}, receiver);
        ReflectionUtils.invoke(gamesdk, UCGameSdk.class, "registeSDKEventReceiver",
                new Class[]{SDKEventReceiver.class}, receiver);
        view.findViewById(R.id.button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            send();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before clearing the field keeps the SDK from dispatching to this fragment
        // after it is gone.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        receiver = null;
    }

    private void send() {
        try {
            // Passes no data bundle and ignores the returned Bundle.
            this.sendMessageSync("test_show_test_case", null);
        } catch (Exception e) {
            e.printStackTrace();
            // sendMessageSync wraps the facade's exception in an InvocationTargetException and a
            // RuntimeException, so the check is made on the facade's own exception.
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e;
            // Other causes, such as a missing facade class or method, produce no toast and leave
            // only the printed stack trace.
            if (cause instanceof AliLackActivityException) {
                Toast.makeText(getActivity(), "需要activity", Toast.LENGTH_SHORT).show();
            } else if (cause instanceof AliNotInitException) {
                Toast.makeText(getActivity(), "需要初始化", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Output goes only to logcat under a fixed tag; nothing appears on screen.
     */
    private void printMsg(String msg) {
        Log.d("TestModuleFragment", msg);
    }
}
