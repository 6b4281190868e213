/*
 * Gathers the app's server endpoints as string constants: quote and watch-list services, account
 * and registration pages, and information, product and payment pages. Callers read these fields
 * and complete each one themselves. Entries that end in a parameter name and '=' expect a value,
 * often a ryhclienttoken, to be appended. Entries that end in '?' leave the whole query to the
 * caller. Only baseUrl is private, and it serves just to build other constants here.
 */
package com.stock.data;

/**
 * Has no methods and no instance state; every field is static final, and each value is fixed when
 * the class is loaded. Registration-host entries built from baseUrl follow any change to it, but
 * several entries on that same host are written out in full and have to be edited separately.
 * Nothing here encodes appended values, so tokens or codes that contain reserved URL characters
 * have to be escaped by the caller.
 */
public class ServerAddress {

	/*************** 行情接口地址 **************************************/
	/**PMD市场*/
	public static final String HANGQING_PMD = "http://hq.brokerquote.example/quotedata/RYHQuoteData/PMD.ashx";
	/**分时数据*/
	public static final String QUOTEDATA_TIME = "http://hq.brokerquote.example/quotedata/RYHQuoteData/MarkShare.ashx?code=";
	/**K线数据*/
	public static final String QUOTEDATA_KLINE = "http://hq.brokerquote.example/quotedata/RYHQuoteData/MarkKLine.ashx?";
	/**自选股增加接口**/
	public static final String ADD_ZIXUAN = "http://hq.brokerquote.example/ryhios/zxg/AddZXGList.ashx?ryhclienttoken=";
	/**自选股删除接口**/
	public static final String DELETE_ZIXUAN = "http://hq.brokerquote.example/ryhios/zxg/DelZXGList.ashx?ryhclienttoken=";
	/**自选股列表查询**/
	public static final String ZIXUANLIST = "http://hq.brokerquote.example/ryhios/zxg/GetZXGList.ashx?ryhclienttoken=";
	/**自选股**/
	public static final String ZIXUANGU = "http://hq.brokerquote.example/ryhios/zxg/GetZXGList.ashx?ryhclienttoken=";
	/**排行榜**/
	public final static String UP_DOWN_RANKING="http://hq.brokerquote.example/quotedata/RYHQuoteData/RiseFall.ashx";
	/****************************************************************/
	
	
	/***********************  APP客户端地址（win为例） ******************************************/
	/**检查更新*/
	public static final String CHECKUPDATE = "https://reg.broker.example/ryhsso/GetVersionAndriod.aspx";
	/**geshouji*/
	public static final String GETAGENTLIST = "https://reg.broker.example/open/SyncAjaxHandler.ashx?method=BRANCH_STAFF&branch=";
	/** 忘记密码 */
	public static final String FORGET_PASSWORD = "https://reg.broker.example/userreg/android/ForgotPassword.aspx";
	/**热门股*/
	public static final String REMENGU = "http://hq.brokerquote.example/ryhios/rmg/GetRMGList.ashx?ryhclienttoken=";
	/**销售部 */
	public static final String GETSALESDEPARTMENT = "https://reg.broker.example/open/SyncAjaxHandler.ashx?method=BRANCH_ALLLIST&ryhclienttoken=";
	/**登录成功之后，更改token 为app 请求一个白名单地址 */
	public static final String CHANGE_TOKEN = "https://reg.broker.example/ryhsso/getmobiletoken.aspx?v=1&usertoken=";
	/**快讯列表 */
	public static final String INFO_LIST = "http://hd.broker.example/service/ios/InformationTest.ashx";
	/**网页快讯*/
	public static final String INFO_WEBDOCUMENT = "http://hd.broker.example/service/ios/DocumentDetail.aspx?docID=";
	/**网页研报*/
	public static final String INFO_WEBREPORT = "http://hd.broker.example/service/ios/ReportDetail.aspx?docID=";
	/** 跟随我 */
	public static final String FOLLOW_ME = "http://hd.broker.example/fengli/followmev2.aspx?ryhclienttoken=";
	/**邀请记录**/
	public static final String INVITE_DATA = "http://hd.broker.example/fengli/Data/InviteHandler.ashx";
	/**利健组合**/
	public static final String PRODUCT_LIJIANZUHE = "http://hd.broker.example/fengli/lijian.aspx";
	/**微信地址**/
	public static final String WEIXIN_SHARE_INFO = "http://hd.broker.example/weixin/android/article.aspx?";
	/**
	 * Ends with a code parameter name, so a code value is appended directly; its sibling
	 * WEIXIN_SHARE_INFO ends with '?' and takes a complete query string from the caller.
	 */
	public static final String WEIXIN_SHARE_STOCK = "http://hd.broker.example/weixin/android/stockdetail.aspx?code=";
	/****************************************************************/
	
	
	/**
	 * *************** 手机登录开户业务地址 *********************
	 */
	private static final String baseUrl = "https://reg.broker.example/";
	
	/**注册了账户，请登陆*/
	public static final String REGISTER = baseUrl+ "userreg/android/Registration.aspx";
	
	/**上传本地信息*/
	public static final String UPLOAD_LOCATION = baseUrl+ "ryhsso/lbs.aspx";
	
	/** 加入白名单地址 **/
	public static final String WHITE_LIST = "https://reg.broker.example/ryhsso/whitelist.aspx?ryhclienttoken=";
	/** 一键开户 H 地址状态 **/
	public static final String KAIHU_IMMIDIATELY = baseUrl
			+ "open/android/m_introduce.aspx?ryhclienttoken=";

	/** 一键开户 H 地址状态 **/
	public static final String KAIHU_1 = baseUrl
			+ "account/android/m_introduce.aspx?ryhclienttoken=";
	/**
	 * 查询完成视频回访结果 **/
	public static final String KAIHU_VIDEO_FINISHED = baseUrl
			+ "open/android/m_riskassessment_finish.aspx?ryhclienttoken=";
	/**
	 * 查询加载美观地址 **/
	public static final String KAIHU_LOADING = baseUrl
			+ "open/android/m_video_ing.aspx?ryhclienttoken=";

	/**
	 * 查询中 **/
	public static final String KAIHU_CA_LOADING = baseUrl
			+ "open/android/m_ca_ing.aspx?ryhclienttoken=";

	/**
	 * 查询完成 **/
	public static final String KAIHU_CA_FINISHED = baseUrl
			+ "open/android/m_ca_finish.aspx?ryhclienttoken=";

	/** 用户跳转绑定地址 **/
	public static final String CONNECT_FUNDACCOUNT = "http://reg.broker.example/ryhsso/tradebind.aspx";
	
	/**登录后绑定手机*/
	public static final String BIND_MOBILE = baseUrl
			+ "userReg/android/VerifyPhone.aspx?ryhclienttoken=";
	/** 修改登陆密码 */
	public static final String CHANGEPWD = baseUrl
			+ "userreg/android/ChangePassword.aspx?ryhclienttoken=";
	/** 根据经纬度，查找最近的营业部地址 **/
	public static final String SEARCH_SALES_DEPARTMENT = "http://hq.brokerquote.example/ryhios/yybgis/SalesDepartGis.ashx";
	

	
	/**
	 * Built from baseUrl like REGISTER and the other account pages, so it moves with baseUrl;
	 * unlike the token-suffixed entries around it, it ends at the page path.
	 */
	public static final String LOGIN_OUT = baseUrl + "ryhsso/loginoutmobile.aspx";

	/** 在线开户申请 **/
	public static final String ORDER_ACCOUNT = "http://hq.brokerquote.example/ryhios/AccountApply/AccountApply.ashx";
	
	/** 三方账户登录 **/
	public static final String CONNECT_ACCOUNT = "https://trade.broker.example/webtrade/app/android/login.jsp?KHT=1&ryhclienttoken=";
	/** 订单记录 **/
	public static final String ORDER_PRODUCT = "http://hd.broker.example/product/interface/myorderlist.aspx";
	/** 全部产品 **/
	public static final String ALL_PRODUCT = "http://hd.broker.example/product/rycp/productmobile.aspx?ryhclienttoken=";
	/** 反馈 */
	public static final String FEEDBACK = "http://hd.broker.example/ybs/androidclient/Feedback.aspx?ryhclienttoken=";
	/**支付宝获取支付信息**/
	public static final String GET_ORDERINFO="https://reg.broker.example/pay/alipay/GetAliPayData.aspx";
	/**查询用户支付宝信息**/
	public static final String GET_PRIVATE_PUBLIC_KEY="https://reg.broker.example/pay/alipay/getkey.aspx?usertoken=";
	
	/**查询用户健康信息**/
	public static final String HEALTHCHECK = "http://hd.broker.example/health/ios/ios_healthcheck.aspx?ryhclienttoken=";
	/**加载支付宝配置信息**/
	public static final String GET_PRODUCT_INFO="https://reg.broker.example/pay/product.aspx";
	/**
	 * Product endpoint on the information host with no query part; any parameters need their own
	 * '?' or must go in a request body, because a bare appended value would extend the path.
	 */
	public static final String RECOMMAND_PRODUCT="http://hd.broker.example/product/interface/allproduct.aspx";
	/**
	 * Like RECOMMAND_PRODUCT, it stops at the page path; a value joined onto it without a leading
	 * '?' becomes part of the path, not a parameter.
	 */
	public static final String NEW_PRODUCT_TOOL="http://hd.broker.example/product/interface/InvestProductInterface.aspx";
	/**
	 * A separate page from NEW_PRODUCT_TOOL despite the similar name, so swapping one constant for
	 * the other changes which server page a caller reaches.
	 */
	public static final String PRODUCT_TOOL="http://hd.broker.example/product/interface/ProductInterface.aspx";
	/**
	 * Another query-free product page on the information host; keep it distinct from
	 * FINANCIAL_PRODUCT_LIST, which differs only in its final page name.
	 */
	public static final String INVESTMENT_ADVSER_PRODUCT_LIST = "http://hd.broker.example/product/interface/taobaolist.aspx";
	/**
	 * Last of the query-free product pages; like the four before it, it is a complete address that
	 * callers use as is or extend with their own query.
	 */
	public static final String FINANCIAL_PRODUCT_LIST = "http://hd.broker.example/product/interface/financallist.aspx";
	/**风火台**/
	public static final String FENGHUOTAI = "http://product.broker.example/riskwarn/login.do?method=validateToken&viewtype=riskwarn&from=mobile&token=";
	/**获取银联需要的订单号**/
	public static final String GETUNIONSIGN_ORDERID="https://reg.broker.example/pay/UnionPay/GetUnionPayData.aspx";
	

	
	/**
	 * 获取所有的省份及城市列表
	 */
	
	public static final String GETALL_PROVINCE_CITY = "http://reg.broker.example/pay/province.aspx";

	
	
	/**周边市场**/
	public static final String AROUND_MARKET="http://hd.broker.example/news/mobile/zbzx.aspx";
	
	/**宏观世界**/
	public static final String HONGGUANSHIJU="http://hd.broker.example/news/mobile/hgsj.aspx";
	
	

}
