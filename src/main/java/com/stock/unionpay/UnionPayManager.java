/*
 * Requests a payment order from the server for a product, hands the outcome to a listener from the
 * caller, and separately starts the payment SDK with a code. prepareOrder stores the context,
 * product and callback on the shared singleton. It then runs a background task that sends the user
 * token, device id and product through ServerApi. The reply comes into resultListener, which
 * reports -1 with the failure reason, or 1 with the order bean after copying its merchant order id
 * into the product. These are fields of one shared instance, so a second prepareOrder before the
 * first reply arrives replaces the callback and product that reply will use.
 */
package com.stock.unionpay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.ProductBean;
import com.stock.data.UnionPayBean;
import com.stock.unionpay.activity.PayLauncher;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class UnionPayManager {
    static PayLauncher unionPayLauncher;

    Context context;
    ProductBean product;
    ServerApi requestManager;
    UnionPayBean payBean;

    private static UnionPayManager instance = null;

    OnResultListener payCallback;

    private UnionPayManager() {
        instance = this;
        requestManager = ServerApi.getInstance();
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UnionPayManager getInstance() {
        if (instance == null) {
            instance = new UnionPayManager();
        }
        return instance;
    }

    private ResultListener resultListener = new ResultListener() {
        public void resultsListener(byte resultType, Object... result) {
            super.resultsListener(resultType, result);
            Message message = new Message();
            message.what = resultType;
            switch (resultType) {
                // 加载产品订单
                case 0:
                    List<Object> list = new ArrayList<Object>();
                    list.add(result[0]);
                    list.add(result[1]);

                    payBean = (UnionPayBean) list.get(0);
                    String failReason = (String) list.get(1);

                    // Failure needs both a null bean and a reason; a null bean with a null reason
                    // still takes the success branch with a null payload.
                    if (payBean == null && failReason != null) {
                        payCallback.onResult(-1, failReason);
                    }
                    else {
                        if (payBean != null) {
                            // The server's merchant order id becomes the product's order number,
                            // so the caller sees it on the same product object.
                            product.orderNo = payBean.merchantOrderId;
                        }
                        payCallback.onResult(1, payBean);
                    }
                    break;

                default:
                    break;
            }

        }

    };

    public void prepareOrder(Context context, ProductBean product, OnResultListener l) {
        this.payCallback = l;
        this.context = context;
        this.product = product;
        PrepareOrderTask task = new PrepareOrderTask();
        task.execute();
    }

    /**
     * 准备支付订单
     */
    class PrepareOrderTask extends AsyncTask<Integer, Void, Void> {

        public PrepareOrderTask()
        {}


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result); 
        }

        @Override
        protected Void doInBackground(Integer... args)
        {
            // 构造参数体
            QLRYHAndroidApp app = (QLRYHAndroidApp) context.getApplicationContext();
            DeviceIdHelper did = new DeviceIdHelper(context);
            String deviceId = did.getDeviceId();

            // Runs off the main thread; the outcome arrives through resultListener, not as this
            // task's return value, which is null.
            requestManager.createUnionPayOrder(app.userInfo.getTokenValue(),
                    deviceId, product, resultListener);

            return null;
        }

    }

    /**
     * Any exception from starting the SDK is printed and swallowed, so the caller gets no sign
     * that the launch failed.
     */
    public void launchUnionPay(Activity context, String cmbpayCode) {
        // 启动计费SDK
        try {
            unionPayLauncher = new PayLauncher();
            unionPayLauncher.startPay(context, cmbpayCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
