/*
 * Runs a demo payment screen. onCreateView binds the order form and buttons, and the charge
 * button's pay() turns the form into SDKParams and hands them to UCGameSdk.pay. Results arrive
 * later through payReceiver, which is registered in onCreate and unregistered in onDestroy; its
 * handlers log the OrderInfo and prepend a line to the output TextView through addOutputResult. A
 * listener on AccountIDManager keeps the account field in step with the latest login ID, and the
 * need-sign checkbox state is kept in private SharedPreferences. Two more buttons open fixed deep
 * links, and sign() is a standalone helper that builds an MD5 signature over sorted parameters.
 */
package cn.uc.gamesdk.demo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.demo.R;
import cn.uc.gamesdk.demo.data.AccountIDManager;
import cn.uc.gamesdk.demo.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PayFragment extends Fragment implements View.OnClickListener {

    private static final String CLASS_NAME = PayFragment.class.getSimpleName();

    private CheckBox mContinueChargeSwitch = null;
    private EditText mRoleId = null;
    private EditText mGrade = null;
    private EditText mRoleName = null;
    private EditText mServerId = null;
    private EditText mCustomInfo = null;
    private EditText mAmount = null;
    private EditText mCallbackUrl = null;
    private EditText mAccountId = null;
    private EditText mProdName = null;
    private TextView mPayOutput = null;

    /**
     * Receives SDK callbacks once onCreate registers it. The handlers for events 7 and 8 both log
     * the full order, and when an OrderInfo arrives they prepend amount, order id and pay way,
     * comma-separated, to the output panel. They call addOutputResult, so they rely on mPayOutput
     * having been bound by onCreateView.
     */
    SDKEventReceiver payReceiver = new SDKEventReceiver() {
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            dumpOrderInfo(orderInfo);
            // A null order still reaches the log line below but leaves the output panel untouched.
            if (orderInfo != null) {
                String txt = orderInfo.getOrderAmount() + "," + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
                addOutputResult("充值成功: " + txt + "\n");
            }
            Log.i("alisdk", "pay succ");
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            dumpOrderInfo(orderInfo);
            if (orderInfo != null) {
                String txt = orderInfo.getOrderAmount() + "," + orderInfo.getOrderId() + "," + orderInfo.getPayWay();
                addOutputResult("退出充值: " + txt + "\n");
            }
            Log.i("alisdk", "pay exit");
        }
    };

    /**
     * Logs the order as quoted key/value pairs with no separator between them, e.g.
     * 'orderId':'A1''orderAmount':'0.1'...; a null order logs nothing.
     */
    private void dumpOrderInfo(OrderInfo orderInfo) {
        if (orderInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
            sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
            sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
            sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
            Log.i(CLASS_NAME, "callback orderInfo = " + sb);
        }
    }

    /**
     * Backs the need-sign checkbox; it is opened in onCreate, so it is ready before onCreateView
     * reads it.
     */
    private SharedPreferences mPrefs;
    private static final String DEFAULT_ACCOUNT_ID = "1500000498";
    // 是否需要签名
    private CheckBox mNeedSign;
    private static final String PREF_KEY_NEED_SIGN = "cn.uc.gamesdk.pref.demo.need.sign";
    private static final String DEF_PREF_NAME = "cn.uc.gamesdk.pref.demo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getActivity().getSharedPreferences(DEF_PREF_NAME, Context.MODE_PRIVATE);

        // 通过反射兼容两种注册方法名
        UCGameSdk gamesdk = UCGameSdk.defaultSdk();
        // The same receiver is unregistered in onDestroy, so the registration lasts for the
        // fragment's whole lifetime rather than only its view's.
        ReflectionUtils.invoke(gamesdk, UCGameSdk.class, "registerSDKEventReceiver",
                new Class[]{SDKEventReceiver.class}, payReceiver);
        ReflectionUtils.invoke(gamesdk, UCGameSdk.class, "registeSDKEventReceiver",
                new Class[]{SDKEventReceiver.class}, payReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreateView and onCreate; payReceiver is then nulled
        // so the fragment no longer holds the receiver.
        AccountIDManager.instance().unregisterListener(mAccountIDListener);
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(payReceiver);
        payReceiver = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paycfg, container, false);
        this.mContinueChargeSwitch = (CheckBox) view
                .findViewById(R.id.checkBoxPayContinueCharge);
        this.mRoleId = (EditText) view
                .findViewById(R.id.editTextPayRoleId);
        this.mGrade = (EditText) view
                .findViewById(R.id.editTextPayGrade);
        this.mRoleName = (EditText) view
                .findViewById(R.id.editTextPayRoleName);
        this.mServerId = (EditText) view
                .findViewById(R.id.editTextPayServerId);
        this.mCustomInfo = (EditText) view
                .findViewById(R.id.editTextPayCustomInfo);
        this.mAmount = (EditText) view
                .findViewById(R.id.editTextAmount);
        this.mCallbackUrl = (EditText) view
                .findViewById(R.id.editTextNotifyUrl);
        this.mAccountId = (EditText) view
                .findViewById(R.id.editTextAccountId);
        this.mProdName = (EditText) view
                .findViewById(R.id.editTextPayProdName);

        mNeedSign = (CheckBox) view.findViewById(R.id.checkboxNeedSign);
        // Restored before the change listener is attached below, so restoring the saved value does
        // not write it straight back; with nothing saved the box starts checked.
        mNeedSign.setChecked(mPrefs.getBoolean(PREF_KEY_NEED_SIGN, true));

        this.mPayOutput = (TextView) view
                .findViewById(R.id.textViewPayOutputs);

        mNeedSign
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // commit() writes synchronously, so the new value is stored before the
                        // callback returns.
                        mPrefs.edit().putBoolean(PREF_KEY_NEED_SIGN,
                                isChecked).commit();

                    }
                });
        view.findViewById(R.id.buttonCharge).setOnClickListener(this);
        view.findViewById(R.id.buttonReset).setOnClickListener(this);
        view.findViewById(R.id.btn_open_alipay).setOnClickListener(this);
        view.findViewById(R.id.btn_open_wx).setOnClickListener(this);
        // Registered only once the account field exists, because the listener writes into
        // mAccountId.
        AccountIDManager.instance().registerListener(mAccountIDListener);
        return view;
    }

    /**
     * May be called from any thread, because the update is posted onto mAccountId's UI queue. A
     * null or empty ID shows a placeholder prompt instead of clearing the field.
     */
    AccountIDManager.Listener mAccountIDListener = new AccountIDManager.Listener() {
        @Override
        public void onUpdate(final String accountID) {
            mAccountId.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(accountID)) {
                        mAccountId.setText(accountID);
                    } else {
                        mAccountId.setText("登录成功后自动获取此值");
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buttonCharge:
                pay();
                break;
            case R.id.buttonReset:
                // Refills the form with fixed demo values; the amount 0.1 is what pay() then sends
                // as order_amount.
                mContinueChargeSwitch.setChecked(false);
                mRoleId.setText("AAA");
                mGrade.setText("BBB");
                mRoleName.setText("CCC");
                mServerId.setText("0");
                mCustomInfo.setText("DDD");
                mAmount.setText("0.1");
                mCallbackUrl.setText("http://pay.test.example:8102/notify2");
                mAccountId.setText("123456");
                mProdName.setText("EEE");
                break;
            // Both link buttons open fixed deep links through startIntent and ignore the form.
            case R.id.btn_open_alipay:
                startIntent("alipays://platformapi/startApp?appId=20000125&orderSuffix=h5_route_token");
                break;
            case R.id.btn_open_wx:
                startIntent("weixin://wap/pay?prepayid%3Dwx0715583990595787b6d023200416557556&package=360383713&noncestr=1557215920&sign=f3590f7acc6b9f86d9713b0bd58a8f25");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Nothing happens if the fragment is detached (getActivity
     * returns null) or its activity is finishing, and a failed launch is only printed.
     */
    private void startIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent payIntent = new Intent(Intent.ACTION_VIEW, uri);
        payIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            try {
                activity.startActivity(payIntent);
            } catch (Exception e) {
                // SecurityException,ActivityNotFoundException异常捕获
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the current local time as a 14-digit yyyyMMddHHmmss string.
     */
    private String refreshOrderId() {
        return formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    /**
     * Builds the formatter with an empty pattern and applies the real one afterwards.
     * DateFormat.format accepts the long because it is boxed into a Number and read as epoch
     * milliseconds. The device's default time zone is used.
     */
    private String formatDate(long time, String format) {
        SimpleDateFormat dateformat = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        dateformat.applyPattern(format);
        return dateformat.format(time);
    }

    /**
     * Reads the form fields as raw strings with no validation, so an empty amount is sent as an
     * empty string; app_name and pay_code are fixed.
     */
    private void pay() {
        // 创建Map对象用于存放参数
        Map<String, String> paramMap = new HashMap<String, String>();

        paramMap.put("app_name", "老猪");
        // 产品名称
        paramMap.put("product_name", this.mProdName.getText().toString());
        // 充值金额
        paramMap.put("order_amount", this.mAmount.getText().toString());
        // 异步通知地址
        paramMap.put("notify_url", this.mCallbackUrl.getText().toString());
        // 业务参数
        paramMap.put("attach_info", this.mCustomInfo.getText().toString());
        // 支付方式编号
        paramMap.put("pay_code", "12");
        // cp_order_id ends in the second-resolution timestamp, so two charges started within the
        // same second carry the same ID.
        String date = formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
        paramMap.put("cp_order_id", "Whatever_the_order_id_is..." + date);

        SDKParams sdkParams = new SDKParams();
        // Copies the entries into a Map<String, Object> before SDKParams.putAll, because in Java
        // generics a Map<String, String> is not a Map<String, Object>.
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(paramMap);
        sdkParams.putAll(map);

        try {
            // Only exceptions thrown synchronously by pay are shown here; the actual outcome
            // arrives later through payReceiver.
            UCGameSdk.defaultSdk().pay(getActivity(),
                    sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            addOutputResult("charge failed - Exception: " + e.toString() + "\n");
        }
    }

    /**
     * <pre>
     * 计算签名串
     * &#064;param reqMap 提交了的请求参数
     * &#064;param signKey 签名key
     * </pre>
     */
    public static String sign(Map<String, String> reqMap, String signKey) {
        // TreeMap orders keys ascending by String.compareTo, so the signing order is the same
        // whatever order the input map has.
        TreeMap<String, String> signMap = new TreeMap<String, String>(reqMap);
        StringBuilder stringBuilder = new StringBuilder(1024);
        for (Map.Entry<String, String> item : signMap.entrySet()) {
            // The signature fields themselves are excluded, so a map that already carries them
            // produces the same signature.
            if ("sign".equals(item.getKey())
                    || "signType".equals(item.getKey())) {
                continue;
            }

            final String val = item.getValue();
            // A null value drops the whole pair, key included; an empty string still adds key=.
            if (val != null) {
                stringBuilder.append(item.getKey()).append("=")
                        .append(item.getValue());
            }
        }
        // Example: {b=2, a=1, sign=x} with key K builds a=1b=2K, and the result is that string's
        // lowercase MD5 hex.
        stringBuilder.append(signKey);
        // Pairs are joined with no separator, and every & is removed afterwards, including any
        // inside values or the key, so a&b and ab sign the same.
        String signSrc = stringBuilder.toString().replaceAll("&", "");
        return MD5Util.md5(signSrc).toLowerCase();
    }

    /**
     * Prepends, so the newest message sits at the top: with existing text old and msg a\n, the
     * view shows >>a\nold.
     */
    public void addOutputResult(String msg) {
        msg = ">>" + msg;
        msg = msg + this.mPayOutput.getText();
        this.mPayOutput.setText(msg);
    }
}
