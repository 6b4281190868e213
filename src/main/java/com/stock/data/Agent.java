package com.stock.data;

/**
 * Plain record; all fields are public and have no accessors.
 */
public class Agent {
		public String id;
		public String name;// 经理名字
		public String mobile;// 手机号码
		public String orgID; // 营业部ID
		public String branchName; // 营业部名字
		public String post;// 岗位
}
