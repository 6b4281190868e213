/*
 * Shows an order confirmation screen for one product passed in the launching intent, lets the user
 * pick a subscription period from a spinner, and forwards the product with the chosen period and
 * computed total to OrderActivity. onCreate runs its steps in a fixed order: views are looked up,
 * the product and discount flag are read, the product is bound and the spinner filled, then
 * listeners are attached. The field total is shared between the spinner listener, which recomputes
 * it, and the submit button, which copies it into the product.
 */
package com.stock.ui.product;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.alipay.AlipayManager;
import com.stock.data.ProductBean;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.util.TextUtil;

public class CommitOrder extends QiLuBaseActivity {

	private Button backButton = null;
	private Button submitButton = null;
	private TextView titleView = null;
	private TextView priceView = null;
	private TextView discountPriceView = null;
	private TextView discountPriceTagView = null;
	private TextView sumPriceView = null;
	private SmartImageView productIcon = null;
	private Spinner timeSpinner = null;
	
	AlipayManager alipayManager = AlipayManager.getInstance();
	ProductBean product;
	/**
	 * Current order total; it starts as the product price and is replaced on each spinner
	 * selection.
	 */
	double total = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_order);

		initViews();
		initData();
		bindProduct();
		setListeners();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.order_back);
		submitButton = (Button) findViewById(R.id.submmit);
		titleView = (TextView) findViewById(R.id.product_title);
		priceView = (TextView) findViewById(R.id.price);
		discountPriceView = (TextView) findViewById(R.id.discountprice);
		discountPriceTagView = (TextView) findViewById(R.id.discountpriceTag);
		sumPriceView = (TextView) findViewById(R.id.sumPrice);
		productIcon = (SmartImageView) findViewById(R.id.product_icon);
		timeSpinner = (Spinner) findViewById(R.id.select_time);
	}

	private void initData() {
		// Registered under "CommitOrder" so other screens can reach this instance; onDestroy
		// removes the same key.
		NewProductActivity.activityRegistry.put("CommitOrder", this);
		Intent intent = getIntent();
		// The product travels as a Serializable inside a nested Bundle, the same shape the submit
		// button builds for OrderActivity.
		Bundle bundle = intent.getBundleExtra("product");
		product = (ProductBean)bundle.getSerializable("product");
		// Defaults to false, so a caller that omits the flag gets the period-multiplier pricing
		// rather than the fixed period prices.
		isDiscount = intent.getBooleanExtra("isDiscount", false);
	}
	
	private void bindProduct() {
		if (product != null) {
			// Both branches load PImage with tuijian_icon as the fallback image; only the
			// non-empty branch also forces the view visible.
			if (TextUtil.isEmpty(product.PImage)) {
				productIcon.setImageUrl(product.PImage, R.drawable.tuijian_icon);
			} else {
				productIcon.setVisibility(View.VISIBLE);
				productIcon.setImageUrl(product.PImage,
						R.drawable.tuijian_icon);
			}
			titleView.setText(product.PNAME);
			
				// Prices arrive as strings and are parsed here; for example factPrice "120" and
				// Price "100" shows ￥120 struck through with ￥100 as the discount price, while
				// factPrice "100" shows only ￥100 and hides the discount row.
				if (Double.parseDouble(product.factPrice) > Double.parseDouble(product.Price) ) {
					priceView.setText("￥" + product.factPrice);
					// strike through the original price
					priceView.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					discountPriceView.setText("￥" + product.Price);
				} else {
					priceView.setText("￥" + product.Price);
					discountPriceView.setVisibility(View.GONE);
					discountPriceTagView.setVisibility(View.GONE);
				}
			sumPriceView.setText("￥" + product.Price);
			// The first spinner entry is the base period, so the initial total equals Price and is
			// mirrored into product.sum.
			total = Double.parseDouble(product.Price);
			product.sum = total;
			
			// Discount mode always offers the four month-based periods; otherwise the product's
			// Time unit decides the list.
			if (!isDiscount)
				fillTimeSpinner();
			else
				fillDiscountSpinner();
		}
	}
    
	/**
	 * Chooses between fixed period prices taken from the product and multiples of the base price.
	 */
	private boolean isDiscount = false;
	
	/**
	 * The spinner position indexes these labels, and the selection listener's pricing assumes the
	 * order month, quarter, half year, year.
	 */
	String[] monthOptions = new String[] {
		"1个月", "1季度", "半年", "1年"
	};
	
	String[] seasonOptions = new String[] {
		"1季度", "半年", "1年"
	};
	
	private void fillDiscountSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
     	for(int i=0;i<monthOptions.length;i++){
     		adapter.add(monthOptions[i]);
     	}
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    timeSpinner.setAdapter(adapter);
	}
	
    private void fillTimeSpinner() {
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item);
    	String[] monthOptions = null;
    	// Products priced per "月" get four periods starting at one month, products priced per "季"
    	// get three starting at one quarter.
    	if (product.Time.equals("月"))
    		monthOptions = this.monthOptions;
    	else if (product.Time.equals("季"))
    		monthOptions = this.seasonOptions;
     	for(int i=0;i<monthOptions.length;i++){
     		adapter.add(monthOptions[i]);
     	}
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    timeSpinner.setAdapter(adapter);
     }
	
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommitOrder.this, OrderActivity.class);
				// total is copied here because the non-discount pricing path never writes
				// product.sum itself.
				product.sum = total;
				// OrderActivity receives the label text, not the spinner index, as the chosen
				// period.
				product.timed = timeSpinner.getSelectedItem().toString();
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtra("product", bundle);
				startActivity(intent);
			}
		});
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				double price = Double.parseDouble(product.Price);
				if (!isDiscount) {
					// Month-priced: position 0 is the base price and later positions cost
					// 3·2^(pos−1) months, so a price of 10 gives 30, 60 and 120 for quarter, half
					// year and year.
					if (product.Time.equals("月")) {
						if (arg2 == 0) {
							total = price;
							// Position 0 shows the raw Price string while other positions show the
							// double's text, such as ￥30.0.
							sumPriceView.setText("￥" + product.Price);
						} else {
							total = price * 3 * Math.pow(2, arg2 - 1);
							sumPriceView.setText("￥" + total);
						}
					} else if (product.Time.equals("季")) {
						// Quarter-priced: position n costs 2^n quarters, so a price of 10 gives
						// 10, 20 and 40.
						total = price * Math.pow(2, arg2);
						sumPriceView.setText("￥" + total);
					}
				} else {
					// Discount mode takes the quarter, half-year and year totals straight from the
					// product's own string fields instead of multiplying.
					if (arg2 == 0) {
						total = price;
						sumPriceView.setText("￥" + product.Price);
					} else if (arg2 == 1) {
						total = Double.parseDouble(product.season);
						sumPriceView.setText("￥" + total);
					} else if (arg2 == 2) {
						total = Double.parseDouble(product.halfYear);
						sumPriceView.setText("￥" + total);
					} else if (arg2 == 3) {
						total = Double.parseDouble(product.year);
						sumPriceView.setText("￥" + total);
					}
					product.sum = total;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the registry entry added in initData so the finished activity is no longer
		// reachable through it.
		NewProductActivity.activityRegistry.remove("CommitOrder");
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}

}
