/*
 * Pairs an id with an inner code; the no-argument constructor leaves both at 0.
 */
package com.stock.data;

public class MyStock {
	private int id;// 增值ID号
	private int innercode;// 股票内码
	
	public MyStock(int id , int innercode){
		this.id = id;
		this.innercode = innercode;
	}
	
	public MyStock(){

	}
	
	public int getID(){
		return id;
	}
	
	public int getInnerCode(){
		return innercode;
	}
	
	public void setID(int id){
		this.id = id;
	}
	
	public void setInnerCode(int innercode){
		this.innercode = innercode;
	}
	
	/**
	 * For id 3 and innercode 600 this gives "3(600)".
	 */
	public String toString(){
		return id+"("+innercode+")";
	}
}
