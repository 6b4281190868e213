/*
 * Creates the search and menu event handlers through ReflectFactory, which calls each class's
 * no-argument constructor and turns any failure into AppException; callers receive a plain Object
 * and must cast it.
 */
package com.QL.QLRYHAndroid.event.factory;

import com.QL.QLRYHAndroid.event.Impl.LocalSearchEventImpl;
import com.QL.QLRYHAndroid.event.Impl.MenuBasicActivityEventImpl;
import com.QL.QLRYHAndroid.util.AppException;

public class EventFactory
{
	
	
	
	/**
	 * 创建搜索页面事件类
	 */
	public static Object createLocalSearchEvent() throws AppException{
		
		return ReflectFactory.newInstance(LocalSearchEventImpl.class);
	}


	/**
	 * 创建菜单事件类
	 */
	public static Object createMenuBasicActivityEvent() throws AppException{

		return ReflectFactory.newInstance(MenuBasicActivityEventImpl.class);
	}
	

}
