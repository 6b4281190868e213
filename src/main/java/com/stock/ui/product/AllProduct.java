/*
 * Displays a product list received through the productlist intent extra as a grid of rows, each
 * holding up to four products with image, name and price. ProductRowAdapter reads the outer
 * products field directly, and loadProducts notifies that adapter after reading the extra, so the
 * adapter must be created first. Each slot gets a ProductClickListener for its flat index, which
 * opens InfoWebViewActivity with the product's link, name and the whole serialized product.
 */
package com.stock.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.ProductBean;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.syvania.util.TextUtil;
import com.syvania.engine.render.imageview.SmartImageView;

import java.util.ArrayList;

public class AllProduct extends QiLuBaseActivity {
	private Button backButton = null;
	private ListView productListView = null;
	/**
	 * Null when the intent carries no productlist extra; getCount then returns 0, so getView is
	 * never reached.
	 */
	private ArrayList<ProductBean> products;
	ProductRowAdapter productAdapter;
	/**
	 * Created in initAdapter and used by ProductRowAdapter to inflate row layouts.
	 */
	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_product);
		initViews();
		// Order matters: the adapter must exist before loadProducts calls notifyDataSetChanged on
		// it.
		initAdapter();
		loadProducts();
		initListeners();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.allproduct_back);
		productListView = (ListView) findViewById(R.id.allproduct_listview);
	}

	private void initAdapter() {
		inflater = LayoutInflater.from(this);
		productAdapter = new ProductRowAdapter();
		productListView.setAdapter(productAdapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadProducts() {
		// The cast assumes the sender put an ArrayList of ProductBean under this key.
		products = (ArrayList<ProductBean>) getIntent().getSerializableExtra(
				"productlist");
		productAdapter.notifyDataSetChanged();
	}

	class ProductRowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count is the product count divided by four, rounded up: 0 for null or empty, 1
			// for 1 to 4 products, 2 for 5 to 8, and 3 for 9.
			return products != null && products.size() > 0 ? products
					.size() / 4 == 0 ? 1
					: products.size() % 4 == 0 ? products.size() / 4
							: products.size() / 4 + 1 : 0;
		}

		@Override
		public Object getItem(int position) {

			// Rows do not map to single items, so item lookup returns nothing useful; clicks are
			// handled per slot by ProductClickListener.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ProductViewHolder holder;
			if (convertView == null) {
				holder = new ProductViewHolder();
				convertView = inflater.inflate(R.layout.all_product_item, null);
				holder.image1 = (SmartImageView) convertView
						.findViewById(R.id.p1);
				holder.image2 = (SmartImageView) convertView
						.findViewById(R.id.p2);
				holder.image3 = (SmartImageView) convertView
						.findViewById(R.id.p3);
				holder.image4 = (SmartImageView) convertView
						.findViewById(R.id.p4);
				holder.name1 = (TextView) convertView.findViewById(R.id.t1);
				holder.name2 = (TextView) convertView.findViewById(R.id.t2);
				holder.name3 = (TextView) convertView.findViewById(R.id.t3);
				holder.name4 = (TextView) convertView.findViewById(R.id.t4);
				holder.price1 = (TextView) convertView
						.findViewById(R.id.t1_price);
				holder.price2 = (TextView) convertView
						.findViewById(R.id.t2_price);
				holder.price3 = (TextView) convertView
						.findViewById(R.id.t3_price);
				holder.price4 = (TextView) convertView
						.findViewById(R.id.t4_price);
				holder.layout1 = (LinearLayout) convertView
						.findViewById(R.id.linear1);
				holder.layout2 = (LinearLayout) convertView
						.findViewById(R.id.linear2);
				holder.layout3 = (LinearLayout) convertView
						.findViewById(R.id.linear3);
				holder.layout4 = (LinearLayout) convertView
						.findViewById(R.id.linear4);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			// 每行显示四个商品
			holder.layout1.setVisibility(position * 4 < products.size() ? View.VISIBLE : View.INVISIBLE);
			// Slots past the end are INVISIBLE rather than GONE, so they keep their space and a
			// short last row stays aligned with full rows.
			holder.layout2.setVisibility(position * 4 + 1 < products.size() ? View.VISIBLE : View.INVISIBLE);
			holder.layout3.setVisibility(position * 4 + 2 < products.size() ? View.VISIBLE : View.INVISIBLE);
			holder.layout4.setVisibility(position * 4 + 3 < products.size() ? View.VISIBLE : View.INVISIBLE);
			// Row position covers flat indices position*4 to position*4+3; e.g. with 6 products,
			// row 1 fills indices 4 and 5 and skips the blocks for 6 and 7.
			if (position * 4 <= products.size() - 1) {
				// Both branches pass PImage and the tuijian_icon resource to SmartImageView, so an
				// empty PImage is handed over the same way as a present one.
				if (TextUtil.isEmpty(products.get(position * 4 + 0).PImage)) {
					holder.image1.setImageUrl(products.get(position * 4).PImage,R.drawable.tuijian_icon);
				} else {
					holder.image1.setImageUrl(products.get(position * 4).PImage,R.drawable.tuijian_icon);
				}
				holder.name1.setText(products.get(position * 4).PNAME);
				holder.price1.setText("￥" + products.get(position * 4).Price);
			}
			if (position * 4 + 1 <= products.size() - 1) {
				if (TextUtil.isEmpty(products.get(position * 4 + 1).PImage)) {
					holder.image2.setImageUrl(products.get(position * 4 + 1).PImage,R.drawable.tuijian_icon);
				} else {
					holder.image2.setImageUrl(products.get(position * 4 + 1).PImage,R.drawable.tuijian_icon);
				}
				holder.name2.setText(products.get(position * 4 + 1).PNAME);
				holder.price2.setText("￥" + products.get(position * 4 + 1).Price);
			}
			if (position * 4 + 2 <= products.size() - 1) {
				if (TextUtil.isEmpty(products.get(position * 4 + 2).PImage)) {
					holder.image3.setImageUrl(products.get(position * 4 + 2).PImage,R.drawable.tuijian_icon);
				} else {
					holder.image3.setImageUrl(products.get(position * 4 + 2).PImage,R.drawable.tuijian_icon);
				}
				holder.name3.setText(products.get(position * 4 + 2).PNAME);
				holder.price3.setText("￥" + products.get(position * 4 + 2).Price);
			}
			if (position * 4 + 3 <= products.size() - 1) {
				if (TextUtil.isEmpty(products.get(position * 4 + 3).PImage)) {
					holder.image4.setImageUrl(products.get(position * 4 + 3).PImage,R.drawable.tuijian_icon);
					
				} else {
					holder.image4.setImageUrl(products.get(position * 4 + 3).PImage,R.drawable.tuijian_icon);
				}
				holder.name4.setText(products.get(position * 4 + 3).PNAME);
				holder.price4.setText("￥" + products.get(position * 4 + 3).Price);
			}
			// 以下是监听事件
			holder.layout1.setOnClickListener(new ProductClickListener(
					position * 4 + 0));
			// Every slot, visible or not, gets a listener bound to its flat index; onClick ignores
			// indices at or past the list size.
			holder.layout2.setOnClickListener(new ProductClickListener(
					position * 4 + 1));
			holder.layout3.setOnClickListener(new ProductClickListener(
					position * 4 + 2));
			holder.layout4.setOnClickListener(new ProductClickListener(
					position * 4 + 3));
			return convertView;
		}

		class ProductViewHolder {
			public SmartImageView image1, image2, image3,image4 = null;
			public TextView name1, name2, name3,name4 = null;
			public TextView price1, price2, price3, price4 = null;
			public LinearLayout layout1, layout2, layout3, layout4 = null;
		}

		// 商品的点击事件监听器
		class ProductClickListener implements View.OnClickListener {
			/**
			 * Flat index into products, i.e. row * 4 + slot.
			 */
			int position;

			public ProductClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// position + 1 <= size equals position < size, so tapping a slot with no product
				// does nothing.
				if (position + 1 <= products.size()) {
					Intent intent = new Intent();
					// InfoWebViewActivity receives the link under url, FName under title, and the
					// serialized product wrapped in a Bundle under product.
					intent.putExtra("url", products.get(position).PLink);
					intent.putExtra("title", products.get(position).FName);
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", products.get(position));
					intent.putExtra("product", bundle);
					intent.setClass(AllProduct.this, InfoWebViewActivity.class);
					startActivity(intent);
				}

			}
		}

	}

}
