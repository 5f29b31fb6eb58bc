/*
 * Demo host screen for the game SDK. onCreate wires the six buttons to onClick, registers an event
 * receiver, and initialises the SDK with a game id and debug mode on. Login, logout and exit call
 * the SDK directly, and their results arrive later as events 4, 13 and 15. Those events update the
 * shared AccountIDManager or finish the activity. The other three buttons swap a fragment into the
 * container. onDestroy unregisters the receiver that onCreate registered.
 */
package cn.uc.gamesdk.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.demo.data.AccountIDManager;
import cn.uc.gamesdk.demo.fragment.PayFragment;
import cn.uc.gamesdk.demo.fragment.SubmitExtendDataFragment;
import cn.uc.gamesdk.demo.fragment.TestModuleFragment;

/**
 * The demo app's start: initialises the SDK, offers login, logout and exit, and shows one demo
 * screen at a time.
 */
public class DemoActivity extends FragmentActivity implements View.OnClickListener {

    private static final int GAME_ID = 119474;

    /**
     * Its handlers are private, and EventPublisher makes them accessible before calling them; a
     * logout sets the id to an empty string, not null.
     */
    SDKEventReceiver receiver = new SDKEventReceiver() {
        // The sid stands for the account id, as nothing here exchanges it for one.
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            AccountIDManager.instance().setAccountID(sid);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            AccountIDManager.instance().setAccountID("");
        }

        @Subscribe(event = 15)
        private void onExit(String desc) {
            // Any exit event closes this activity, whatever desc holds.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        for (int id : new int[]{R.id.buttonLogin, R.id.buttonLogout, R.id.buttonExit, R.id.buttonPay,
                R.id.buttonSubmitExtendData, R.id.buttonTestModule}) {
            findViewById(id).setOnClickListener(this);
        }
        // SdkPreloader loads the SDK through the application's class loader, which is this one.
        TestModuleFragment.sLoaderClsLoader = getClassLoader();
        // Registered before initSdk, so this receiver is already listening when init reports its
        // result.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

        ParamInfo gameParams = new ParamInfo();
        gameParams.setGameId(GAME_ID);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParams);
        sdkParams.put("debugMode", true);
        try {
            // Checked failures from initSdk are printed instead of rethrown, so the screen still
            // opens when init is refused; a normal init result arrives as event 1 or 2.
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        // An SDK call can throw, for example AliNotInitException before init has succeeded, and
        // this catch keeps that click from crashing the activity.
        try {
            switch (v.getId()) {
                case R.id.buttonLogin:
                    UCGameSdk.defaultSdk().login(this, null);
                    break;
                case R.id.buttonLogout:
                    UCGameSdk.defaultSdk().logout(this, null);
                    break;
                case R.id.buttonExit:
                    UCGameSdk.defaultSdk().exit(this, null);
                    break;
                case R.id.buttonPay:
                    show(new PayFragment());
                    break;
                case R.id.buttonSubmitExtendData:
                    show(new SubmitExtendDataFragment());
                    break;
                case R.id.buttonTestModule:
                    show(new TestModuleFragment());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show(Fragment fragment) {
        // replace drops whatever fragment the container held, so one demo screen shows at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
