/*
 * Turns raw server reply strings into data beans and lists, and hands each result to a
 * ResultListener callback with a byte status code. Across the methods, 0 marks a parsed result, 1
 * a failed or negative result, 10 a reply without the expected data, and 111 a reply for which
 * CommonUtils.isNotLoggedIn returns true. Most methods run that login check on the raw text first,
 * then read keys with org.json, and a few map the whole reply with Gson. Every parse method works
 * only on its arguments; the one static field just holds the shared instance from getInstance.
 */
package com.stock.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stock.api.ResultListener;
import com.stock.data.AlipayBean;
import com.stock.data.AppUpdate;
import com.stock.data.InfoBean;
import com.stock.data.InfoIndustryBean;
import com.stock.data.InfoMarketBean;
import com.stock.data.InviteBean;
import com.stock.data.IsAllowedMobileBean;
import com.stock.data.PMDBean;
import com.stock.data.ProductBean;
import com.stock.data.SalesDepartment;
import com.stock.data.ServiceStockBean;
import com.stock.data.StockBean;
import com.stock.data.UnionPayBean;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应消息解析解析类
 * 
 */

public class ResponseParser {
	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static ResponseParser instance;

	/**
	 * Private so that callers must go through getInstance.
	 */
	private ResponseParser() {

	}

	/**
	 * Builds the object on the first call and returns that same object on every later call.
	 */
	public static ResponseParser getInstance() {
		if (instance == null) {
			instance = new ResponseParser();
		}
		return instance;
	}

	/**
	 * 解析服务器返回的股票列表
	 * 
	 * @param response
	 * @param responseListener
	 */
	public void parseStockList(String response,
			ResultListener responseListener){
		JSONObject jsonObject;
		try {
			// The reply must be a JSON object; a JSON array or other text throws JSONException and
			// ends in code 1 below.
			jsonObject = new JSONObject(response);
			// isNull is true both when a key is absent and when its value is JSON null, so either
			// case for count or List gives code 10 with count 0 and no list.
			if (jsonObject.isNull("count") || jsonObject.isNull("List")) {
				responseListener.resultListener((byte) 10, 0, null);
			} else {
				// This bean never goes into the list; it only carries the total count passed to
				// the callback.
				StockBean stockBean = new StockBean();
				// getString also turns a JSON number into text, so a count of 25 becomes "25" and
				// parses back to 25; an empty string leaves the bean's count unset.
				String count = jsonObject.getString("count");
				if (count != null && !"".equals(count)) {
					stockBean.setCount(Integer.parseInt(count));
				}
				// A List value that is not an array throws JSONException, which is reported as
				// code 1.
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				int stocks = jsonArray.length();
				List<StockBean> data = new ArrayList<StockBean>();
				JSONObject jsonObj;
				// Each element must be an object holding every key read below; one missing key
				// throws JSONException, and the whole list is dropped with code 1, not just that
				// row.
				for (int i = 0; i < stocks; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					StockBean bean = new StockBean();
					// All fields except nowv are kept as the server's strings, with no number
					// conversion.
					bean.setAmplitude(jsonObj.getString("amplitude"));
					bean.setInnercode(jsonObj.getString("innercode"));
					bean.setLiTotalValueTrade(jsonObj
							.getString("liTotalValueTrade"));
					bean.setLiTotalVolumeTrade(jsonObj
							.getString("liTotalVolumeTrade"));
					bean.setMarket(jsonObj.getString("market"));
					// nowv is parsed to a double; a non-numeric or empty price, such as a
					// suspended stock's, is taken as 0 so the rest of the list still shows.
					try {
						bean.setNowv(Double.parseDouble(jsonObj.getString("nowv")));
					} catch (NumberFormatException e) {
						bean.setNowv(0.0);
					}
					bean.setOpenstatus(jsonObj.getString("openstatus"));
					bean.setPreclose(jsonObj.getString("preclose"));
					bean.setqRatio(jsonObj.getString("qRatio"));
					bean.setRaiseRate(jsonObj.getString("raiseRate"));
					bean.setStockcode(jsonObj.getString("stockcode"));
					bean.setStockname(jsonObj.getString("stockname"));
					bean.setTurnoverRate(jsonObj.getString("TurnoverRate"));
					bean.setUpdown(jsonObj.getString("Updown"));
					bean.setUpdownRate(jsonObj.getString("UpdownRate"));
					data.add(bean);
				}
				// The count is passed exactly as the server sent it and is not compared with the
				// number of rows read.
				responseListener.resultListener((byte) 0,
						stockBean.getCount(), data);
			}
		} catch (JSONException | NumberFormatException e) {
		    // On JSONException or NumberFormatException this parser prints and reports code 1.
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1, 0, null);
		}
	}
	/**
	 *  解析服务器返回的咨询 信息
	 * @param response
	 * @param responseListener
	 */

	public void parseInfoList(String response,
			ResultListener responseListener){
		try {

            // The login check runs on the raw string before any JSON parsing, so a 111 reply is
            // sent and the method returns without reading anything else.
            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111, 0,null);
                return;
            }

			JSONObject jsonObject = new JSONObject(response);
			// totalCount has to be present and non-null for the list to be read, but its value is
			// never used; the callback always gets 0 as the count.
			if (jsonObject.isNull("totalCount") || jsonObject.isNull("items")) {
				responseListener.resultListener((byte) 10, 0, null);
			} else {
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				int stocks = jsonArray.length();
				List<InfoBean> data = new ArrayList<InfoBean>();
				JSONObject jsonObj;
				for (int i = 0; i < stocks; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					InfoBean bean = new InfoBean();
					// id, date and title are required on each item; a missing one throws
					// JSONException and gives code 1 for the whole reply.
					bean.id = jsonObj.getString("id");

					bean.date = jsonObj.getString("date");

					bean.title = jsonObj.getString("title");
                    data.add(bean);
				}
				responseListener.resultListener((byte) 0,
						0, data);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1, 0, null);
		}
	}
	/**
	 * Same flow as parseInfoList, but only items has to be present, and each item also carries
	 * industryCode and industryName.
	 */
	public void parseIndustryList(String response,
									 ResultListener responseListener){
		try {

			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111, 0,null);
				return;
			}
			JSONObject jsonObject = new JSONObject(response);
			// There is no count key here; code 10 follows only from a missing or null items value.
			if (jsonObject.isNull("items")) {
				responseListener.resultListener((byte) 10, 0, null);
			} else {
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				int stocks = jsonArray.length();
				List<InfoIndustryBean> data = new ArrayList<InfoIndustryBean>();
				JSONObject jsonObj;
				for (int i = 0; i < stocks; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					InfoIndustryBean bean = new InfoIndustryBean();
					bean.id = jsonObj.getString("id");
					bean.title = jsonObj.getString("title");
					bean.industryCode = jsonObj.getString("industryCode");
					bean.industryName = jsonObj.getString("industryName");
					bean.date = jsonObj.getString("date");
					data.add(bean);

				}
				// The count argument is always 0; callers read the size of the list.
				responseListener.resultListener((byte) 0,
						0, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * 解析行业资讯列表及拼接后的行业名称
     * @param response
     * @param responseListener
     */
	public void parseIndustryListWithNames(String response,
			ResultListener responseListener){
		try {

            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111, null,0, null);
                return;
            }

			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.isNull("items")) {
				responseListener.resultListener((byte) 10, null,0, null);
			} else {
                // industryNames is read without an isNull check, so it must be an array whenever
                // items is present.
                JSONArray jsonArray_name = jsonObject.getJSONArray("industryNames");
                StringBuffer stringBuffer = new StringBuffer();
                // Names are appended with no separator, so ["Bank","Steel"] gives the single
                // string "BankSteel".
                for (int i=0;i<jsonArray_name.length();i++){
                    stringBuffer.append(jsonArray_name.getString(i));
                }
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				int stocks = jsonArray.length();
				List<InfoIndustryBean> data = new ArrayList<InfoIndustryBean>();
				JSONObject jsonObj;
				for (int i = 0; i < stocks; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					InfoIndustryBean bean = new InfoIndustryBean();
					bean.id = jsonObj.getString("id");
					bean.title = jsonObj.getString("title");
					bean.industryCode = jsonObj.getString("industryCode");
					bean.industryName = jsonObj.getString("industryName");
					bean.date = jsonObj.getString("date");
					data.add(bean);

				}
				// The StringBuffer itself is passed, not a String built from it.
				responseListener.resultListener((byte) 0,
                        stringBuffer,0, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the lowercase list key; the item keys are uppercase and are copied as spelled,
	 * ROWNUMER included.
	 */
	public void parseMarketInfoList(String response,
									 ResultListener responseListener){
		try {
            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111, 0,null);
                return;
            }


			JSONObject jsonObject = new JSONObject(response);
			// A missing or null list gives code 10 with count 0 and no data.
			if (jsonObject.isNull("list")) {
				responseListener.resultListener((byte) 10, 0, null);
			} else {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int stocks = jsonArray.length();
				List<InfoMarketBean> data = new ArrayList<InfoMarketBean>();
				JSONObject jsonObj;
				for (int i = 0; i < stocks; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					InfoMarketBean bean = new InfoMarketBean();
					bean.DOC_ID = jsonObj.getString("DOC_ID");
					bean.TITLE = jsonObj.getString("TITLE");
					bean.ROWNUMER = jsonObj.getString("ROWNUMER");
					bean.PUB_DATE = jsonObj.getString("PUB_DATE");
					data.add(bean);

				}
				responseListener.resultListener((byte) 0,
						0, data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Serves replies that carry no payload; it sends code 0 with null data.
	 */
	public void parseEmptyResult(String response,
			ResultListener responseListener) {
		responseListener.resultListener((byte) 0, null);
	}

	/**
	 * Reads a paged list of sales departments with a total count, using the same 0/1/10/111 codes
	 * as parseStockList.
	 */
	public void parseSalesDepartments(String response,
			ResultListener responseListener) {
		try {
            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111, 0,null);
                return;
            }

			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.isNull("count") || jsonObject.isNull("list")) {
				responseListener.resultListener((byte) 10, 0, null);
			} else {
				String countString = jsonObject.getString("count");
				int count = 0;
				// An empty count string keeps count at 0, so the callback still gets the list with
				// a count of 0.
				if (countString != null && !"".equals(countString)) {
					count = Integer.parseInt(countString);
				}
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int departmentCount = jsonArray.length();
				List<SalesDepartment> data = new ArrayList<SalesDepartment>();
				JSONObject jsonObj;
				for (int i = 0; i < departmentCount; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					SalesDepartment bean = new SalesDepartment();
					// Every department needs all six keys; the JSON key long is stored in the
					// longt field.
					bean.add=jsonObj.getString("add");
					bean.lat=jsonObj.getString("lat");
					bean.longt=jsonObj.getString("long");
					bean.tel=jsonObj.getString("tel");
					bean.yybid=jsonObj.getString("yybid");
					bean.yybname=jsonObj.getString("yybname");
					data.add(bean);
				}
				// The count is the server's value and can differ from data.size().
				responseListener
						.resultListener((byte) 0, count, data);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1, 0, null);
		}
	}

	/**
	 * Gson maps the whole reply onto one InviteBean, rather than reading keys by hand as the
	 * JSON-based methods do.
	 */
	public void parseInvite(String response,
			ResultListener responseListener){
		try{
			if (CommonUtils.isNotLoggedIn(response)) {
				responseListener.resultListener((byte) 111,null);
				return ;
			} else if (response == null || "".equals(response)) {
				responseListener.resultListener((byte) 10,null);
			} else {
				// A TypeToken of a class that is not generic yields the same Type as
				// InviteBean.class, so Gson builds a plain InviteBean.
				Gson g = new Gson(); 
				InviteBean needAccountList = g.fromJson(response,   
						new TypeToken<InviteBean>() {
						}.getType());
				responseListener.resultListener((byte) 0, needAccountList);
			}
		}catch(Exception e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
		
	}//是否允许绑定手机

	/**
	 * Maps the reply onto an IsAllowedMobileBean with Gson, sending 111 for a reply the login
	 * check flags and 10 for a null or empty one.
	 */
	public void parseAllowedMobile(String response,
			ResultListener responseListener){
		try{
			if (CommonUtils.isNotLoggedIn(response)) {
				responseListener.resultListener((byte) 111,null);
				return ;
			} else if (response == null || "".equals(response)) {
				responseListener.resultListener((byte) 10,null);
			} else {
				Gson g = new Gson(); 
				IsAllowedMobileBean needAccountList = g.fromJson(response,   
						new TypeToken<IsAllowedMobileBean>() {
						}.getType());
				responseListener.resultListener((byte) 0, needAccountList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	///手机校验
	public void parseMobileCheck(String response,
			ResultListener responseListener){
		try{
			if (CommonUtils.isNotLoggedIn(response)) {
				responseListener.resultListener((byte) 111,null);
				return ;
			} else if (response == null || "".equals(response)) {
				responseListener.resultListener((byte) 10,null);
			} else {
				Gson g = new Gson(); 
				IsAllowedMobileBean needAccountList = g.fromJson(response,   
						new TypeToken<IsAllowedMobileBean>() {
						}.getType());
				responseListener.resultListener((byte) 0, needAccountList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Parses the reply into an InviteBean with Gson, the same way parseInvite does; the raw text
	 * is first written to standard output.
	 */
	public void parseInviteLogged(String response,
			ResultListener responseListener){
		System.out.println("jsonString === "+response);
		try{
			if (CommonUtils.isNotLoggedIn(response)) {
				responseListener.resultListener((byte) 111,null);
				return ;
			} else if (response == null || "".equals(response)) {
				responseListener.resultListener((byte) 10,null);
			} else {
				Gson g = new Gson(); 
				InviteBean invite = g.fromJson(response,   
						new TypeToken<InviteBean>() {
						}.getType());
				responseListener.resultListener((byte) 0,invite);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Reads the MYLIST array into ProductBeans; code 10 means MYLIST is missing or null.
	 */
	public void parseProductList(String response,
			ResultListener responseListener){
		try {
            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111,0, null);
                return;
            }

			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.isNull("MYLIST") ) {
				responseListener.resultListener((byte) 10, 0,null);
			} else {
				JSONArray jsonArray = jsonObject.getJSONArray("MYLIST");
				// An empty MYLIST array is not treated as missing: it gives code 0 with an empty
				// list.
				int count = jsonArray.length();
				List<ProductBean> data = new ArrayList<ProductBean>();
				JSONObject jsonObj;
				for (int i = 0; i < count; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ProductBean bean = new ProductBean();
					bean.PCODE=jsonObj.getString("PCODE");
					bean.PImage=jsonObj.getString("PImage");
					bean.PLink=jsonObj.getString("PLink");
					bean.PNAME=jsonObj.getString("PNAME");
					bean.PYCN=jsonObj.getString("PYCN");
					bean.PImage=jsonObj.getString("PImage");
					bean.Price=jsonObj.getString("Price");
					bean.Time=jsonObj.getString("Time");
					bean.factPrice=jsonObj.getString("factPrice");
					bean.FName=jsonObj.getString("FName");
					data.add(bean);

				}

				// The count argument is 0 here; only the list carries data.
				responseListener.resultListener((byte) 0,0, data);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Reads a stock list along with a top-level openstatus and reports them through the (code,
	 * list, openstatus) callback form.
	 */
	public void parseServiceStocks(String response,
			ResultListener responseListener){
		try {
			// The text is parsed as a JSON object before the login check, so a reply that is not a
			// JSON object reaches the catch and gives code 1.
			JSONObject jsonObject = new JSONObject(response);
            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111, null);
                return;
            }


			// Only the List key is checked; when it is present, openstatus must be present too.
			if(!jsonObject.isNull("List")){
				// openstatus is read as text and converted, so "1" or the number 1 both give 1; a
				// missing key throws JSONException and is reported as code 1.
				int openstatus=Integer.parseInt(jsonObject.getString("openstatus"));
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				int stocks = jsonArray.length();
				List<ServiceStockBean> data = new ArrayList<ServiceStockBean>();
				JSONObject jsonObj;
				for (int i = 0; i < stocks; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ServiceStockBean bean = new ServiceStockBean();
					// Every field stays a string, nowv and the price fields included, unlike
					// StockBean in parseStockList.
					bean.StockCode=jsonObj.getString("StockCode");
					bean.StockName=jsonObj.getString("StockName");
					bean.InnerCode=jsonObj.getString("InnerCode");
					bean.block=jsonObj.getString("block");
					bean.highp=jsonObj.getString("highp");
					bean.liTotalValueTrade=jsonObj.getString("liTotalValueTrade");
					bean.liTotalVolumeTrade=jsonObj.getString("liTotalVolumeTrade");
					bean.lowp=jsonObj.getString("lowp");
					bean.nowv=jsonObj.getString("nowv");
					bean.PinYin=jsonObj.getString("PinYin");
					bean.preclose=jsonObj.getString("preclose");
					bean.TurnoverRate=jsonObj.getString("TurnoverRate");
					bean.Updown=jsonObj.getString("Updown");
					bean.UpdownRate=jsonObj.getString("UpdownRate");
					data.add(bean);

				}
				
				// The openstatus value goes after the list in the callback.
				responseListener
				.resultListener((byte) 0, data,openstatus);
			}else{
				responseListener.resultListener((byte) 10,null);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		    // The failure callback passes 1 in the openstatus position, with a null list.
		    responseListener.resultListener((byte) 1, null,1);
		}
	}
	
	/**
	 * There is no login check; the reply must be a JSON object with a Lists array.
	 */
	public void parsePmdList(String response,
			ResultListener responseListener){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			if (jsonObject.isNull("Lists") ) {
				responseListener.resultListener((byte) 10, null);
			} else {
				JSONArray jsonArray = jsonObject.getJSONArray("Lists");
				int count = jsonArray.length();
				List<PMDBean> data = new ArrayList<PMDBean>();
				JSONObject jsonObj;
				for (int i = 0; i < count; i++) {
					// Each element needs all ten keys, Sign included, or the whole reply becomes
					// code 1.
					jsonObj = jsonArray.getJSONObject(i);
					PMDBean bean = new PMDBean();
					bean.openstatus=jsonObj.getString("openstatus");
					bean.innercode=jsonObj.getString("innercode");
					bean.name=jsonObj.getString("name");
					bean.stockname=jsonObj.getString("stockname");
					bean.stockcode=jsonObj.getString("stockcode");
					bean.nowv=jsonObj.getString("nowv");
					bean.Sign=jsonObj.getString("Sign");
					bean.Updown=jsonObj.getString("Updown");
					bean.UpdownRate=jsonObj.getString("UpdownRate");
					bean.liTotalValueTrade=jsonObj.getString("liTotalValueTrade");
					data.add(bean);

				}

				responseListener.resultListener((byte) 0, data);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1, null);
		}
	}
	
	/**
	 * Gives code 0 only when status is exactly "success", a case-sensitive match; a missing status
	 * or any other value gives 1.
	 */
	public void parseStatus(String response,ResultListener responseListener){
		try {
			// JSON parsing runs before the login check here too, so text that is not a JSON object
			// gives code 1 rather than 111.
			JSONObject jsonObject = new JSONObject(response);
            if (CommonUtils.isNotLoggedIn(response)){
                responseListener.resultListener((byte) 111,null);
                return;
            }
			if(jsonObject.isNull("status")){
				responseListener.resultListener((byte) 1,null);
			}else{
				if(jsonObject.getString("status").equals("success")){
					responseListener.resultListener((byte) 0,null);
				}else{
					responseListener.resultListener((byte) 1,null);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
	}
	
	/**
	 * The reply is a JSON array of version records; the loop replaces appUpdate on each pass, so
	 * only the last element is reported.
	 */
	public void parseAppUpdate(String response,ResultListener responseListener){
		try{

			if (CommonUtils.isNotLoggedIn(response)) {
				responseListener.resultListener((byte) 111,null);
			} else {
				AppUpdate appUpdate=null;
				// An empty array skips the loop and reports code 0 with a null AppUpdate; a JSON
				// object instead of an array throws JSONException and gives code 1.
				JSONArray array = new JSONArray(response);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					appUpdate=new AppUpdate();
					appUpdate.setAppID(object.getString("VersionID"));
					appUpdate.setAppName(object.getString("APKName"));
					appUpdate.setAppURL(object.getString("AndroidUrl"));
					appUpdate.setHotLine(object.getString("HotLine"));
					appUpdate.setNetAdddress(object.getString("NetAddress"));
					appUpdate.setNewFun(object.getString("NewFunc"));
					appUpdate.setOldFun(object.getString("OldFunc"));
					// VersionCode and MinVersionCode go through getString and then parseInt, so
					// "42" and the number 42 both give 42.
					appUpdate.setVersionCode(Integer.parseInt(object.getString("VersionCode")));
					appUpdate.setVersionName(object.getString("Version"));
					appUpdate.setMinVersionCode(Integer.parseInt(object.getString("MinVersionCode")));
				}
				responseListener.resultListener((byte) 0, appUpdate);
			}
		}catch(JSONException e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1, null); 
		}
	}
	
	/**
	 * Like parseStatus, except that a missing status gives code 10 instead of 1, and the login
	 * check comes before parsing.
	 */
	public void parseStatusResult(String response,ResultListener responseListener){
		try{
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.isNull("status")){
				responseListener.resultListener((byte) 10,null);
			}else{
				// equals is case-sensitive, so "Success" counts as a failure (code 1).
				if(jsonObject.getString("status").equals("success")){
					responseListener.resultListener((byte) 0, null);
				}else{
					responseListener.resultListener((byte) 1, null);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
	}

	/**
	 * Expects a JSON array and reads only its first object; an empty array makes getJSONObject(0)
	 * throw, which gives code 1.
	 */
	public void parseLogout(String response,ResultListener responseListener){
		try{
			JSONArray array = new JSONArray(response);
			JSONObject jsonObject  = array.getJSONObject(0);
				if(jsonObject.isNull("LoginOutFlag")){
					responseListener.resultListener((byte) 1,null);
				}else{
					// "0".equals also handles a numeric 0, because getString turns it into "0";
					// any other flag value gives code 1.
					if("0".equals(jsonObject.getString("LoginOutFlag"))){
						responseListener.resultListener((byte) 0, null);
					}else{
						responseListener.resultListener((byte) 1,null);
					}
				}
		}catch(JSONException e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
	}

	/**
	 * Reads the first object of a JSON array: BindFlag "1" gives code 0 with the TokenValue
	 * string, and anything else gives code 1.
	 */
	public void parseBindToken(String response,ResultListener responseListener){
		try{
			JSONArray array = new JSONArray(response);
			JSONObject jsonObject = array.getJSONObject(0);
				// When BindFlag is missing, an ErrorMessage is passed along with code 1 if there
				// is one; otherwise the payload is null.
				if(jsonObject.isNull("BindFlag")){
					if(jsonObject.isNull("ErrorMessage")){
						responseListener.resultListener((byte) 1,null);
					}else{
						responseListener.resultListener((byte) 1,jsonObject.getString("ErrorMessage"));
					}
				}else{
					if(jsonObject.getString("BindFlag").equals("1")){
						// TokenValue has to be present when BindFlag is "1"; if it is missing, the
						// catch sends code 1.
						responseListener.resultListener((byte) 0,jsonObject.getString("TokenValue"));
					}else{
						responseListener.resultListener((byte) 1,null);
					}
				}
		}catch(JSONException e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
	}

	/**
	 * Reads three key strings from the first object of a JSON array and passes them in the order
	 * QiluPrivateKey, AliPubicKey, QiluPublicKey; the keys are spelled as the server sends them.
	 */
	public void parseKeys(String response,ResultListener responseListener){
		try{
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONArray array = new JSONArray(response);
			JSONObject jsonObject = array.getJSONObject(0);

			// All three keys are required; if any one is missing, the catch sends code 1 with
			// three nulls.
			responseListener.resultListener((byte) 0,jsonObject.getString("QiluPrivateKey"),
                    jsonObject.getString("AliPubicKey"),jsonObject.getString("QiluPublicKey"));
		}catch(JSONException e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null,null,null);
		}
	}


	/**
	 * Builds three ProductBean lists from three arrays in one reply; only PRODUCTLIST is checked
	 * for presence.
	 */
	public void parseProductLists(String response,
			ResultListener responseListener){
		try {
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONObject jsonObject = new JSONObject(response);
			// Code 10 comes only from PRODUCTLIST; the other two arrays are read without a check,
			// so each of them must exist.
			if (jsonObject.isNull("PRODUCTLIST") ) {
				responseListener.resultListener((byte) 10,null);
			} else {
				//数据
				JSONArray jsonArray1 = jsonObject.getJSONArray("PRODUCTLIST");
				int count1 = jsonArray1.length();
				List<ProductBean> data1 = new ArrayList<>();
				JSONObject jsonObj1;
				for (int i1 = 0; i1 < count1; i1++) {
					jsonObj1 = jsonArray1.getJSONObject(i1);
					ProductBean bean1 = new ProductBean();
					bean1.PCODE=jsonObj1.getString("PCODE");
					bean1.PImage=jsonObj1.getString("PImage");
					bean1.PNAME=jsonObj1.getString("PNAME");
					// Items in the first list carry IsBuy but no PYCN.
					bean1.IsBuy=jsonObj1.getString("IsBuy");
					bean1.Price=jsonObj1.getString("Price");
					bean1.Time=jsonObj1.getString("Time");
					bean1.factPrice=jsonObj1.getString("factPrice");
					bean1.PLink=jsonObj1.getString("PLink");
					bean1.FName=jsonObj1.getString("FName");
					data1.add(bean1);

				}
				//淘宝接口
				JSONArray jsonArray2 = jsonObject.getJSONArray("TAOBAOLIST");
				int count2 = jsonArray2.length();
				List<ProductBean> data2 = new ArrayList<>();
				JSONObject jsonObj2;
				// Items in the second list fill only PCODE, PImage, PNAME, PLink and PYCN, so the
				// price and time fields stay unset.
				for (int i2 = 0; i2 < count2; i2++) {
					jsonObj2 = jsonArray2.getJSONObject(i2);
					ProductBean bean2 = new ProductBean();
					bean2.PCODE=jsonObj2.getString("PCODE");
					bean2.PImage=jsonObj2.getString("PImage");
					bean2.PNAME=jsonObj2.getString("PNAME");
					bean2.PLink=jsonObj2.getString("PLink");
					bean2.PYCN=jsonObj2.getString("PYCN");
					data2.add(bean2);
				}
				JSONArray jsonArray = jsonObject.getJSONArray("MYLIST");
				int count = jsonArray.length();
				List<ProductBean> data = new ArrayList<>();
				JSONObject jsonObj;
				for (int i = 0; i < count; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ProductBean bean = new ProductBean();
					bean.PCODE=jsonObj.getString("PCODE");
					bean.PImage=jsonObj.getString("PImage");
					bean.PLink=jsonObj.getString("PLink");
					bean.PNAME=jsonObj.getString("PNAME");
					bean.PYCN=jsonObj.getString("PYCN");
					bean.PImage=jsonObj.getString("PImage");
					bean.Price=jsonObj.getString("Price");
					bean.Time=jsonObj.getString("Time");
					bean.factPrice=jsonObj.getString("factPrice");
					bean.FName=jsonObj.getString("FName");
					data.add(bean);

				}
				// The lists go to the callback in this order: PRODUCTLIST, then TAOBAOLIST, then
				// MYLIST.
				responseListener.resultListener((byte) 0, data1,data2,data);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1,null);
		}
	}
	
	/**
	 * Reads four product arrays, MYLIST_1 to MYLIST_3 and MYLIST, with no presence checks; if any
	 * one is missing or not an array, the whole reply gives code 1.
	 */
	public void parseProductGroups(String response,
									ResultListener responseListener){
		try {
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray1 = jsonObject.getJSONArray("MYLIST_1");
			int count1 = jsonArray1.length();
			List<ProductBean> data1 = new ArrayList<>();
			JSONObject jsonObj1;
			for (int i1 = 0; i1 < count1; i1++) {
				jsonObj1 = jsonArray1.getJSONObject(i1);
				ProductBean bean1 = new ProductBean();
				bean1.PCODE=jsonObj1.getString("PCODE");
				bean1.PImage=jsonObj1.getString("PImage");
				bean1.PNAME=jsonObj1.getString("PNAME");
				bean1.PYCN=jsonObj1.getString("PYCN");
				bean1.Price=jsonObj1.getString("Price");
				bean1.Time=jsonObj1.getString("Time");
				bean1.factPrice=jsonObj1.getString("factPrice");
				bean1.PLink=jsonObj1.getString("PLink");
				bean1.FName=jsonObj1.getString("FName");
				// The three numbered lists also carry Abstract, Source and SourceLink, which
				// MYLIST items do not.
				bean1.Abstract=jsonObj1.getString("Abstract");
				bean1.Source=jsonObj1.getString("Source");
				bean1.SourceLink=jsonObj1.getString("SourceLink");
				data1.add(bean1);

			}
			JSONArray jsonArray2 = jsonObject.getJSONArray("MYLIST_2");
			int count2 = jsonArray2.length();
			List<ProductBean> data2 = new ArrayList<>();
			JSONObject jsonObj2;
			for (int i2 = 0; i2 < count2; i2++) {
				jsonObj2 = jsonArray2.getJSONObject(i2);
				ProductBean bean2 = new ProductBean();
				bean2.PCODE=jsonObj2.getString("PCODE");
				bean2.PImage=jsonObj2.getString("PImage");
				bean2.PNAME=jsonObj2.getString("PNAME");
				bean2.PYCN=jsonObj2.getString("PYCN");
				bean2.Price=jsonObj2.getString("Price");
				bean2.Time=jsonObj2.getString("Time");
				bean2.factPrice=jsonObj2.getString("factPrice");
				bean2.PLink=jsonObj2.getString("PLink");
				bean2.FName=jsonObj2.getString("FName");
				bean2.Abstract=jsonObj2.getString("Abstract");
				bean2.Source=jsonObj2.getString("Source");
				bean2.SourceLink=jsonObj2.getString("SourceLink");
				data2.add(bean2);
			}
			JSONArray jsonArray3 = jsonObject.getJSONArray("MYLIST_3");
			int count3 = jsonArray3.length();
			List<ProductBean> data3 = new ArrayList<>();
			JSONObject jsonObj3;
			for (int i3 = 0; i3 < count3; i3++) {
				jsonObj3 = jsonArray3.getJSONObject(i3);
				ProductBean bean3 = new ProductBean();
				bean3.PCODE=jsonObj3.getString("PCODE");
				bean3.PImage=jsonObj3.getString("PImage");
				bean3.PNAME=jsonObj3.getString("PNAME");
				bean3.PYCN=jsonObj3.getString("PYCN");
				bean3.Price=jsonObj3.getString("Price");
				bean3.Time=jsonObj3.getString("Time");
				bean3.factPrice=jsonObj3.getString("factPrice");
				bean3.PLink=jsonObj3.getString("PLink");
				bean3.FName=jsonObj3.getString("FName");
				bean3.Abstract=jsonObj3.getString("Abstract");
				bean3.Source=jsonObj3.getString("Source");
				bean3.SourceLink=jsonObj3.getString("SourceLink");
				data3.add(bean3);
			}

			JSONArray jsonArray = jsonObject.getJSONArray("MYLIST");
			int count = jsonArray.length();
			List<ProductBean> data = new ArrayList<>();
			JSONObject jsonObj;
			for (int i = 0; i < count; i++) {
				jsonObj = jsonArray.getJSONObject(i);
				ProductBean bean = new ProductBean();
				bean.PCODE=jsonObj.getString("PCODE");
				bean.PImage=jsonObj.getString("PImage");
				bean.PLink=jsonObj.getString("PLink");
				bean.PNAME=jsonObj.getString("PNAME");
				bean.PYCN=jsonObj.getString("PYCN");
				bean.Price=jsonObj.getString("Price");
				bean.Time=jsonObj.getString("Time");
				bean.factPrice=jsonObj.getString("factPrice");
				bean.FName=jsonObj.getString("FName");
				// MYLIST items add EndTime and BuyType instead of the abstract and source fields.
				bean.EndTime=jsonObj.getString("EndTime");
				bean.BuyType=jsonObj.getString("BuyType");
				data.add(bean);

			}

			// The lists are passed in the order they were read: MYLIST_1, MYLIST_2, MYLIST_3,
			// MYLIST.
			responseListener.resultListener((byte) 0, data1,data2,data3,data);
		} catch (JSONException e) {
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1,null);

		}
	}
	
	/**
	 * Builds a payment order from a flat JSON object and reports it through the three-argument
	 * resultsListener (code, bean, message).
	 */
	public void parseAlipayOrder(String response,ResultListener responseListener) {
		try {
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONObject jsonObject = new JSONObject(response);
			// A reply with no success key, or a null one, is taken to be an order, and all ten
			// order fields must then be present.
			if (jsonObject.isNull("success")){
				AlipayBean alipayBean = new AlipayBean();
				alipayBean.orderno = jsonObject.getString("orderno");
				alipayBean.ebprice = jsonObject.getString("ebprice");
				alipayBean.factPrice = jsonObject.getString("factPrice");
				alipayBean.month = jsonObject.getString("month");
				alipayBean.present = jsonObject.getString("present");
				alipayBean.userId = jsonObject.getString("userId");
				alipayBean.showPrice = jsonObject.getString("showPrice");
				alipayBean.productCode = jsonObject.getString("productCode");
				alipayBean.productName = jsonObject.getString("productName");
				alipayBean.price = jsonObject.getString("price");

				responseListener.resultsListener((byte) 0, alipayBean ,null);
			}else{
				// Both outcomes use code 0; the caller tells them apart by which of the bean and
				// the message is null.
				if(jsonObject.getString("success").equals("false")){
					responseListener.resultsListener((byte) 0, null,jsonObject.getString("msg"));
				}
			}
		} catch (JSONException e) {
		    e.printStackTrace();
			responseListener.resultsListener((byte) 1,null,null);
		}
	}
	
	/**
	 * Reads a payment order keyed by status: "success" yields a bean with merchantOrderId and
	 * LanchPay, and "false" yields the message text.
	 */
	public void parseUnionPayOrder(String response,ResultListener responseListener) {
		try {
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONObject jsonObject = new JSONObject(response);
				// status must be present, because getString throws for a missing key and the catch
				// then sends code 1 through resultsListener.
				if(jsonObject.getString("status").equals("success")){
					UnionPayBean unionPayBean = new UnionPayBean();
					unionPayBean.merchantOrderId = jsonObject.getString("merchantOrderId");
					unionPayBean.LanchPay = jsonObject.getString("LanchPay");
					responseListener.resultsListener((byte) 0, unionPayBean,null);
				}else{
					if(jsonObject.getString("status").equals("false")){
						// As in parseAlipayOrder, a refused order comes back as code 0 with a null
						// bean and the server's message.
						responseListener.resultsListener((byte) 0, null,jsonObject.getString("message"));
					}
				}
		} catch (JSONException e) {
		    e.printStackTrace();
			responseListener.resultsListener((byte) 1,null,null);
		}
	}
	
	/**
	 * Reads the FPPRODUCTLIST array into ProductBeans that carry manager, content and begin-date
	 * fields instead of prices.
	 */
	public void parseFpProducts(String response,ResultListener responseListener) {
		
		try {
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONObject jsonObject = new JSONObject(response);
			// The early return keeps code 10 from being followed by a second callback.
			if (jsonObject.isNull("FPPRODUCTLIST") ) {
				responseListener.resultListener((byte) 10,null);
				return ;
			}
				JSONArray jsonArray = jsonObject.getJSONArray("FPPRODUCTLIST");
				int count = jsonArray.length();
				List<ProductBean> data = new ArrayList<ProductBean>();
				JSONObject jsonObj;
				for (int i = 0; i < count; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ProductBean bean = new ProductBean();
					bean.PCODE=jsonObj.getString("PCODE");
					bean.PImage=jsonObj.getString("PImage");
					bean.PNAME=jsonObj.getString("PNAME");
					bean.PLink=jsonObj.getString("PLink");
					bean.BeginDate=jsonObj.getString("BeginDate");
					bean.CName=jsonObj.getString("CName");
					bean.pManager=jsonObj.getString("pManager");
					bean.sContent=jsonObj.getString("sContent");
					bean.tContent=jsonObj.getString("tContent");
					data.add(bean);

				}
				responseListener.resultListener((byte) 0, data);
		} catch (JSONException e) {
		    e.printStackTrace();
		    responseListener.resultListener((byte) 1,null);
		}
		
	}
	
	/**
	 * Reads the follow list only when status is exactly "success"; any other status gives code 1,
	 * and a missing status throws and also gives code 1.
	 */
	public void parseFollowProducts(String response,ResultListener responseListener) {
		
		try {
			if (CommonUtils.isNotLoggedIn(response)){
				responseListener.resultListener((byte) 111,null);
				return ;
			}
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.getString("status").equals("success")){
				// When status is success but FollowLIST is missing or null, the reply gets code 10
				// instead.
				if (jsonObject.isNull("FollowLIST") ) {
					responseListener.resultListener((byte) 10,null);
					return ;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("FollowLIST");
				int count = jsonArray.length();
				List<ProductBean> data = new ArrayList<ProductBean>();
				JSONObject jsonObj;
				for (int i = 0; i < count; i++) {
					jsonObj = jsonArray.getJSONObject(i);
					ProductBean bean = new ProductBean();
					bean.PCODE=jsonObj.getString("PCODE");
					bean.PImage=jsonObj.getString("PImage");
					bean.PNAME=jsonObj.getString("PNAME");
					bean.PYCN=jsonObj.getString("PYCN");
					bean.PLink=jsonObj.getString("PLink");
					// Follow items keep profit and forcust as strings, with no number conversion.
					bean.profit=jsonObj.getString("profit");
					bean.forcust=jsonObj.getString("forcust");
					data.add(bean);

				}
				responseListener.resultListener((byte) 0, data);
			}else{
				responseListener.resultListener((byte) 1,null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
		
	}
	
	/**
	 * Has no login check: "success" gives code 0, and "false" gives code 1 with the server's
	 * message as the payload.
	 */
	public void parseSimpleStatus(String response,ResultListener responseListener){
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.getString("status").equals("success")){
				responseListener.resultListener((byte) 0,null);
			}else if(jsonObject.getString("status").equals("false")){
				responseListener.resultListener((byte) 1,jsonObject.getString("message"));
			}
		}catch(Exception e){
			e.printStackTrace();
			responseListener.resultListener((byte) 1,null);
		}
	}
}
