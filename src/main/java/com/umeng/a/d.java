/*
 * Collects items of three kinds into one com.umeng.a.a.i under the object lock and exchanges them
 * with j, keyed by the app id from com.umeng.common.b. a(Context) merges the stored JSON and the
 * in-memory contents into a new i, clears memory, and passes the merge to j. b(Context) merges
 * stored data into memory. d() writes the contents into a JSONObject and returns null if that
 * throws.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

import com.umeng.a.a.m;
import com.umeng.common.b;

import java.util.HashMap;

import org.json.JSONObject;

public class d{
	private com.umeng.a.a.i a;
	private HashMap<String, com.umeng.analytics.j> b_3;
	private HashMap<String, HashMap<String, String>> c;
	private int d;
	
	public int a(){
		return this.a.b();
	}
	
	
	public d(){
		this.a = new com.umeng.a.a.i();
		this.b_3 = new HashMap<String, com.umeng.analytics.j>();
		this.c = new HashMap<String, HashMap<String, String>>();
		// The threshold is 10: b() returns true once a.b() reaches 11 or more.
		this.d = 10;
	}
	
	public boolean b(){
		return this.a.b() > this.d;
	}
	
	public synchronized void a(com.umeng.a.a.d error){
		this.a.a(error);
	}
	
	public synchronized void a(com.umeng.a.a.h cus){
		this.a.a(cus);
	}
	
	public synchronized void a(m session){
		this.a.a(session);
	}
	
	public boolean c(){
		return this.a.a();
	}
	
	public void a(Context context){
		// Skips the storage round trip when a() is 0.
		if(this.a()>0){
			String appId = b.a(context);
			JSONObject old = j.a(context,appId);
			com.umeng.a.a.i tmp = new com.umeng.a.a.i();
			if(old != null){
				tmp.a(old);
			}
			
			// Copying and clearing happen under one lock, so an item added by a synchronized
			// method cannot land between the copy and the clear and be lost.
			synchronized (this) {
				tmp.a(this.a);
				this.a.c();
			}
			
			j.a(context,tmp,appId);
			
		}
	}


	public void b(Context context) {
		String appId = b.a(context);
		JSONObject store = j.a(context,appId);
		
		// A null or empty stored object leaves memory unchanged.
		if(store != null && store.length()!=0){
			com.umeng.a.a.i tmp = new com.umeng.a.a.i();
			tmp.a(store);
			synchronized (this) {
				this.a.a(tmp);
			}			
		}
		
	}


	public synchronized JSONObject d() {
		JSONObject result = null;
		try{
			result = new JSONObject();
			this.a.b(result);
		}catch(Exception e){
			Log.d("MobclickAgent","",e);
			result = null;
		}
		return result;
	}
	
	public synchronized void e(){
		this.a.c();
	}
}
