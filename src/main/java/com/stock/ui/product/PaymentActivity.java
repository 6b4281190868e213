/*
 * Lets the user pick one of four payment methods for a ProductBean and returns the choice to the
 * caller. readIntent loads the product and, in merge mode, remembers its original payment. Row or
 * icon clicks rewrite product.payment and highlight its icon. confirmSelection then either returns
 * the product with RESULT_OK, closes without a result, or places a new order through AlipayManager
 * or UnionPayManager. The managers report back through onResult, which turns a placed order into
 * result code 1 (Alipay, with the new order number) or 2 (UnionPay, with launch data) for
 * PayActivity.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.alipay.AlipayManager;
import com.stock.data.AlipayBean;
import com.stock.data.ProductBean;
import com.stock.data.UnionPayBean;
import com.stock.unionpay.UnionPayManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.OnResultListener;
import com.umeng.analytics.MobclickAgent;

    /**
     * 支付方式选择的页面
     */
public class PaymentActivity extends QiLuBaseActivity implements View.OnClickListener, OnResultListener {
    private Button backButton;//返回键
    private Button confirmButton;//确认键
    private RelativeLayout alipayWapLayout;//网页支付
    private RelativeLayout alipayQuickLayout;//支付宝
    private RelativeLayout unionPayLayout;//银联
    private RelativeLayout qiluLayout;//保证金支付
    private ImageView alipayWapIcon;//网页支付图标
    private ImageView alipayQuickIcon;//快捷支付图标
    private ImageView unionPayIcon;//银联图标
    private ImageView qiluIcon;//保证金支付图标
    
    /**
     * Built once in initProgressDialog. It is shown while a new order is placed, and hidden in
     * onResult or when the method cannot be re-ordered.
     */
    private ProgressDialog progressDialog;
    
    ProductBean product;
    AlipayBean alipayBean;

    /**
     * Read from the Intent; PayActivity's merge flow passes true.
     */
    boolean mergePayment = false;//是否是合并支付
    /**
     * Payment string on entry in merge mode, compared on confirm to decide whether a new order is
     * needed; it stays empty otherwise.
     */
    private String originalPayment = "";
    
    UnionPayManager unionPayHelper = UnionPayManager.getInstance();
    AlipayManager alipayHelper = AlipayManager.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.select_payment);//布局

            // initViews must run first because selectCurrentPayment and bindListeners touch the
            // views; readIntent must come before selectCurrentPayment.
            initViews();
            initProgressDialog();
            readIntent();
            selectCurrentPayment();
            bindListeners();
    }
    
    private void initViews() {
    	backButton = (Button) findViewById(R.id.select_payment_back);
    	confirmButton = (Button) findViewById(R.id.makeSure);
    	alipayWapLayout = (RelativeLayout) findViewById(R.id.pay_alipay_wap_layout);
    	alipayQuickLayout = (RelativeLayout) findViewById(R.id.pay_alipay_quick_layout);
    	unionPayLayout = (RelativeLayout) findViewById(R.id.pay_unionpay_layout);
    	qiluLayout = (RelativeLayout) findViewById(R.id.pay_qilu_layout);
    	alipayWapIcon = (ImageView) findViewById(R.id.pay_alipay_wap);
    	alipayQuickIcon = (ImageView) findViewById(R.id.pay_alipay_quick);
    	unionPayIcon = (ImageView) findViewById(R.id.pay_unionpay);
    	qiluIcon = (ImageView) findViewById(R.id.pay_qilu);
    }

    private void initProgressDialog() {
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.setMessage("正在提交订单，请稍候...");
    }
    
    //获取是否为合并支付的状态
    private void readIntent() {
        Intent intent = this.getIntent();
        // Same nested-bundle shape that PayActivity.buildPaymentIntent writes; a missing extra
        // throws here.
        product = (ProductBean) intent.getBundleExtra("product").getSerializable("product");
        mergePayment = intent.getBooleanExtra("mergePayment", false);
        if (mergePayment) {
            originalPayment = product.payment;
        }
    }
    /**
     * 选择当前支付
     */
    private void selectCurrentPayment() {
    	// A null or unrecognised payment string leaves every icon unhighlighted.
    	if (product.payment != null) {
            if (product.payment.equals("支付宝网页支付")) {
                highlightSelected(alipayWapIcon);
            }
            else if (product.payment.equals("支付宝快捷支付")) {
                highlightSelected(alipayQuickIcon);
            }
            else if (product.payment.equals("银联手机支付")) {
            	highlightSelected(unionPayIcon);
            }
            else if (product.payment.equals("齐鲁证券保证金支付")) {
            	highlightSelected(qiluIcon);
            }
        }
    }
    
    /**
     * 设置监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
            alipayWapLayout.setOnClickListener(this);
            alipayQuickLayout.setOnClickListener(this);
            unionPayLayout.setOnClickListener(this);
            qiluLayout.setOnClickListener(this);
            alipayWapIcon.setOnClickListener(this);
            alipayQuickIcon.setOnClickListener(this);
            unionPayIcon.setOnClickListener(this);
            qiluIcon.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                    case R.id.select_payment_back://返回键
                            // Clearing payment marks that nothing was chosen. Finishing without
                            // setResult gives the caller RESULT_CANCELED and no data.
                            product.payment = null;
                            finish();
                            break;
                    case R.id.makeSure://确认
                            confirmSelection();
                            break;
                    // Each method has a row id and an icon id. Both set the same string and
                    // highlight, so a tap on either behaves the same.
                    case R.id.pay_alipay_wap_layout://网页支付
                            product.payment = "支付宝网页支付";
                            highlightSelected(alipayWapIcon);//高亮
                            break;
                     case R.id.pay_alipay_wap://网页支付
                    	 product.payment = "支付宝网页支付";
                         highlightSelected(alipayWapIcon);//高亮
                         break;
                    case R.id.pay_alipay_quick_layout://快捷支付
                    	 product.payment = "支付宝快捷支付";
                         highlightSelected(alipayQuickIcon);//高亮
                         break;
                     case R.id.pay_alipay_quick://快捷支付
                    	 product.payment = "支付宝快捷支付";
                         highlightSelected(alipayQuickIcon);//高亮
                         break;
                    case R.id.pay_unionpay_layout://银联
                    	 product.payment = "银联手机支付";
                         highlightSelected(unionPayIcon);//高亮
                         break;
                     case R.id.pay_unionpay://银联
                    	 product.payment = "银联手机支付";
                         highlightSelected(unionPayIcon);//高亮
                         break;
                    case R.id.pay_qilu_layout://保证金支付
                   	 product.payment = "齐鲁证券保证金支付";
                        highlightSelected(qiluIcon);//高亮
                        break;
                    case R.id.pay_qilu://保证金支付
                      	 product.payment = "齐鲁证券保证金支付";
                           highlightSelected(qiluIcon);//高亮
                           break;
            }
    }
    /**
     * 确认
     */
    private void confirmSelection() {
            if (mergePayment) {//合并支付
                    // If the method is unchanged, the page closes without a result, so PayActivity
                    // keeps its current order.
                    if (originalPayment.equals(product.payment)) {
                            finish();
                    }
                    else {//支付方式有变化，重新提交订单
                    	showProgress();
                    	startPayment();
                    }
            }
            else {//非合并支付，直接返回所选支付方式
                    // Outside merge mode, the chosen product goes back with RESULT_OK.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", product);
                    intent.putExtra("product", bundle);
                    setResult(RESULT_OK, intent);
                    finish();
            }
    }
    
    private void startPayment() {
    	if (product.payment.equals("支付宝快捷支付")) {//支付
    		// The partner is loaded on demand before the order request; onResult checks for it
    		// again.
    		if (alipayHelper.getPartner() == null || "".equals(alipayHelper.getPartner())) {
    			alipayHelper.loadPartner(this);
    		}
    		// This activity is passed as the OnResultListener, so the outcome comes back through
    		// onResult.
    		alipayHelper.requestOrder(this, product, this);
    	}
    	else if (product.payment.equals("银联手机支付")) {
    		unionPayHelper.prepareOrder(PaymentActivity.this, product, PaymentActivity.this);
    	}
    	else {//其它方式无法在此重新下单（PayActivity会把RESULT_OK当作银联结果处理），留在本页
    		hideProgress();
    		CommonUtils.showToast(this, product.payment + "不支持合并支付,请使用其他支付方式");
    	}
    }

    private void showProgress() {
    	// The guards stop show or dismiss from being repeated on a dialog already in that state.
    	if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();	
		}
    }
    
    private void hideProgress() {
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    }
    
    /**
     *支付方式选中的View高亮，其它不亮
     */
    private void highlightSelected(ImageView view) {
            // All four icons are reset before the chosen one is set, so only the chosen icon shows
            // checkbox_yes.
            alipayWapIcon.setBackgroundResource(R.drawable.checkbox_no);
            alipayQuickIcon.setBackgroundResource(R.drawable.checkbox_no);
            unionPayIcon.setBackgroundResource(R.drawable.checkbox_no);
            qiluIcon.setBackgroundResource(R.drawable.checkbox_no);
            
            view.setBackgroundResource(R.drawable.checkbox_yes);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back clears the choice, as the back button does; the default handling then finishes
        	// the page.
        	product.payment = null;
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    } 
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }

	@Override
	public void onResult(int resultCode, final Object obj) {
		// Progress is hidden before any branch runs, including the failure and unknown codes.
		hideProgress();
		switch (resultCode) {
		// Manager code 1 (UnionPay order placed) maps to activity result 2, which PayActivity
		// reads together with "lanchpay".
		case 1: {
			//银联下单成功
			UnionPayBean upomp = (UnionPayBean) obj;
			
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", product);
            intent.putExtra("lanchpay", upomp.LanchPay);//将此次状态的LaunchPay返回
            intent.putExtra("product", bundle);
            setResult(2, intent);
            finish();
			break;
		}
		case -1:
			//下单失败
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonUtils.showToast(PaymentActivity.this, (String)obj + ",请使用其他支付方式");
				}
			});
			break;
		case 0: {
			//支付宝下单成功
			if(alipayHelper.getPartner() == null || "".equals(alipayHelper.getPartner())) {
    			alipayHelper.loadPartner(this);
    			return;
			}

			alipayBean = (AlipayBean) obj;
			if (alipayBean != null) {
				// The Alipay order's number replaces the old one, and result code 1 makes
				// PayActivity reload and redisplay the product.
				product.orderNo = alipayBean.orderno;
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtra("product", bundle);
				setResult(1, intent);
				finish();
			}
			break;
		}
		default:
			break;
		}
	}
}
