/*
 * Shows a form for a recipient's province, city, street address, postcode, name and mobile,
 * prefilled from the ProductBean passed in the "product" extra. Tapping any of the four region
 * views opens SelectCityActivity. The chosen names come back through fields on the application
 * object, not through the result intent. Confirming checks the fields in order, writes them into
 * the same bean and returns it to the caller with RESULT_OK under the same nested "product" key.
 */
package com.stock.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.ProductBean;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.umeng.a.a_2;

/** 收货人信息 */
public class EmailAdressActivity extends QiLuBaseActivity implements View.OnClickListener {
	/** 省份 */
	private TextView provincetv;
	/** 城市 */
	private TextView citytv;
	/** 选区 */
	private Button qx;
	/** 地址： */
	private EditText userAdressEdit;
	/** 邮政编码： */
	private EditText userCodeEdit;
	/** 收货人： */
	private EditText userNameEdit;
	/** 确认 */
	private Button confirmButton;
	/** 返回 */
	private Button backButton;

	/**
	 * Received through the intent and handed back, updated, as the result; submitAddress writes
	 * into this same object.
	 */
	private ProductBean bean;
	private RelativeLayout provinceCityLayout;
	/**
	 * Application object whose province and city fields carry the selector's choice back to
	 * onActivityResult.
	 */
	QLRYHAndroidApp app;
	
	private EditText userMobileEdit;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailaddress);
		AppManager.getInstance().addActivity(this);
		
		// Views must be looked up before fillFields and bindListeners use them, and loadProduct
		// must set bean before fillFields reads it.
		findViews();
		loadProduct();
		fillFields();
		bindListeners();
	}

	private void loadProduct() {
		Intent it = getIntent();
		// The caller nests a Bundle under "product" and the bean under "product" inside it;
		// returnResult builds the result with the same layout.
		Bundle bundle = it.getBundleExtra("product");
		bean = (ProductBean) bundle.getSerializable("product");
		app = (QLRYHAndroidApp) getApplicationContext();
	}
	
	private void bindListeners() {
		provinceCityLayout.setOnClickListener(this);
		provincetv.setOnClickListener(this);
		citytv.setOnClickListener(this);
		qx.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void findViews() {
		provinceCityLayout = (RelativeLayout) findViewById(R.id.shenghechengshi);
		provincetv = (TextView) findViewById(R.id.sheng);
		citytv = (TextView) findViewById(R.id.chengshi);
		qx = (Button) findViewById(R.id.xuanqu);
		confirmButton = (Button) findViewById(R.id.queren);
		userAdressEdit = (EditText) findViewById(R.id.dizhi);
		userCodeEdit = (EditText) findViewById(R.id.youbian);
		userNameEdit = (EditText) findViewById(R.id.shouhuoren);
		userMobileEdit = (EditText) findViewById(R.id.shoujihao);
		backButton = (Button) findViewById(R.id.order_back);
	}
	
	private void fillFields() {
		// Prefills only when a bean exists and already carries logistics data; otherwise the views
		// keep the text the layout gives them.
		if (bean != null&&bean.needLogistics) {
			provincetv.setText(bean.province);
			citytv.setText(bean.city);
			userAdressEdit.setText(bean.address);
			userCodeEdit.setText(bean.code);
			userNameEdit.setText(bean.name);
			userMobileEdit.setText(bean.mobile);
		}
	}

	@Override
	public void onClick(View v) {
		// All four region views open the same selector; the request code 0 is not checked when the
		// result arrives.
		switch (v.getId()) {
		case R.id.order_back:
			finish();
			break;
		/** 选择省份，城市 */
		case R.id.shenghechengshi:
			openCitySelector();
			break;
		case R.id.sheng:
			openCitySelector();
			break;
		case R.id.chengshi:
			openCitySelector();
			break;
		case R.id.xuanqu:
			openCitySelector();
			break;
		case R.id.queren:
			submitAddress();
			break;
		default:
			break;
		}
	}

	private void openCitySelector() {
		Intent it = new Intent();
		it.setClass(this, SelectCityActivity.class);
		startActivityForResult(it, 0);
	}
	
	private void submitAddress() {
		String province = provincetv.getText().toString();
		String city = citytv.getText().toString();
		String userAdress = userAdressEdit.getText().toString();
		String userCode = userCodeEdit.getText().toString();
		String userName = userNameEdit.getText().toString();
		String userMobile = userMobileEdit.getText().toString();
		// Checks run in a fixed order and only the first failure is reported, on its own field.
		// The literal texts "省" and "城市" count as not chosen. The postcode must be non-empty and
		// at most 6 characters, so "2500001" fails. The name may have at most 8 characters, and
		// the mobile must pass isValidPhoneNumber.
		if (province != null && !"".equals(province)&& !"省".equals(province)) {
			if (city != null && !"".equals(city)&&!"城市".equals(city)) {
				if (userAdress != null && !"".equals(userAdress)) {
					if (userCode != null && !"".equals(userCode) && userCode.length()<=6) {
						if (userName != null && !"".equals(userName)) {
							if (userName.length() > 8) {
								CommonUtils.showViewError(this, userNameEdit, "请输入正确的收货人姓名");
							} else if (!CommonUtils.isValidPhoneNumber(userMobile)) {
								CommonUtils.showViewError(this, userMobileEdit, "输入错误，请输入手机号");
							}
							else {
								// The bean changes only after every check has passed.
								bean.province = province;
								bean.city = city;
								bean.address = userAdress;
								bean.code = userCode;
								bean.name = userName;
								bean.mobile = userMobile;
								returnResult();
							}
						} else {
							CommonUtils.showViewError(this, userNameEdit, "请输入收货人姓名");
						}
					} else {
						CommonUtils.showViewError(this, userCodeEdit, "请输入正确的邮政编码");
					}
				} else {
					CommonUtils.showViewError(this, userAdressEdit, "请输入街道地址");
				}
			} else {
				CommonUtils.showViewError(this, citytv, "请选择城市");
			}
		} else {
			CommonUtils.showViewError(this, provincetv, "请选择省份");
		}
	}
	
	private void returnResult() {
		Intent intent = new Intent();
		Bundle bundleRetrun = new Bundle();
		// 8 is added to sum only when needLogistics switches from false to true, so editing an
		// address a second time does not add it again.
		if(!bean.needLogistics){
			bean.sum += 8;
		}
		bean.needLogistics = true;
		bundleRetrun.putSerializable("product", bean);
		intent.putExtra("product", bundleRetrun);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: the selection is read on RESULT_CANCELED from
		// the application's province and city, which must both be set.
		switch (resultCode) {
		// 选择省份城市返回
		case RESULT_CANCELED:
			if (app.province != null && app.city != null) {
				provincetv.setText(app.province.name);
				citytv.setText(app.city.name);
				// Clearing them after copying keeps a later return from reapplying an old choice.
				app.province = null;
				app.city = null;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}
}
