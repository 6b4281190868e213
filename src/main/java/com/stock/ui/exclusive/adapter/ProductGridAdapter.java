/*
 * Shows a product list two to a row in item_followme rows: row n holds products 2n and 2n+1. The
 * right half is hidden on the last row when the list length is odd. Tapping a half opens
 * InfoWebViewActivity with that product's link, name and code as extras. Products whose names
 * contain certain words also get extra flags. getItem returns null, so product data is reached
 * only by index arithmetic on the held list.
 */
package com.stock.ui.exclusive.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.ProductBean;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.util.TextUtil;

import java.util.List;

/**
 * Followme列表的适配器，每行显示两个产品
 */
public class ProductGridAdapter extends BaseAdapter {
	private Context context;
	private List<ProductBean> products = null;

	LayoutInflater inflater = null;

	QLRYHAndroidApp app;
	
	public ProductGridAdapter(Context context,
			List<ProductBean> products) {
		this.context = context;
		this.products = products;
		app = (QLRYHAndroidApp)context.getApplicationContext();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count is the product count divided by two, rounded up. Five products give 5/2 +
		// 1 = 3 rows, four give 2, and null or empty gives 0.
		int tempCount = products != null ? products.size() : 0;
		if(products != null && tempCount > 0){
			if(tempCount%2 == 0){
				return tempCount/2 ;
			}else{
				return tempCount/2 + 1;
			}
		}else{
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ProductViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_followme, null);
			holder = new ProductViewHolder();
			holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.follow_bg);
			holder.profitText = (TextView)convertView.findViewById(R.id.profit);
			holder.profitRightText = (TextView)convertView.findViewById(R.id.profitRight);
			holder.image = (SmartImageView)convertView.findViewById(R.id.followImageView);
			holder.leftItem = (FrameLayout)convertView.findViewById(R.id.left_item);
			holder.rightItem = (FrameLayout)convertView.findViewById(R.id.right_item);
			holder.forcustText = (TextView)convertView.findViewById(R.id.forcust);
			holder.forcustRightText = (TextView)convertView.findViewById(R.id.forcustRight);
			holder.imageRight = (SmartImageView)convertView.findViewById(R.id.followImageViewRight);
			holder.nameText = (TextView)convertView.findViewById(R.id.productName);
			holder.productNameRightText = (TextView)convertView.findViewById(R.id.productNameRight);
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		
		// The left half always maps to index position*2, which exists for every row getCount
		// allows.
		holder.leftItem.setOnClickListener(new ProductClickListener(position*2));
		
		if (products != null && products.size() > 0) {
			ProductBean bean = products.get(position*2);
			// The right half is filled only when index position*2+1 is in range. With five
			// products, row 2 has left index 4, but right index 5 is greater than 4, so the else
			// branch hides it.
			if(position*2+1<=products.size()-1){	
				holder.rightItem.setOnClickListener(new ProductClickListener(position*2+1));
				ProductBean beanRight = products.get(position*2+1);
				holder.profitText.setText(bean.profit);
				holder.profitRightText.setText(beanRight.profit);
				holder.forcustText.setText(bean.forcust);
				holder.forcustRightText.setText(beanRight.forcust);
				holder.nameText.setText(bean.PNAME);
				holder.productNameRightText.setText(beanRight.PNAME);
				holder.rightItem.setVisibility(View.VISIBLE);
				if(TextUtil.isEmpty(bean.PImage)){
					holder.image.setImageUrl(bean.PImage, R.drawable.tuijian_icon);
					holder.imageRight.setImageUrl(beanRight.PImage, R.drawable.tuijian_icon);
				}else{
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageUrl(bean.PImage, R.drawable.tuijian_icon);
					holder.imageRight.setImageUrl(beanRight.PImage, R.drawable.tuijian_icon);
				}
			}else{
				holder.nameText.setText(bean.PNAME);
				holder.profitText.setText(bean.profit);
				holder.forcustText.setText(bean.forcust);
				holder.image.setImageUrl(bean.PImage, R.drawable.tuijian_icon);
				// GONE here and VISIBLE above are both set on every bind, because a recycled view
				// may come from a row of the other kind.
				holder.rightItem.setVisibility(View.GONE);
			}
		}
		

		return convertView;
	}
	
	class ProductViewHolder{
		public LinearLayout bgLayout;
		public TextView profitText;
		public TextView profitRightText;
		public TextView forcustText;
		public TextView forcustRightText;
		public SmartImageView image;
		public SmartImageView imageRight;
		public FrameLayout rightItem;
		public FrameLayout leftItem;
		public TextView nameText;
		public TextView productNameRightText;
		
	}
	/**
	 * 跳转到外部链接
	 * 
	 */
	class ProductClickListener implements android.view.View.OnClickListener{
		  int position;
		  public ProductClickListener(int position){
			  this.position = position;
		  }

		@Override
		public void onClick(View v) {
			Intent intent  = new Intent();
			app.userInfo.getTokenValue();
			intent.putExtra("productcode", products.get(position).PCODE);
			// Only names containing 丰利 or 稳健 get isInfo true and from "home". Other products leave
			// those extras unset.
			if(products.get(position).PNAME.contains("丰利")||products.get(position).PNAME.contains("稳健")){
				intent.putExtra("isInfo", true);
				intent.putExtra("from",  "home");
			}
			intent.putExtra("url", products.get(position).PLink);
			System.out.println("地址是："+"========="+products.get(position).PLink);
			intent.putExtra("title",  products.get(position).PNAME);
			// isProductTool is sent as true for every product.
			intent.putExtra("isProductTool", true);
			intent.setClass(context, InfoWebViewActivity.class);
			context.startActivity(intent);
		}
		  
	  }

}
