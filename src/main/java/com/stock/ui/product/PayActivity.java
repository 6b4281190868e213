/*
 * Shows an order's product, price, order number and chosen payment method, starts the payment, and
 * switches the buttons to a paid or retry state depending on the outcome. The ProductBean comes
 * from the launching Intent. pay() dispatches on its payment string: the Alipay flow returns its
 * result as a string Message on alipayHandler, and the UnionPay launch returns XML through
 * onActivityResult. Merge payment opens PaymentActivity for a result; result codes 1 and 2 replace
 * the product (and, for 2, the launch data) before it is shown again. Pages closed on exit are
 * looked up by name in NewProductActivity.activityRegistry.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.alipay.AlipayManager;
import com.stock.alipay.AlipayUtils;
import com.stock.alipay.PwdModifyRequest;
import com.stock.data.ProductBean;
import com.stock.data.Upomp;
import com.stock.ui.view.PayResultDialog;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.unionpay.UnionPayManager;
import com.stock.unionpay.pay.PayConfig;
import com.umeng.analytics.MobclickAgent;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

/**
 * 支付结果页
 */
public class PayActivity extends QiLuBaseActivity implements View.OnClickListener {

    private Button backButton = null;//返回按钮
    private SmartImageView productIcon = null;//图标
    private TextView productTitle = null;//产品名称
    private TextView priceText = null;//价格
    private TextView timeText = null;//支付时效
    
    private TextView orderNoText = null;//订单号
    private TextView paymentText = null;//支付方式
    private TextView sumText = null;//合计

    private TextView buyTipsText = null;//购买提示
    private Button payImmediatelyButton = null;//立即支付
    private Button payRetryButton = null;//重新支付
    private Button mergePaymentButton = null;//合并支付
    private Button useImmediatelyButton = null;//立即使用
    private Button seeMoreButton = null;//查看其他产品
    
    /**
     * Order being paid. It is read from the Intent in loadProduct and replaced when
     * PaymentActivity returns a new one; its payment string decides what pay() does.
     */
    ProductBean product;
    AlipayManager alipayHelper = AlipayManager.getInstance();//支付宝
    UnionPayManager unionPayHelper = UnionPayManager.getInstance();//银联
    
    private ProgressDialog progressDialog = null;
    /**
     * UnionPay launch data handed to launchUnionPay. It stays empty unless the payment is
     * UnionPay, and is set in loadProduct or by result code 2.
     */
    String launchPay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);//布局

        // Views must be bound before showProduct and bindListeners use them, and the product must
        // be loaded before it is shown.
        initViews();
        loadProduct();
        showProduct();
        bindListeners();
    }

    private void initViews() {
    	backButton = (Button) findViewById(R.id.order_back);
    	productIcon = (SmartImageView) findViewById(R.id.product_icon);
    	productTitle = (TextView) findViewById(R.id.product_title);
        priceText = (TextView) findViewById(R.id.price);
        timeText = (TextView) findViewById(R.id.time);
        orderNoText = (TextView) findViewById(R.id.orderNo);
        paymentText = (TextView) findViewById(R.id.payment);
        sumText = (TextView) findViewById(R.id.sum);
        payImmediatelyButton = (Button) findViewById(R.id.pay_immediately);
        payRetryButton = (Button) findViewById(R.id.pay_retry);
        mergePaymentButton = (Button) findViewById(R.id.merge_payment);
        useImmediatelyButton = (Button) findViewById(R.id.use_immediately);
        seeMoreButton = (Button) findViewById(R.id.see_more);
        buyTipsText = (TextView) findViewById(R.id.buyTips);
    }

    //设置数据源信息
    private void loadProduct() {
        Intent intent = this.getIntent();
        // Throws if the launching Intent lacks the "product" bundle; product.payment is
        // dereferenced next, so it must be non-null as well.
        product = (ProductBean) intent.getBundleExtra("product").getSerializable("product");

        //如果是银联的支付，获取传入的LaunchPay
        if(product.payment.equals("银联手机支付")) {
        	// The extra key is spelled "lanchpay", matching what PaymentActivity.onResult writes.
        	launchPay = intent.getStringExtra("lanchpay");
        }
    }

    //显示各字段信息
    private void showProduct() {
        if (product != null) {
        	if (TextUtil.isEmpty(product.PImage)) {
        		productIcon.setImageUrl(product.PImage, R.drawable.tuijian_icon);
                }
                else {
                	productIcon.setVisibility(View.VISIBLE);
                	productIcon.setImageUrl(product.PImage, R.drawable.tuijian_icon);// 产品图标
                }
        	
        	productTitle.setText(product.PNAME);//产品名称
            // Renders as ￥<Price>/<Time>, so Price 98 and Time 3 give ￥98/3.
            priceText.setText("￥" + product.Price + "/" + product.Time);//价格
            timeText.setText(product.timed);//支付时间
            orderNoText.setText(product.orderNo);//订单号
            paymentText.setText(product.payment);//支付方式
            sumText.setText("￥" + product.sum);//合计
        }
    }

    //设置监听事件
    private void bindListeners() {
    	payImmediatelyButton.setOnClickListener(this);
        payRetryButton.setOnClickListener(this);
        mergePaymentButton.setOnClickListener(this);
        useImmediatelyButton.setOnClickListener(this);
        seeMoreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_back:
                // Back closes the info page and the confirm-order page as well, the same as
                // see-more.
                finishAllPages();
                break;
            // 立即支付、重新支付
            case R.id.pay_immediately:
            case R.id.pay_retry:
            	pay();
                break;
            // 合并支付，进行订单支付方式切换
            case R.id.merge_payment:
                // The retry buttons are shown before the selector opens, so the page offers a
                // retry if the user comes back without changing anything.
                showRetryState();
                goMergePayment();
                break;
            // 立即使用，关闭确认订单页和本页面
            case R.id.use_immediately:
                finishOrder();
                break;
            // 查看其他产品，关闭资讯页、确认订单页和本页面
            case R.id.see_more:
                finishAllPages();
                break;
        }
    }
  //页面的返回
    private void finishOrder() {
        // activityRegistry maps names to open activities; a missing entry is skipped, so this page
        // still closes.
        CommitOrder order = (CommitOrder) NewProductActivity.activityRegistry.get("CommitOrder");
        if (order != null) {
            order.finish();
        }
        finish();
    }
    //页面的返回
    private void finishAllPages() {
        InfoWebViewActivity activity = (InfoWebViewActivity) NewProductActivity.activityRegistry
                .get("InfoWebViewActivity");
        if (activity != null) {
            activity.finish();
        }

        CommitOrder order = (CommitOrder) NewProductActivity.activityRegistry.get("CommitOrder");
        if (order != null) {
            order.finish();
        }
        finish();
    }
    //支付功能
    private void pay() {
        // Dispatches on the exact payment string. Only the Alipay quick-pay and UnionPay strings
        // start a payment here.
        if (product.payment.equals("支付宝快捷支付")) {
            payByAlipay();
        }
        else if (product.payment.equals("银联手机支付")) {
        	payByUnionPay();
        }
        else if (product.payment.equals("支付宝网页支付")) {
        }
        else if (product.payment.equals("齐鲁证券保证金支付")) {
        	
        }
    }
    //支付宝支付结果处理
    private static final int RQF_PAY = 1;//支付标志位
    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the activity, the UI thread; it can therefore touch views directly.
     */
    private Handler alipayHandler = new Handler() {
        public void handleMessage(Message msg) {
        	try{
        		String strRet = (String) msg.obj;
        		switch (msg.what) {
        		case RQF_PAY:
        		{
        			dismissProgress();
        			
        			try {
        				//解析支付结果
        				int idx = strRet.indexOf("resultStatus=");
        				int limt = strRet.indexOf("};memo=");
        				String ret = strRet.substring(idx + "resultStatus={".length(), limt);
        				
        				com.stock.alipay.MarketCodes dic = new com.stock.alipay.MarketCodes(strRet);
        				// checkSign() returning 1 shows the signature-failure dialog, and the
        				// status is then ignored.
        				if (dic.checkSign() == 1) {
        					AlipayUtils.showDialog(PayActivity.this, "提示", getResources().getString(R.string.check_sign_failed), android.R.drawable.ic_dialog_alert);
        				}
        				else {
        					// Status 9000 switches to the paid buttons. Any other status opens
        					// PayResultDialog with handler, whose codes 1001 and 1002 pay again or
        					// show the retry buttons.
        					if (ret.equals("9000")) {
        						showPaidState();
        					}
        					else {
        						new PayResultDialog(PayActivity.this, R.style.dialog, handler).show();
        					}
        				}
        			} catch (Exception e) {
        				e.printStackTrace();
        				AlipayUtils.showDialog(PayActivity.this, "提示", strRet, R.drawable.infoicon);
        			}
        			break;
        		}
        		default:
        			break;
        		}
        		super.handleMessage(msg);
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
    };

    private void payByAlipay() {
    	
    	// Returns silently if PayChecker fails or no private key is loaded, because signOrder
    	// needs that key.
    	if (!new com.stock.alipay.PayChecker(PayActivity.this).check()) {
			return ;
		}
    	if (alipayHelper != null && alipayHelper.getPrivateKey() != null && !alipayHelper.getPrivateKey().equals("")) {
		}
		else {
			return ;
		}
    	
         // check to see if the Partner and Seller has been set
         boolean bConfiged = checkPartnerConfig(); 

         // show a hint, if not set
         if (bConfiged == false) {
                 AlipayUtils.showDialog(PayActivity.this, "提示", "缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。", R.drawable.infoicon);
         } else {
           
           String orderInfo = null;
	       try {
	         // Builds the quoted key=value order string, RSA-signs it, URL-encodes the signature,
	         // then appends sign and sign_type, so the string ends in
	         // &sign="<encoded>"&sign_type="RSA".
	         orderInfo = buildOrderInfo();
	
	         String sign = signOrder(getSignType(), orderInfo);
	         
	         Log.v("sign:", sign);
	         // Encoded so that characters in the signature cannot break the &-separated order
	         // string.
	         sign = URLEncoder.encode(sign);
	         
	         orderInfo += "&" + "sign=\"" + sign + "\"" + "&" + getSignType();
	        
	         Log.v("orderInfo:", orderInfo);

	         // start the pay.
	         if (new PwdModifyRequest().pay(orderInfo, alipayHandler, RQF_PAY, PayActivity.this)) {
	         	dismissProgress();
	         	progressDialog = AlipayUtils.showProgress(PayActivity.this, null, "正在支付", false, true);
	         }
	       } catch (Exception e) {
	         // Any exception while building, signing or sending ends in a short toast, and the
	         // buttons stay as they were.
	         Toast.makeText(PayActivity.this, R.string.remote_call_failed,Toast.LENGTH_SHORT).show();
	       }
         }
    }
    
    private void payByUnionPay() {
    	// launchPay comes from the Intent or a merge result; it is still empty if the payment was
    	// not UnionPay when loaded.
    	unionPayHelper.launchUnionPay(PayActivity.this, launchPay);
    }

    // 对订单进行签名
    String signOrder(String signType, String source) {
            // signType is ignored: the signature is always RSA with the manager's private key,
            // matching getSignType().
            return com.stock.alipay.RsaSigner.sign(source, alipayHelper.getPrivateKey());
    }
    /*
     * 获取签名方式
     */
    String getSignType() {
            return "sign_type=\"RSA\"";
    }
    /*
     * 检查Partner及Seller配置
     */
    private boolean checkPartnerConfig() {
            return ("YOUR_PARTNER_ID" != null && "YOUR_PARTNER_ID".length() > 0) && ("seller@mail.example" != null && "seller@mail.example".length() > 0);
    }
    /**
     * 构造订单信息
     */
    String buildOrderInfo() {
            // Values are wrapped in double quotes and joined with &. product.orderNo and
            // product.sum become out_trade_no and total_fee, so orderNo A1 and sum 98 give
            // out_trade_no="A1" … total_fee="98".
            String strOrderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
            strOrderInfo += "&";
            strOrderInfo += "seller=" + "\"" + "seller@mail.example" + "\"";
            strOrderInfo += "&";
            strOrderInfo += "out_trade_no=" + "\"" + product.orderNo + "\"";
            strOrderInfo += "&";
            strOrderInfo += "subject=" + "\"" + product.PNAME + "\"";
            strOrderInfo += "&";
            strOrderInfo += "body=" + "\"" + "暂无" + "\"";
            strOrderInfo += "&";
            strOrderInfo += "total_fee=" + "\"" + product.sum + "\"";
            strOrderInfo += "&";
            strOrderInfo += "notify_url=" + "\"" + "https://notify.example/pay/Alipay/AliNotify.aspx" + "\"";
            return strOrderInfo;
    }
    /**
     * Retry state hides pay-now and shows retry and merge-payment; the use and see-more buttons
     * keep their visibility.
     */
    private void showRetryState() {
        payImmediatelyButton.setVisibility(View.GONE);
        payRetryButton.setVisibility(View.VISIBLE);
        mergePaymentButton.setVisibility(View.VISIBLE);
    }
    /**
     * Paid state hides every pay action and shows use, see-more and the purchase tip. It is
     * reached on Alipay status 9000 or a UnionPay 0000 result.
     */
    private void showPaidState() {
        payImmediatelyButton.setVisibility(View.GONE);
        payRetryButton.setVisibility(View.GONE);
        mergePaymentButton.setVisibility(View.GONE);
        seeMoreButton.setVisibility(View.VISIBLE);
        useImmediatelyButton.setVisibility(View.VISIBLE);
        buyTipsText.setVisibility(View.VISIBLE);
    }
    private void goMergePayment() {
        /** 构造进入支付方式选择页的Intent */
        Intent paymentIntent = buildPaymentIntent();
        // mergePayment=true makes PaymentActivity place a new order when the method changes and
        // answer with result 1 (Alipay) or 2 (UnionPay), handled in onActivityResult.
        paymentIntent.putExtra("mergePayment", true);
        paymentIntent.setClass(this, PaymentActivity.class);
        this.startActivityForResult(paymentIntent, 0);
    }
    private Intent buildPaymentIntent() {
        // Wraps the product in a nested Bundle under "product", the shape that loadProduct and
        // PaymentActivity.readIntent read back.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        intent.putExtra("product", bundle);
        return intent;
    }
    /**
     * Callback for PayResultDialog: 1001 pays again with the current method, and 1002 falls back
     * to the retry buttons.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    pay();
                    break;
                case 1002:
                    showRetryState();
                    break;
            }
        }
    };

    void dismissProgress() {
        // The field is cleared after dismissing, so later calls do nothing; exceptions from
        // dismiss are only printed.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and closes the related pages, not just this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlipayUtils.log("OrderActivity", "onKeyDown back");
            finishAllPages();
            return true;
        }
        else {
            return false;
        }
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Dismissed here so the dialog does not outlive the activity's window.
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
	    // Result codes 1 and 2 come from PaymentActivity after a new order; both need data to
	    // carry the product bundle.
	    switch (resultCode) {
		    case 1:{
		    	//合并支付切换为支付宝支付
					Bundle bundle = data.getBundleExtra("product");
					product =(ProductBean)bundle.getSerializable("product");
					showProduct();
					break;
					}
		    case 2:{
		    	//合并支付切换为银联支付
			    Bundle bundle = data.getBundleExtra("product");
				product =(ProductBean)bundle.getSerializable("product");
				launchPay = data.getStringExtra("lanchpay");
				showProduct();
				break;
				}
		    default:
		    	break;
	    }
	    
		// Any other result that has data is treated as a UnionPay answer, RESULT_OK included. A
		// plain back from PaymentActivity arrives as RESULT_CANCELED with null data and is only
		// logged.
		if (data != null && resultCode != 1 && resultCode != 2) {
			//处理银联支付结果
			Bundle bundle = data.getExtras();
			// The result is XML bytes under "xml". If they are absent, the ByteArrayInputStream
			// constructor throws and the failure dialog is shown.
			byte[] xml = bundle.getByteArray("xml"); //谨记一定要获取xml数据
			
			try {
		        // 检验结果
		        Upomp ump;

	            com.stock.unionpay.xml.UpompParser upompParser = new com.stock.unionpay.xml.UpompParser();
	            ByteArrayInputStream bis = new ByteArrayInputStream(xml);
	            ump = upompParser.parse(bis);

		        if (ump != null) {
			        // Success needs both respCode 0000 and the exact description string; anything
			        // else opens PayResultDialog. A null parse result leaves the page unchanged.
			        if (ump.getRespCode().equals("0000") && ump.getRespDesc().equals("操作成功")) {
				        showPaidState();
			        }
			        else {
			        	new PayResultDialog(this, R.style.dialog, handler).show();
			        }
		        }
			}
		    catch (Exception e) {	
				new PayResultDialog(this, R.style.dialog, handler).show();
		    }
	    
		} else {
			Log.d(PayConfig.TAG, "data is null");
		}
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	// Umeng session tracking, paired with the call in onResume.
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
