package com.QL.QLRYHAndroid.activity.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.QL.QLRYHAndroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply getResourceName, which names a string resource whose value is a
 * comma-separated list of view id names. bindViews resolves each name through reflection on R and
 * returns a name-to-View map, with each view tagged with its own name. The adapter keeps its own
 * list of items, and setItems replaces that list's contents in place. setItems does not call
 * notifyDataSetChanged, so callers call it afterwards to refresh the ListView. getView hands back
 * the recycled view unchanged, so subclasses override it to build rows.
 */
public abstract class ResourceListAdapter extends BaseAdapter {
	protected List<Object> items;

	private Context context;

	protected LayoutInflater inflater;

	/**
	 * 子元素中可能需要直接更改的UI组件集合
	 * 
	 */
	protected HashMap<String, View> viewMap = null;

	private ListView listView;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            组件绑定的Activity
	 * @param list
	 *            绑定的目标列表
	 * @param listView
	 *            listAdapter所在的ListView
	 * 
	 */
	public ResourceListAdapter(Context context, List<?> list, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<Object>();
		// Copies the elements into a list the adapter owns, so later adds or removes on the
		// caller's list do not change what the adapter shows.
		items.addAll(list);
		this.listView = listView;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int index) {
		return this.items.get(index);
	}

	public long getItemId(int index) {
		// The row id is the position itself.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		return view;
	}

	public abstract String getResourceName();

	protected String getResourcePrefix(String string) {
		String resName = this.getResourceName();
		// Returns the text before the first underscore of the resource name, for example
		// "stock_item" gives "stock"; a name with no underscore comes back whole.
		return resName.split("_")[0];
	}

	protected final int findResourceId(String idClass, String componentName)
			throws Exception {
		int resId = -1;
		// Scans R's nested classes for the one whose binary name matches, for example pkg.R$id,
		// and reads its static int field called componentName. If no nested class matches, the
		// method returns -1. A lookup failure inside the matching class is rethrown as "not find
		// R.<class>.<name>".
		Class<?>[] classes = R.class.getClasses();
		String rName = R.class.getPackage().getName() + ".R$" + idClass;
		for (Class<?> c : classes) {
			try {
				if (c.getName().equals(rName)) {
					resId = c.getField(componentName).getInt(componentName);
				}
			} catch (Exception e) {
				throw new Exception("not find R." + idClass + "."
						+ componentName);
			}
		}

		return resId;
	}

	protected final HashMap<String, View> bindViews(View subItem)
			throws Exception {
		HashMap<String, View> result = null;
		int resId = this.findResourceId("string", this.getResourceName());
		String allItemNames = this.context.getString(resId);
		// A value such as "title,price,change" gives three names, each then looked up in R.id.
		String[] itemNames = allItemNames.split(",");
		int count = 0;
		if (itemNames != null && itemNames.length > 0) {
			result = new HashMap<String, View>();
			count = itemNames.length;
		}

		for (int i = 0; i < count; i++) {
			String resName = itemNames[i];
			resId = this.findResourceId("id", itemNames[i]);
			// Skips names for which findResourceId returned -1, so no lookup runs with an invalid
			// id.
			if (resId > 0) {
				View view = subItem.findViewById(resId);
				// Tagging each view with its name lets shared listeners tell which bound view
				// fired.
				view.setTag(resName);
				result.put(resName, view);
			}
		}

		return result;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	/**
	 * 重置数据集合
	 * 
	 * @param datas
	 */
	public void setItems(List<?> datas) {
		// Keeps the same list object when one exists, so any code holding the items reference sees
		// the new contents.
		if (this.items != null) {
			this.items.clear();
		} else {
			this.items = new ArrayList<Object>();
		}
		this.items.addAll(datas);
	}

}
