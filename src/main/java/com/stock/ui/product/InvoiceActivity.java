/*
 * Edits the invoice choice of a ProductBean passed in the "product" bundle extra and hands it back
 * as a RESULT_OK result in the same bundle shape. onCreate looks up the views, loads the product,
 * restores the switch and personal/company choice from it, then binds the clicks. Three boolean
 * flags mirror what the screen shows, and saveInvoice writes them into the product. The back
 * button finishes without setting a result.
 */
package com.stock.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.ProductBean;
import com.stock.utils.CommonUtils;
import com.syvania.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

public class InvoiceActivity extends QiLuBaseActivity implements View.OnClickListener{
	private Button backButton = null;  //返回按钮
	private LinearLayout switchLayout = null; //开关布局
	private ImageView onImage = null;  //开
	private ImageView offImage = null;  //关
	private ImageView personalCheckImage = null;  //个人
	private ImageView companyCheckImage = null;  //单位
	private EditText companyTitleInput = null;
	private TextView invoiceTitleView = null;
	private Button confirmButton = null;
	/**
	 * Mirrors which of the on/off images is visible; while false, taps on the two checkboxes are
	 * ignored.
	 */
	private boolean invoiceEnabled = false;
	/**
	 * At most one of personalSelected and companySelected is true; both stay false until
	 * restoreState or a tap picks one.
	 */
	private boolean personalSelected = false;
	private boolean companySelected = false;
	
	ProductBean product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);
		initViews();
		loadProduct();
		restoreState();
		bindListeners();
	}
	
	private void initViews(){
		backButton = (Button) findViewById(R.id.invoice_back);
		switchLayout = (LinearLayout) findViewById(R.id.on_offLayout);
		onImage = (ImageView) findViewById(R.id.on);
		offImage = (ImageView) findViewById(R.id.off);
		personalCheckImage = (ImageView) findViewById(R.id.check_personal);
		companyCheckImage = (ImageView) findViewById(R.id.check_company);
		companyTitleInput = (EditText) findViewById(R.id.company_title);
		invoiceTitleView = (TextView) findViewById(R.id.invoice_title);
		confirmButton = (Button)findViewById(R.id.makeSure);
	}
	
	private void loadProduct() {
		// The product travels inside a nested Bundle under "product", the same shape returnProduct
		// sends back.
		Bundle p = getIntent().getBundleExtra("product");
		product = (ProductBean)p.getSerializable("product");
	}
	
	private void restoreState() {
		// State is restored only when a title was saved and needInvoice is true; otherwise the
		// screen opens switched off with nothing picked.
		if(product.invoiceTitle != null && product.needInvoice) {
			onImage.setVisibility(View.VISIBLE);
			offImage.setVisibility(View.INVISIBLE);
			invoiceEnabled = true;
			// A product that is not personal is treated as a company choice, which enables the
			// name input and fills it.
			if(product.personal) {
				selectCheckbox(personalCheckImage);
				personalSelected = true;
				companySelected = false;
			}else {
				selectCheckbox(companyCheckImage);
				personalSelected = false;
				companySelected = true;
				companyTitleInput.setEnabled(true);
				companyTitleInput.setText(product.company);
			}
		}
	}
	private void bindListeners() {
		backButton.setOnClickListener(this);
		switchLayout.setOnClickListener(this);
		personalCheckImage.setOnClickListener(this);
		companyCheckImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invoice_back:
			finish();
			break;
		case R.id.on_offLayout:
			toggleInvoice();
			break;
		case R.id.check_personal:
			// Picking personal does not disable the company input again.
			if(invoiceEnabled) {
				selectCheckbox(personalCheckImage);
				personalSelected = true;
				companySelected = false;
			}
			break;
		case R.id.check_company:
			if(invoiceEnabled) {
				selectCheckbox(companyCheckImage);
				personalSelected = false;
				companySelected = true;
				companyTitleInput.setEnabled(true);
			}
			break;
		case R.id.makeSure:
			returnProduct();
			break;
		default:
			break;
		}
	}
	
	private void toggleInvoice(){
		if(invoiceEnabled){
			invoiceEnabled = false;
			onImage.setVisibility(View.INVISIBLE);
			offImage.setVisibility(View.VISIBLE);
		}else{
			invoiceEnabled = true;
			onImage.setVisibility(View.VISIBLE);
			offImage.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Resets both checkboxes, then marks the one passed in, so only one ever shows as checked.
	 */
	private void selectCheckbox(ImageView v){
		companyCheckImage.setBackgroundResource(R.drawable.checkbox_no);
		personalCheckImage.setBackgroundResource(R.drawable.checkbox_no);
		v.setBackgroundResource(R.drawable.checkbox_yes);
	}
	/**
	 * Returns true when the switch is off, marking the product as needing no invoice. A company
	 * choice with a blank name fails with an input error.
	 */
	private boolean saveInvoice(){
		// With the switch on: company picked with a blank name shows an input error; nothing
		// picked shows a pick-one toast; otherwise the title text, flags and company text are
		// copied and true is returned.
		if(product!=null && invoiceEnabled){
			if(!companySelected || !(TextUtil.isEmpty(companyTitleInput.getText().toString()))){	
				if(!invoiceEnabled || personalSelected || companySelected){
					product.invoiceTitle = invoiceTitleView.getText().toString();
					product.needInvoice = invoiceEnabled;
					product.personal = personalSelected;
					// The company text is copied even when personal is picked.
					product.company = companyTitleInput.getText().toString();
					return true;
				}
				else{
					CommonUtils.showToast(this, "请选择个人或单位");
					return false;
				}
			
			}else{
				CommonUtils.showEditError(this, companyTitleInput, "请填写公司名称");
				return false;
			}
		}
		// Reached when the switch is off, or when product is null, in which case true is returned
		// with nothing written.
		if(product!=null){
			product.needInvoice = false;
		}
		return true;
	}

	private void returnProduct(){
		// Runs validation and only returns the product and closes the screen when it passes.
		if(saveInvoice()){
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("product", product);
			intent.putExtra("product", b);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	/**
	 * Umeng analytics pause and resume calls paired with the activity lifecycle.
	 */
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
	
}
