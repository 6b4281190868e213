/*
 * Shows an order built from a ProductBean passed in the intent, lets the user change the payment
 * method, invoice and delivery on child screens, and starts payment. Each child screen gets the
 * current product through buildIntent. When it returns RESULT_OK, the ProductBean it sends back
 * replaces product and the display is redrawn. On submit, pay picks a payment provider from the
 * product's payment text: AlipayManager answers through handler, and UnionPayManager answers
 * through onResult. Both success paths open PayActivity with the product and close this screen,
 * and both reply paths hide the submit dialog.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.alipay.AlipayManager;
import com.stock.data.AlipayBean;
import com.stock.data.ProductBean;
import com.stock.data.UnionPayBean;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.unionpay.UnionPayManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.OnResultListener;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.util.TextUtil;

import java.util.List;

/**
 * 模块名:订单界面
 */
public class OrderActivity extends QiLuBaseActivity implements View.OnClickListener,OnResultListener {

	private ProgressDialog submitProgressDialog;
	private Button backButton = null; //返回
	private Button commitButton = null; // 提交订单
	private SmartImageView productIcon = null; //产品icon
	private TextView productTitleView = null; // 产品名称
	private TextView countView = null; // 套餐
	private TextView priceView = null; // 价钱
	private RelativeLayout paymentLayout = null; // 支付方式
	private TextView paymentTagView = null;
	private TextView paymentView = null; //选择支付
	private RelativeLayout invoiceLayout = null; // 发票
	private TextView needInvoiceView = null;
	private RelativeLayout logisticsLayout = null; // 物流
	private TextView logisticsView = null;
	private LinearLayout addressLayout=null;
	private TextView nameView = null;
	private TextView addressTextView = null;
	private TextView codeView = null;
	private TextView mobileView = null;
	private TextView logisticsWayView = null;
	private TextView logisticsPayView = null;
	private TextView sumPriceView=null;
	/**
	 * Both payment managers are shared instances, fetched when the activity object is built.
	 */
	AlipayManager alipayManager = AlipayManager.getInstance();
	UnionPayManager unionPayManager = UnionPayManager.getInstance();

	private ProgressDialog progressDialog = null; // 进度条Dialog

	ProductBean product; // 主要封装订单信息
	AlipayBean alipayBean; // 封装支付宝返回的参数
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the Alipay partner is not loaded yet, the handler loads it and returns, so this
			// message's code is not handled.
			if(alipayManager.getPartner()==null || "".equals(alipayManager.getPartner())){
				alipayManager.loadPartner(OrderActivity.this);
				return;
			}
			switch (msg.what) {
			case 0:// 支付宝获取成功
				hideSubmitProgress();
				@SuppressWarnings("unchecked")
				List<Object> objList = (List<Object>) msg.obj;
				if (objList != null) {
					alipayBean = (AlipayBean) objList.get(0);
					String alipayInfo = (String) objList.get(1);
					if (alipayBean == null && alipayInfo != null) {
						CommonUtils.showToast(OrderActivity.this,alipayInfo);
					} else if (alipayBean != null) {
						product.orderNo = alipayBean.orderno; // 跳到支付界面
						gotoPayActivity();
					}
				}
				break;
			case 1:// 支付宝获取失败
				hideSubmitProgress();
				break;
			case 111:
				// Passes the account error to AccountErrorHandler. Unlike the other codes, this
				// branch does not close the submit dialog.
				new AccountErrorHandler(OrderActivity.this);
				break;
			case 112:// 超时
				hideSubmitProgress();
				CommonUtils.showToast(OrderActivity.this, "请求超时，请重试");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_info);
		// The order matters: views must exist and product must be loaded before showProductInfo
		// fills them.
		initViews();
		initProgressDialog();
		loadProduct();
		showProductInfo();
		setClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the partner on each resume while it is still missing, so it is usually present by
		// the time the handler checks it.
		if(alipayManager.getPartner()==null || "".equals(alipayManager.getPartner())){
			alipayManager.loadPartner(OrderActivity.this);
		}
		
		com.umeng.a.a_2.b(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}
	
	/**初始化视图*/
	private void initViews() {
		commitButton = (Button) findViewById(R.id.commit_order);
		productIcon = (SmartImageView) findViewById(R.id.product_icon);
		productTitleView = (TextView) findViewById(R.id.product_title);
		countView = (TextView) findViewById(R.id.count);
		priceView = (TextView) findViewById(R.id.price);
		paymentLayout = (RelativeLayout) findViewById(R.id.paymentLayout);
		paymentTagView = (TextView) findViewById(R.id.paymentTag);
		paymentView = (TextView) findViewById(R.id.payment);
		invoiceLayout = (RelativeLayout) findViewById(R.id.invoiceLayout);
		needInvoiceView = (TextView) findViewById(R.id.needInvoice);
		logisticsLayout = (RelativeLayout) findViewById(R.id.logisticsLayout);
		logisticsView = (TextView) findViewById(R.id.logistics);
		addressLayout=(LinearLayout)findViewById(R.id.addressLinearLayout);
		nameView = (TextView) findViewById(R.id.name);
		addressTextView = (TextView) findViewById(R.id.address);
		codeView = (TextView) findViewById(R.id.code);
		mobileView = (TextView) findViewById(R.id.mobile);
		logisticsWayView = (TextView) findViewById(R.id.logisticsWay);
		logisticsPayView = (TextView) findViewById(R.id.logisticsPay);
		sumPriceView=(TextView)findViewById(R.id.sumPrice);
		backButton = (Button) findViewById(R.id.order_back);
	}

	/**提交订单进度条初始化*/
	private void initProgressDialog() {
		submitProgressDialog = new ProgressDialog(OrderActivity.this);
		submitProgressDialog.setCanceledOnTouchOutside(false);
		submitProgressDialog.setMessage("正在提交订单，请稍候...");
	}

	/** 获取产品模型*/
	private void loadProduct() {
		Intent intent = getIntent();
		Bundle extras = intent.getBundleExtra("product");
		// The launching intent must carry a Bundle under "product". If it is missing, extras is
		// null and this line throws.
		product = (ProductBean) extras.getSerializable("product");
	}

	/** 支付*/
	private void pay(ProductBean productBean) {
		// Matches the exact payment text. Only "支付宝快捷支付" and "银联手机支付" start a request here; the
		// other two branches contain no code.
		if (productBean.payment.equals("支付宝网页支付")) { // 支付宝网页支付
		} else if (productBean.payment.equals("支付宝快捷支付")) { // 支付宝快捷支付
			alipayManager.pay(OrderActivity.this, productBean, handler);
		} else if (productBean.payment.equals("银联手机支付")) { // 银联手机支付
			unionPayManager.prepareOrder(this, productBean, OrderActivity.this);
		} else if (productBean.payment.equals("示例证券保证金支付")) { // 证券保证金支付
		}
	}
	
	/**显示产品信息*/
	private void showProductInfo() {
		if (product != null) {
			// Both branches load PImage with tuijian_icon as the placeholder; only the second one
			// also forces the view visible.
			if (TextUtil.isEmpty(product.PImage)) {
				productIcon.setImageUrl(product.PImage, R.drawable.tuijian_icon);
			} else {
				productIcon.setVisibility(View.VISIBLE);
				productIcon.setImageUrl(product.PImage, R.drawable.tuijian_icon);
			}
			productTitleView.setText(product.PNAME);
			countView.setText(product.timed);
			// The left side is already a String, so the char '/' is appended as text. For example,
			// Price 100 and Time "月" give "￥100/月".
			priceView.setText("￥"+product.Price + '/' + product.Time);
			sumPriceView.setText("￥"+product.sum);
			showPaymentInfo();
		}
	}

	/**现实支付信息*/
	private void showPaymentInfo() {
		// 显示支付方式
		if (product != null) {
			// An empty payment turns the label into a red prompt and hides the value view. The
			// commit button also refuses to pay until a payment method is set.
			if (TextUtil.isEmpty(product.payment)) {
				paymentTagView.setText("请选择付款方式");
				paymentTagView.setTextColor(getResources().getColor(R.color.red));
				paymentView.setVisibility(View.GONE);
			} else {
				paymentView.setVisibility(View.VISIBLE);
				paymentTagView.setText("付款方式");
				paymentTagView.setTextColor(getResources().getColor(R.color.black));
				paymentView.setText(product.payment);
			}
			// 需要发票
			if (product.needInvoice) {
				needInvoiceView.setText("是");
			} else {
				needInvoiceView.setText("否");
			}
			// 需要物流
			if (product.needLogistics) {
				// When delivery is needed, the address block is shown and filled by
				// showAddressInfo, and the total is written again.
				logisticsView.setText("是");
				addressLayout.setVisibility(View.VISIBLE);
				sumPriceView.setText("￥"+product.sum);
				showAddressInfo();
			} else {
				logisticsView.setText("否");
				addressLayout.setVisibility(View.GONE);
			}
		}
	}

	/**显示地址管理方面内容*/
	private void showAddressInfo() {
		if (product != null) {
			nameView.setText(product.name);
			addressTextView
					.setText(product.province + product.city + product.address);
			codeView.setText(product.code);
			mobileView.setText(product.mobile);
			logisticsWayView.setText(product.logisticsWay);
			logisticsPayView.setText("￥"+product.logisticsPay);
		}
	}

	/**设置监听*/
	private void setClickListeners() {
		commitButton.setOnClickListener(this); // 提交订单
		paymentLayout.setOnClickListener(this); // 支付方式
		invoiceLayout.setOnClickListener(this); // 需要发票
		logisticsLayout.setOnClickListener(this); // 是否需要物流
		backButton.setOnClickListener(this); // 返回
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the dialog here keeps it from outliving the activity's window.
		if (submitProgressDialog != null)
			submitProgressDialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_back:
			finish();
			break;
		case R.id.paymentLayout:
			gotoPaymentActivity();
			break;
		case R.id.invoiceLayout:
			gotoInvoiceActivity();
			break;
		case R.id.logisticsLayout:
			gotoEmailAddressActivity();
			break;
		case R.id.commit_order:
			// The payment must be non-null and non-empty. The dialog is shown before pay so either
			// reply path can hide it.
			if (product.payment != null && !product.payment.equals("")) {
				showSubmitProgress();
				pay(product);
			} else {
				CommonUtils.showToast(this, "请选择付款方式");
			}
			break;
		default:
			break;
		}
	}
	
	/**构造intent*/
	private Intent buildIntent(){
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// Uses the same shape that loadProduct and onActivityResult read back: a Bundle holding
		// the product, stored under "product".
		bundle.putSerializable("product", product);
		intent.putExtra("product", bundle);
		return intent;
	}
	
	/** 去支付界面*/
	private void gotoPayActivity() {
		Intent intent=buildIntent();
		intent.setClass(this, PayActivity.class);
		startActivity(intent);
		// Finishing here means going back from PayActivity does not return to this order screen.
		finish();
	}
	
	/**去选择支付方式页面*/
	private void gotoPaymentActivity(){
		Intent intent=buildIntent();
		intent.setClass(this, PaymentActivity.class);
		// All three child screens use request code 0. onActivityResult does not check it, because
		// each one returns the product in the same shape.
		startActivityForResult(intent, 0);
	}
	
	/**去发票页面*/
	private void gotoInvoiceActivity(){
		Intent intent=buildIntent();
		intent.setClass(this, InvoiceActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**去地址email页面*/
	private void gotoEmailAddressActivity(){
		Intent intent=buildIntent();
		intent.setClass(this, EmailAdressActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**显示提交订单界面*/
	private void showSubmitProgress() {
		if (submitProgressDialog != null && !submitProgressDialog.isShowing())
			submitProgressDialog.show();
	}
	
	/**隐藏提交订单进度条*/
	private void hideSubmitProgress() {
		if (submitProgressDialog != null && submitProgressDialog.isShowing())
			submitProgressDialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result, for example leaving a child screen with back, keeps the current
		// product unchanged.
		if(resultCode==RESULT_OK){
			Bundle bundle = intent.getBundleExtra("product");
			product = (ProductBean) bundle.getSerializable("product");
			showProductInfo();
		}
	}

	@Override
	public void onResult(int action, final Object result) {
		hideSubmitProgress();
		switch (action) {
		// An action of -1 carries an error text. It is shown on the UI thread with a hint to
		// choose another payment method.
		case -1:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String error = (String) result;
					CommonUtils.showToast(OrderActivity.this, error+",请使用其他支付方式");
				}
			});
			break;
		case 1:
			UnionPayBean bean = (UnionPayBean) result;
			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("product", product);
			// The UnionPayBean's LanchPay value goes to PayActivity under "lanchpay", next to the
			// product bundle.
			intent.putExtra("lanchpay", bean.LanchPay);
			intent.putExtra("product", bundle);
			intent.setClass(this, PayActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
