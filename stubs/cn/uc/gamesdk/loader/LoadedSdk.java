package cn.uc.gamesdk.loader;

import android.app.Activity;
import android.util.Log;

import cn.gundam.sdk.shell.ISdk;
import cn.gundam.sdk.shell.even.EventPublisher;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.util.UUID;

/**
 * Stand-in for the loaded SDK, the sign-in and billing service that SdkPreloader loads on a
 * device. It answers each call with the event the real service would publish, signs in with a
 * fresh session id, and answers pay as unpaid (event 8) unless a test has called answerPaid(true).
 */
public class LoadedSdk implements ISdk {

    private static final String TAG = "LoadedSdk";

    private static volatile boolean sAnswerPaid;

    /**
     * For tests only: whether pay answers paid (event 7) instead of unpaid (event 8).
     */
    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /**
     * Publishes success (prefix + 101) or, when the game parameters have no game id, failure
     * (prefix + 102) with the reason.
     */
    @Override
    public void init(Activity activity, SDKParams params) {
        int prefix = params.get("sdk_prefix_event", 0);
        ParamInfo gameParams = params.get("gameParams", new ParamInfo());
        if (gameParams.getGameId() <= 0) {
            EventPublisher.instance().publish(prefix + 102, "gameId missing");
        } else {
            EventPublisher.instance().publish(prefix + 101, "init success");
        }
    }

    @Override
    public void execute(Activity activity, SDKParams params) {
        Log.i(TAG, "execute " + params);
        String function = params.getFunction();
        if ("login".equals(function)) {
            EventPublisher.instance().publish(4, UUID.randomUUID().toString());
        } else if ("logout".equals(function)) {
            EventPublisher.instance().publish(13, null);
        } else if ("exit_sdk".equals(function)) {
            EventPublisher.instance().publish(15, "exit");
        } else if ("pay".equals(function)) {
            int payWay = Integer.parseInt(params.get("pay_code", "0"));
            OrderInfo order = new OrderInfo(params.get("cp_order_id", ""),
                    Float.parseFloat(params.get("order_amount", "0")), payWay, "pay_code " + payWay);
            EventPublisher.instance().publish(sAnswerPaid ? 7 : 8, order);
        }
    }
}
