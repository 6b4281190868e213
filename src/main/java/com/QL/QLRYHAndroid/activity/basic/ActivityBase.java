/*
 * Base activity that wires its screen by name through reflection. onCreate hides the title and
 * loads the layout named by the part of getLayoutName before the first underscore. It reads the
 * string resources named by getLayoutName, one per comma-separated part; these list view id names,
 * and each name is mapped to its view, which is tagged with that name. It then creates the
 * subclass handler, runs initExtras and initViews, and attaches itself as listener to the views
 * named in getButtonIds. A click calls the handler method "onClick" plus the view's tag with its
 * first letter upper-cased, taking (View, HashMap).
 */
package com.QL.QLRYHAndroid.activity.basic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.event.factory.EventFactory;
import com.QL.QLRYHAndroid.util.AppException;
import com.QL.QLRYHAndroid.util.ContextHolder;
import com.QL.QLRYHAndroid.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ActivityBase  extends Activity implements
		View.OnClickListener, View.OnTouchListener {
	
	private static final Object lock=new Object();
	public abstract String getLayoutName();


	public abstract Object createHandler() throws AppException;


	protected SerializableMarker placeholder = null;
	private Object handler = null;
	protected HashMap<String, Object> viewMap = null;

	@Override
	public void onClick(View view) {
		try {
			// isSearchButton matches by substring of a fixed list, so matching tags go first to
			// the event object from EventFactory and then also to the handler. A view without a
			// tag throws here, and the error is only printed.
			if(isSearchButton(view.getTag().toString()))
					invokeClickHandler(view, viewMap, EventFactory.createMenuBasicActivityEvent());
			invokeClickHandler(view, viewMap, this.getHandler());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHolder.setContext(this.getApplicationContext());
		ContextHolder.setActivity(this);
		
		try {
			// requestWindowFeature has to come before setContentView, and the view map needs the
			// content view in place for findViewById to find anything.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(this.getResourceId("layout", getLayoutPrefix(this.getLayoutName())));
			viewMap = buildViewMap(this.getLayoutName());
			// createHandler runs only after viewMap is filled, and initExtras runs before
			// initViews.
			this.handler = createHandler();
			this.initExtras();
			this.initViews();
			bindListeners(this.getButtonIds());
			// Skipped if any earlier step throws, because the catch rethrows the error.
			viewMap.put("activity", this);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private HashMap<String, Object> buildViewMap(String viewName)throws Exception {

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// Example: "a_list,b_bar" builds one map from the string resources a_list and b_bar, while
		// the layout loaded is "a". A comma at index 0 falls to the single-name branch.
		if (viewName.indexOf(",") > 0) {
			String[] viewNameParts = viewName.split(",");
			for (String viewname : viewNameParts) {
				hashMap = addViews(viewname, hashMap);
			}
		} else {
			addViews(viewName, hashMap);
		}
		return hashMap;
	}

	private HashMap<String, Object> addViews(String viewName,
			HashMap<String, Object> hashMap) throws Exception {
		ArrayList arrayList = ContextHolder.getTextList(new int[] { this
				.getResourceId("string", viewName) });
		// The string resource is a comma-separated list of id names; each must exist in R.id and
		// in the current content view, or resolving or tagging it throws and onCreate fails.
		String views = arrayList.get(0).toString();
		String[] viewNames=views.split(",");
		
		for (int i = 0, len = viewNames.length; i < len; i++) {
			ArrayList viewList = ContextHolder.getViewList(new int[] { this
					.getResourceId("id", viewNames[i]) }, this);
			View v = (View) viewList.get(0);
			// The tag is the view's id name, which onClick turns into the handler method name.
			v.setTag(viewNames[i]);
			hashMap.put(viewNames[i], viewList.get(0));
		}
		return hashMap;
	}

	public Object getHandler() {
		return handler;
	}

	public abstract void initViews();

	public void initExtras() {
		
	}

	protected boolean bindListeners(String buttonNames) {
		boolean result = false;
		if (buttonNames != null) {
			for (String b : buttonNames.toString().split(",")) {
				try {
					Object obj = viewMap.get(b);
					// Names missing from the map give null and are skipped by the instanceof test.
					if (obj instanceof View) {
						View v = (View) obj;
						if (v instanceof Button) {
							v.setOnClickListener(this);
						} else {
							v.setOnClickListener(this);
							v.setOnTouchListener(this);
						}
					}
				} catch (Exception ex) {
				}
			}
			// True whenever a list was given, even if no view was bound.
			result = true;
		}
		return result;
	}
	
	protected final int getResourceId(String targetClass, String fieldName) 
	throws Exception
	{
		int r = -1;
		// Looks through R's nested classes for R$<targetClass> and reads the named static int
		// field; a missing field throws "not find R.<class>.<name>", while a missing nested class
		// leaves -1.
		Class[] clzs = R.class.getClasses();
		String targetClassName = R.class.getPackage().getName() + ".R$" + targetClass;
		for(Class<?> clz : clzs)
		{
			try
			{
				if(clz.getName().equals(targetClassName))
				{
					r = clz.getField(fieldName).getInt(fieldName);
				}
			}
			catch(Exception ex)
			{
				throw new Exception("not find R." + targetClass + "." + fieldName);
			}
		}
		return r;		
	}

	// 增加按钮 , 要写到每个子类
	public String getButtonIds() {
		// Comma-separated view names to bind; subclasses override it with their own list.
		String result = "btnzx,btnpm,btnzj,btnyb,btnmore,back,search";
		return result;
	}
	
	private boolean isSearchButton(String value) 
	{
		String tmp="btn_zs,btn_hq,btn_zx,btn_cp,btn_dre,search";
		// A substring test: any value contained in this text counts, e.g. "btn_z" as well as
		// "search".
		boolean result=tmp.indexOf(value)>=0?true:false;
		return result;
	}
	
	private String getLayoutPrefix(String val)
	{
		// The parameter is not used; the prefix always comes from getLayoutName, e.g. "quote_main"
		// gives "quote".
		String[] tmp=this.getLayoutName().split("_");
		
		return tmp[0];
	}
	
	protected void invokeClickHandler(View v,HashMap vs,Object handler)
			throws AppException {
		String tag = v.getTag().toString();
		
		// Example: tag "back" becomes "onClickBack". The method must be public and take (View,
		// HashMap). If the lookup fails, m stays null and the failed invoke is discarded silently,
		// as is any error the handler throws.
		tag=StringUtil.capitalizeAt(tag, 0);
		String methodName="onClick"+tag;
		
		
		Method m = null;
		try {
		m = handler.getClass().getMethod(methodName,new Class[] { View.class, HashMap.class });
		}catch(Exception ex){}
		try {
		m.invoke(handler, new Object[] { v, vs });
		}catch(Exception ex){}
	}

}
