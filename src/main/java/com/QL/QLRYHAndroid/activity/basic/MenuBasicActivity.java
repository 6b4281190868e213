/*
 * Adds search state to ActivityBase: a selected position and search text held statically and
 * shared by every instance, plus a per-instance keyboard-visible flag.
 */
package com.QL.QLRYHAndroid.activity.basic;

import android.os.Bundle;

public abstract class MenuBasicActivity extends ActivityBase  {
	
	public static int selectedPosition = -1; // 选择的位置
	public static String searchText = "";
	public boolean keyboardShown = false; //键盘是否显示
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
