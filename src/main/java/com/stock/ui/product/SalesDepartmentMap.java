/*
 * Shows a map that follows the user's location, with a marker for each sales department the server
 * returns for that position, and a pop-up with a department's details when its marker is tapped.
 * The first location fix saves the coordinates and starts LoadDepartmentsTask, which asks
 * ServerApi for departments; resultCallback hands the result to handler, which stores departments
 * and adds one DepartmentMarkerOverlay per entry. Each marker's snippet holds its index into
 * departments, which onTap uses to fill popView and wire its two buttons. The map manager lives on
 * the application object and is started and stopped with the activity's resume and pause.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.SalesDepartment;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;

import java.util.ArrayList;
import java.util.List;

public class SalesDepartmentMap extends MapActivity {
	/**
	 * Lets only the first location fix trigger a department request; later fixes just move the
	 * map.
	 */
	private boolean firstLocate = true;

	/**
	 * Each instance keeps its own mapView and popView.
	 */
	MapView mapView = null;
	private ProgressDialog progressDialog;

	private ServerApi apiClient;
	QLRYHAndroidApp app;
	private ImageView backButton;
	/**
	 * pageSize and radius are fixed request values, while longitude and latitude stay empty until
	 * the first fix fills them as decimal-degree strings.
	 */
	private String pageSize = "30";

	private String longitude = "";
	private String latitude = "";
	private int radius = 100;

	List<SalesDepartment> departments;

	LocationListener locationListener = null;
	MyLocationOverlay locationOverlay = null;

	private TextView nameText = null;
	private TextView addressText = null;
	private TextView telText = null;
	private Button bookButton = null;

	/**
	 * Starts as the item-less overlay from initOverlays and is reassigned to each department's
	 * overlay in addMarkers.
	 */
	DepartmentMarkerOverlay markerOverlay = null;
	View popView = null;

	int zoomLevel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesdepartment_map);
		AppManager.getInstance().addActivity(this);
		initViews();
		initMap();
		initListeners();
		// initOverlays runs after initMap because it adds to mapView and reads app, both set
		// there.
		initOverlays();

	}

	private void initOverlays() {
		/**
		 * 添加覆盖物
		 */
		Drawable marker = SalesDepartmentMap.this.getResources().getDrawable(R.drawable.iconmarka); // 得到需要标在地图上的资源
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight()); // 为maker定义位置和边界

		// Holds no items; department markers are added later as separate overlays in addMarkers.
		markerOverlay = new DepartmentMarkerOverlay(marker, SalesDepartmentMap.this, 1);
		mapView.getOverlays().add(markerOverlay);// 添加ItemizedOverlay实例到mMapView

		// 添加View到MapView中
		popView = super.getLayoutInflater().inflate(R.layout.popview, null);

		nameText = (TextView) popView.findViewById(R.id.locateName);
		addressText = (TextView) popView.findViewById(R.id.salesdepartment_address);
		telText = (TextView) popView.findViewById(R.id.salesdepartment_tel);
		bookButton = (Button) popView.findViewById(R.id.kaihu);
		updateBookButton();

		// 51 = Gravity.TOP | Gravity.LEFT
		mapView.addView(popView, new MapView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, null, 51));
		// The pop-up is added to the map once, hidden, and is later moved and shown by onTap
		// instead of being added again.
		popView.setVisibility(View.GONE);

		zoomLevel = mapView.getZoomLevel();
		mapView.invalidate();
	}

	/**
	 * when user is trade user
	 */
	private void updateBookButton() {
		if (app.userInfo.getUsertype().equals("tradeuser")) {
			bookButton.setVisibility(View.GONE);
		}

	}


	private void openAccount( String branchCode) {
		// goto account management
		Intent intent = new Intent();

		// A user id of 0 is treated as not logged in: the branch code goes to LoginActivity
		// together with needSave and aimIndex.
		if (app.userInfo.getUserId() == 0) { // not logined
			intent.putExtra("branchid",branchCode);
			intent.putExtra("needSave", true);

			intent.putExtra("aimIndex", 9);
			intent.setClass(SalesDepartmentMap.this, LoginActivity.class); // goto login
			startActivity(intent);
		}
		else { // logined
			// open the personal account page
			DeviceIdHelper deviceIdHelper=new DeviceIdHelper(this);
			
			intent.putExtra("title", "示例公司开户");
			// The account-opening page URL carries the user's token, the app version name, the
			// branch code and the device MAC id as query parameters.
			intent.putExtra("url",
					"https://reg.broker.example/open/android/m_introduce.aspx?ryhclienttoken="+app.userInfo.getTokenValue()+"&version="+CommonUtils.getAppVersionName(this)+"&branchcode="+branchCode+"&ryhclientmacid="+deviceIdHelper.getMacId());
			intent.setClass(SalesDepartmentMap.this, KaihuWebViewActivity.class);
			 
			startActivity(intent);

		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.map_back);
	}

	private void initMap() {
		app = (QLRYHAndroidApp) getApplication();
		// The manager is created and initialised only when the application holds none, so later
		// activities reuse it; it is started on every create.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(getApplication());
			app.mapManager.init(app.mapApiKey, new QLRYHAndroidApp.MapGeneralListener());
		}

		app.mapManager.start();
		super.initMapActivity(app.mapManager);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中，请稍候...");
		apiClient = ServerApi.getInstance();
		// 显示地理位置信息原始图，初始化完成
		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);
		locationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(locationOverlay);// 添加定位图层
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// GeoPoint takes integer microdegrees, so degrees are scaled by a million and
					// truncated; latitude 36.5 becomes 36500000.
					GeoPoint myGeoPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
					mapView.getController().animateTo(myGeoPoint);
					if (firstLocate) {
						firstLocate = false;
						// Coordinates are saved before loadDepartments because the task reads
						// these fields when it runs.
						latitude = String.valueOf(location.getLatitude());
						longitude = String.valueOf(location.getLongitude());
						loadDepartments();
					}
				}
			}
		};

	}

	private void addMarkers() {
		if (departments != null) {
			for (int i = 0; i < departments.size(); i++) {
				Drawable marker = SalesDepartmentMap.this.getResources().getDrawable(R.drawable.iconmarka);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
				// Department coordinates arrive as decimal-degree strings and get the same
				// conversion; a value that does not parse throws NumberFormatException.
				GeoPoint point = new GeoPoint((int) (Double.parseDouble(departments.get(i).lat) * 1e6), (int) (Double.parseDouble(departments.get(i).longt) * 1e6));
				// Each department gets its own overlay with one untitled item whose snippet is the
				// index i, which onTap later parses to find the department again.
				markerOverlay = new DepartmentMarkerOverlay(marker, SalesDepartmentMap.this, point, String.valueOf(i));
				if (mapView != null && markerOverlay != null && mapView.getOverlays() != null) {
					mapView.getOverlays().add(markerOverlay);// 添加ItemizedOverlay实例到mMapView
				}

			}
		}

		if (mapView != null) {
			mapView.invalidate();
		}

	}

	/**
	 * Keeps its items in a list filled only in a constructor, with populate() called right after,
	 * so the base class sees the final item list.
	 */
	class DepartmentMarkerOverlay extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context context;

		public DepartmentMarkerOverlay(Drawable defaultMarker, Context context, int a) {
			super(boundCenterBottom(defaultMarker));
			this.marker = defaultMarker;
			this.context = context;
			populate();
		}

		public DepartmentMarkerOverlay(Drawable defaultMarker, Context context, GeoPoint point, String contents) {
			super(boundCenterBottom(defaultMarker));
			this.marker = defaultMarker;
			this.context = context;
			this.items.add(new OverlayItem(point, "", contents));
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Titles are drawn before super.draw, so the marker icons paint over them; each title
			// starts 30 pixels left of its point, in blue at size 15. Department items have empty
			// titles, so nothing visible is written for them.
			Projection projection = mapView.getProjection();
			// 在每个标记旁绘制其标题
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overLayItem = getItem(index);

				String title = overLayItem.getTitle();
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				Paint paintText = new Paint();
				paintText.setColor(Color.BLUE);
				paintText.setTextSize(15);
				canvas.drawText(title, point.x - 30, point.y, paintText);
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int index) {
			return items.get(index);
		}

		@Override
		public int size() {
			return items.size();
		}

		/*
		 * 可以添加监听事件
		 * 
		 * @see com.baidu.mapapi.ItemizedOverlay#onTap(int)
		 */
		@Override
		protected boolean onTap(int i) {
			// An item with a non-empty snippet moves popView so its bottom centre sits on the
			// item's point, makes it visible and fills it from departments at that index; an item
			// with no snippet hides the pop-up.
			setFocus(items.get(i));
			// /////////////----动态监听点击事件
			GeoPoint point = items.get(i).getPoint();
			if (items.get(i).getSnippet() != null && !"".equals(items.get(i).getSnippet())) {
				// 81 = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
				mapView.updateViewLayout(popView, new MapView.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, point, 81));
				popView.setVisibility(View.VISIBLE);
				String index = items.get(i).getSnippet();
				if (index != null && !"".equals(index)) {
					// The snippet is the decimal index set in addMarkers, so it has to match the
					// current departments list.
					int temp = Integer.parseInt(index);
					nameText.setText(departments.get(temp).yybname);
					addressText.setText("地址:" + departments.get(temp).add);
					telText.setText("电话:" + departments.get(temp).tel);

					// Each tap replaces both buttons' listeners, so they always act on the
					// department tapped last.
					bookButton.setOnClickListener(new MarkerClickListener(temp));
					// 预约开户 at the same branch
					final SalesDepartment department = departments.get(temp);
					popView.findViewById(R.id.order_account).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(SalesDepartmentMap.this, OrderAccountActivity.class).putExtra("Salesdepartment", department));
						}
					});

				}
			}
			else {
				popView.setVisibility(View.GONE);
			}

			return true;
		}

		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			// Any tap on the map first hides the pop-up, then the base class handles the tap.
			popView.setVisibility(View.GONE);
			return super.onTap(geoPoint, mapView);
		}

		class MarkerClickListener implements View.OnClickListener {
			int position = 0;

			public MarkerClickListener(int po) {
				position = po;
			}

			@Override
			public void onClick(View v) {
				// Reads departments when the button is clicked, so position must still be valid
				// for the current list.
				openAccount(departments.get(position).yybid);
			}

		}

	}

	// -----------------------------------------loadmethods---------------------------------//
	/**
	 * 加载营业部详细信息
	 */
	class LoadDepartmentsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoad(result);
		}

		protected void finishLoad(Void result) {
			super.onPostExecute(result);
			// Only redraws the map; markers are added by handler when the result message arrives.
			mapView.invalidate();
		}

		protected Void loadInBackground(Void... params) {
			// Sends the coordinates saved from the first fix together with the fixed page size and
			// radius.
			apiClient.fetchSalesDepartments(pageSize, longitude, latitude, radius, resultCallback);
			return null;
		}

	}

	private void loadDepartments() {
		new LoadDepartmentsTask().execute();
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * 结果返回处理
	 */
	private ResultListener resultCallback = new ResultListener() {
		@Override
		public void resultListener(byte id, int currentPage, Object object) {
			Message msg = new Message();
			msg.what = id;
			msg.obj = object;
			handler.sendMessage(msg);
		}

	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hides the dialog for any result id; id 0 replaces departments and adds one overlay
			// per entry without removing overlays added before.
			hideProgress();
			switch (msg.what) {
			case 0:
				departments = (List<SalesDepartment>) msg.obj;
				addMarkers();
				break;
			case 112:
				CommonUtils.showToast(SalesDepartmentMap.this, getResources().getString(R.string.time_out));
				break;
			case 1:
				CommonUtils.showToast(SalesDepartmentMap.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(SalesDepartmentMap.this, "暂无数据");
				break;
			default:
				break;
			}
		}
	};

	// ---------------------------------------------------------------------------//
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		QLRYHAndroidApp application = (QLRYHAndroidApp) this.getApplication();
		// Location updates, the my-location layer and the compass are switched off and the shared
		// manager stopped before super.onPause; onResume undoes each step.
		application.mapManager.getLocationManager().removeUpdates(locationListener);
		locationOverlay.disableMyLocation();
		locationOverlay.disableCompass();
		application.mapManager.stop();
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		QLRYHAndroidApp application = (QLRYHAndroidApp) this.getApplication();
		// Location updates resume on each return, but since firstLocate stays false after the
		// first fix, later fixes only re-centre the map.
		application.mapManager.getLocationManager().requestLocationUpdates(locationListener);
		locationOverlay.enableMyLocation();
		locationOverlay.enableCompass();
		application.mapManager.start();
		super.onResume();
		com.umeng.a.a_2.b(this);
	}

}
