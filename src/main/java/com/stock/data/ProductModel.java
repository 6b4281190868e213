package com.stock.data;

import com.syvania.util.ContentFormatter;
import com.syvania.util.TextUtil;

import java.util.List;

public class ProductModel {
		public List< Mix> mix;
		public String MessageID;
		public String textcontent;
		public String texturl;
		public String UserName ;
		public String SessionID;
		public String SendFrom; 
		public String PostTime;/*
		PostTime	发送时间
		SendFrom	发送来源
		textcontent	内容
		texturl	转发文章链接
		titleurl	图片标题
		piccontent	标题内容
		UserID	用户ID
		picurl	图片网址*/
		public String titleurl;
		public String piccontent;
		public String UserID;
		public String picurl;
		public String url;
		public int _ID;
		public String titlecontent;
		
		/**
		 * Formats PostTime. It must be set first.
		 */
		public String getTimeDistance(){
			return TextUtil.formatRelativeTime(PostTime);
		}
		/**
		 * Formats the argument only. No field of this object is used.
		 */
		public String getContent(String tintContent){
			return ContentFormatter.format(tintContent);
		}
}
