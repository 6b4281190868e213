/*
 * Wraps the app's HTTP calls to its quote, information, account and payment services behind a
 * lazily created singleton. Each public method builds an endpoint URL and a query string, most
 * often ending with the app version and sometimes a device id or an encrypted tourist id. It hands
 * these to the shared NetworkManager with an anonymous ResponseCallback. Every callback reports a
 * null or empty body as status 1 and the literal text "TIMEOUT" as status 112. Otherwise the raw
 * text goes to one ResponseParser method, which reports to the same listener.
 * QLRYHAndroidApp.instance must already exist before getInstance is first called.
 */
package com.stock.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.ProductBean;
import com.stock.parser.ResponseParser;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.util.ContentFormatter;

public class ServerApi {
	/**
	 * Shared request executor, taken from NetworkManager.getInstance once in the constructor and
	 * used by every fetch method. Two overloads are used: one takes a URL plus a separate
	 * parameter string, the other takes a URL with the query already embedded.
	 */
	private NetworkManager httpRequester;
	/**
	 * Parser singleton that turns each raw response into results and calls back the listener
	 * passed along with the text.
	 */
	private ResponseParser responseParser;
	/**
	 * Holds the single ServerApi; it stays null until the first getInstance call builds it.
	 */
	private static ServerApi instance;
	/**
	 * Device id source built once from the application context. Only fetchAlipayKey,
	 * fetchFinancialList and checkWhitelist read this field. The other methods that send a device
	 * id build their own DeviceIdHelper on each call.
	 */
	DeviceIdHelper deviceHelper;
	/**
	 * Application object captured at construction. Methods read app.userInfo from it at call time,
	 * so a login or logout after construction is still seen through getUserId.
	 */
	QLRYHAndroidApp app;
	
	/**
	 * On a freshly allocated object every field is still null, so each branch runs once and fills
	 * in its collaborator. Dereferencing QLRYHAndroidApp.instance here means construction fails
	 * with a NullPointerException if the application object is not yet set.
	 */
	private ServerApi() {
		if (httpRequester == null) {
			httpRequester = NetworkManager.getInstance();
		}
		
		if (responseParser == null) {
			responseParser = ResponseParser.getInstance();
		}
		if(deviceHelper == null){
			deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
		}

		if (app == null) {
			app = QLRYHAndroidApp.instance;
		}
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards, so every
	 * caller shares one set of collaborators.
	 */
	public static ServerApi getInstance() {
		if (instance == null) {
			instance = new ServerApi();
		}
		
		return instance;
	}

	/**
	 * URL-encodes a value as UTF-8. For example, "a b&c" becomes "a+b%26c", so the space and
	 * ampersand cannot break the query string. A null input returns null, which string
	 * concatenation then writes as the text "null". UTF-8 is always supported by the JVM, so the
	 * catch branch that returns the raw value does not run in practice.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Requests a rise/fall stock ranking. block, type and sort select the list, while start and
	 * end bound the rows asked for. All integers are written in decimal into the parameter string,
	 * in that order, followed by the version.
	 */
	public void fetchRiseFall(int block, int start, int end, int type, int sort,
			final ResultListener listener) {
		String url = "http://quote.example/quotedata/RYHQuoteData/RiseFall.ashx";
		String params = "block=" + block + "&type=" + type + "&sort=" + sort + "&start=" + start + "&end=" + end+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				// A null or empty body and the "TIMEOUT" sentinel both end the callback early with
				// a status and no data, so the parser only ever sees real content. This method
				// uses the three-argument listener form (status, 0, null).
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, 0, null);
					return;
				}
				// Logs the raw response to standard output before parsing.
				System.out.println(str);
				responseParser.parseStockList(str, listener);
			}
		});
	}

	public void fetchInformation(String category, String type, int pageNum,
			int pageSize, String search, String catCode, int searchType, final ResultListener listener) {
		String url = "http://info.example/service/ios/InformationTest.ashx";
		String params = "";
		// the request and parser depend on whether a search text or a category code is given
		if (search != null && searchType == 2) {
			// Only this branch sends the search text, and it is encoded with encodeParam so spaces
			// and reserved characters survive. catCode is ignored whenever searchType is 2.
			params = "category=" + category + "&type=" + type + "&pagenum="
					+ pageNum + "&pagesize=" + pageSize + "&search=" + encodeParam(search)+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
			
			httpRequester.request(url, params, new ResponseCallback() {
				
				@Override
				public void onString(String str) {
					if (str == null || str.equals("")) {
						listener.resultListener((byte) 1, 0, null);
						return;
					} else if (str.equals("TIMEOUT")) {
						listener.resultListener((byte) 112, 0, null);
						return;
					}
					responseParser.parseIndustryList(str, listener);
				}
			});
		} else if (search == null && searchType == 2) {
			params = "category=" + category + "&type=" + type + "&pagenum="
					+ pageNum + "&pagesize=" + pageSize+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
			
			httpRequester.request(url, params, new ResponseCallback() {
				
				@Override
				public void onString(String str) {
					if (str == null || str.equals("")) {
						listener.resultListener((byte) 1, 0, null);
						return;
					} else if (str.equals("TIMEOUT")) {
						listener.resultListener((byte) 112, 0, null);
						return;
					}
					responseParser.parseIndustryList(str, listener);
				}
			});
		} else if (search == null && catCode != null) {
			params = "category=" + category + "&type=" + type + "&pagenum="
					+ pageNum + "&pagesize=" + pageSize + "&catcode="
					+ catCode+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
			
			httpRequester.request(url, params, new ResponseCallback() {
				
				@Override
				public void onString(String str) {
					if (str == null || str.equals("")) {
						listener.resultListener((byte) 1, 0, null);
						return;
					} else if (str.equals("TIMEOUT")) {
						listener.resultListener((byte) 112, 0, null);
						return;
					}
					responseParser.parseMarketInfoList(str, listener);
				}
			});
		} else if (search == null && catCode == null) {
			params = "category=" + category + "&type=" + type + "&pagenum="
					+ pageNum + "&pagesize=" + pageSize+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
			
			
			httpRequester.request(url, params, new ResponseCallback() {
				
				@Override
				public void onString(String str) {
					if (str == null || str.equals("")) {
						listener.resultListener((byte) 1, 0, null);
						return;
					} else if (str.equals("TIMEOUT")) {
						listener.resultListener((byte) 112, 0, null);
						return;
					}
					responseParser.parseInfoList(str, listener);
				}
			});
		}
	}
	
	/**
	 * Fetches information items for a set of stocks. The stocks value and the client token are
	 * appended exactly as given, without encoding.
	 */
	public void fetchStocksInformation(String category, String type, int pageNum, 
			int pageSize, String stocks, String token,final ResultListener listener) {
		String url = "http://info.example/service/ios/InformationTest.ashx";
		
		String params = "category=" + category + "&type=" + type + "&pagenum="
				+ pageNum + "&pagesize=" + pageSize + "&stocks=" + stocks
				+ "&ryhclienttoken=" + token
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				// This call reports failures with the four-argument listener form (status, null,
				// 0, null), which matches what parseIndustryListWithNames is given.
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null, 0, null);
					return;
				}
				responseParser.parseIndustryListWithNames(str, listener);
			}
		});
	}
	
	/**
	 * Fixed query for market commentary: category, type, catcode and a page size of 20 are
	 * constants, and only the page number varies. The token is read from the current user info at
	 * call time, so a missing userInfo fails here before any request is made.
	 */
	public void fetchMarketComments(int pageNum, final ResultListener listener) {
		String url = "http://info.example/service/ios/InformationTest.ashx";
		
		String params = "category=marketcomment" + "&type=1" + "&catcode=0206" +
				"&pagenum=" + pageNum + "&pagesize=20" + "&ryhclienttoken=" 
				+ QLRYHAndroidApp.instance.userInfo.getTokenValue()
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, 0, null);
					return;
				}
				responseParser.parseMarketInfoList(str, listener);
			}
		});
	}
	
	public void fetchInformationByStocks(String category, String type, String stocks, 
			int pageNum, int pageSize, final ResultListener listener) {
		String url = "http://info.example/service/ios/InformationTest.ashx";
		
		String params ="";
		
		// users who are not logged in also send their tourist id
		if(app.userInfo.getUserId()==0){
			params = "category=" + category + "&type=" + type + "&stocks=" + stocks +
					"&pagenum=" + pageNum + "&pagesize=" + pageSize
					+"&version="+CommonUtils.getAppVersionName(app.getApplicationContext())
					+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
		}
		else{
			 params = "category=" + category + "&type=" + type + "&stocks=" + stocks +
					"&pagenum=" + pageNum + "&pagesize=" + pageSize
					+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		}
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, 0, null);
					return;
				}
				// Both branches share this callback and feed the plain information-list parser.
				responseParser.parseInfoList(str, listener);
			}
		});
	}
	
	/**
	 * Requests the user's order list. The parameter key is the upper-case "UID" here, while
	 * fetchFinancialList uses lower-case "uid".
	 */
	public void fetchOrderList(String uid, final ResultListener listener) {
		String url = "http://info.example/product/interface/myorderlist.aspx";
		String params = "UID=" + uid
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, 0, null);
					return;
				}
				responseParser.parseProductList(str, listener);
			}
		});
	}

	/**
	 * Looks up nearby sales departments. distance, longitude and latitude are strings the caller
	 * must already format, and count caps the number of results.
	 */
	public void fetchSalesDepartments(String distance, String longitude,
			String latitude, int count, final ResultListener listener) {
		String url = "http://quote.example/ryhios/yybgis/SalesDepartGis.ashx";
		String params = "distance=" + distance + "&longitude=" + longitude
				+ "&latitude=" + latitude + "&count=" + count+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, 0, null);
					return;
				}
				responseParser.parseSalesDepartments(str, listener);
			}
		});
	}
	
	/**
	 * Reports a location (x, y) to the account service over HTTPS. The version goes under the
	 * short key "v", not "version". A new DeviceIdHelper is built for this call to supply
	 * ryhclientmacid.
	 */
	public void fetchLbsInfo(String token, String x, String y, final ResultListener listener) {
		String url = "https://account.example/ryhsso/lbs.aspx";
		DeviceIdHelper deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
		
		String params = "usertoken=" + token + "&x=" + x + "&y=" + y
				+"&v="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId();
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, 0, null);
					return;
				}
				// The parser is called even though the response content is not used further;
				// parseEmptyResult turns it into a plain status for the listener.
				responseParser.parseEmptyResult(str, listener);
			}
		});
	}
	
	/**
	 * Fetches the user's watch list. The whole query is embedded in the URL, so the URL-only
	 * request overload is used.
	 */
	public void fetchZxgList(String token, final ResultListener listener) {
		String url ="";
		
		DeviceIdHelper deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
		
		// Guests get the encrypted tourist id in addition to the token, version and device id.
		// Logged-in users send only those three.
		if(app.userInfo.getUserId()==0){
			url = "http://quote.example/ryhios/zxg/GetZXGList.ashx?ryhclienttoken=" + token
					+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
					+"&ryhclientmacid="+deviceHelper.getDeviceId()
					+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
		}
		else{
			url = "http://quote.example/ryhios/zxg/GetZXGList.ashx?ryhclienttoken=" + token
					+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
					+"&ryhclientmacid="+deviceHelper.getDeviceId();
		}
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					// URL-only calls in this group report failures with the two-argument listener
					// form (status, null).
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseServiceStocks(str, listener);
			}
		});
	}
	
/**
 * Deletes entries from the watch list. sl is inserted into the URL unencoded, so the caller must
 * pass it already in a URL-safe form. Unlike the list fetch, no device id is sent.
 */
public void deleteZxgList(String token, String sl, final ResultListener listener) {
	String url = "";
	if(app.userInfo.getUserId()==0){
		url = "http://quote.example/ryhios/zxg/DelZXGList.ashx?ryhclienttoken=" + token + "&sl=" + sl
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
	}
	else{
		url = "http://quote.example/ryhios/zxg/DelZXGList.ashx?ryhclienttoken=" + token + "&sl=" + sl
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
	}
		
		
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				// parseStatus reduces the response to a success or failure result for the
				// listener.
				responseParser.parseStatus(str, listener);
			}
		});
	}

/**
 * Same request shape as fetchZxgList, against the RMG list endpoint. Both methods feed
 * parseServiceStocks, so the two responses share one format.
 */
public void fetchRmgList(String token, final ResultListener listener) {
	DeviceIdHelper deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
	String url = "";
	
	if(app.userInfo.getUserId() == 0){
		url = "http://quote.example/ryhios/rmg/GetRMGList.ashx?ryhclienttoken=" + token
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId()
				+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
	}
	else{
		url = "http://quote.example/ryhios/rmg/GetRMGList.ashx?ryhclienttoken=" + token
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId();
	}
		
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseServiceStocks(str, listener);
			}
		});
	}
	
	/**
	 * Loads the follow-me product data. Guests are told apart by a user id of 0, as in the other
	 * tourist-aware calls.
	 */
	public void fetchFollowMe(String token, final ResultListener listener) {
		DeviceIdHelper deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
		String url = "";
		
		if(app.userInfo.getUserId()==0){
				url = "http://info.example/fengli/followmev2.aspx?ryhclienttoken=" + token
						+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
						+"&ryhclientmacid="+deviceHelper.getDeviceId()
						+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
				}
				else{
					url = "http://info.example/fengli/followmev2.aspx?ryhclienttoken=" + token
							+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
							+"&ryhclientmacid="+deviceHelper.getDeviceId();
				}
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				// Prints the raw response before handing it to parseFollowProducts.
				System.out.println("str ============== "+str);
				responseParser.parseFollowProducts(str, listener);
			}
		});
	}
	
	/**
	 * The four invite calls share one handler URL, and the leading type value (1 to 4) selects the
	 * operation. None of them sends the app version. This one, type 1, queries invite state for a
	 * product.
	 */
	public void queryInvite(String token, String productCode, final ResultListener listener) {
		String url = "http://info.example/fengli/Data/InviteHandler.ashx";
		String params = "type=1&ryhclienttoken="+token+"&productcode="+productCode;
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				System.out.println("邀请 ========== "+str);
				responseParser.parseInvite(str, listener);
			}
		});
	}
	
	/**
	 * Type 2 checks a mobile number for a product. The mobile number is sent unencoded and the
	 * result goes through parseAllowedMobile with the four-argument failure form.
	 */
	public void inviteByMobile(String mobile, String productCode, String token, final ResultListener listener) {
		String url = "http://info.example/fengli/Data/InviteHandler.ashx";
		String params = "type=2&mobile="+mobile+"&productcode="+productCode+"&ryhclienttoken="+token;
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null, 0, null);
					return;
				}
				System.out.println("邀请 ========== "+str);
				responseParser.parseAllowedMobile(str, listener);
			}
		});
	}
	
	/**
	 * Type 3 records an invitation. The names and mobile numbers go through encodeParam because
	 * they can hold spaces or non-ASCII text, while the token and product code are appended as
	 * given.
	 */
	public void addInvite(String name, String mobile, String fromName, 
			String fromMobile, String token, String productCode, final ResultListener listener) {
		String url = "http://info.example/fengli/Data/InviteHandler.ashx";
		String params = "type=3&name="+encodeParam(name)+"&mobile="+encodeParam(mobile)+"&from_name="+encodeParam(fromName)+
				"&from_mobile="+encodeParam(fromMobile)+"&ryhclienttoken="+token+"&productcode="+productCode;
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null, 0, null);
					return;
				}
				System.out.println("邀请 ========== "+str);
				responseParser.parseInviteLogged(str, listener);
			}
		});
	}
	
	/**
	 * Type 4 claims the invite reward for a product; the response is read by parseMobileCheck.
	 */
	public void claimInvite(String token, String productCode, final ResultListener listener) {
		String url = "http://info.example/fengli/Data/InviteHandler.ashx";
		String params = "type=4&ryhclienttoken="+token+"&productcode="+productCode;
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null, 0, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null, 0, null);
					return;
				}
				System.out.println("领取 ========== "+str);
				responseParser.parseMobileCheck(str, listener);
			}
		});
	}
	
	/**
	 * Takes no parameters at all; the quote service returns the whole PMD list for parsePmdList.
	 */
	public void fetchPmd(final ResultListener listener) {
		String url = "http://quote.example/quotedata/RYHQuoteData/PMD.ashx";
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parsePmdList(str, listener);
			}
		});
	}
	
	/**
	 * Submits an account-opening application. name, phone and branchId are concatenated without
	 * encodeParam, and a fresh DeviceIdHelper supplies the device id.
	 */
	public void applyAccount(String token, String name, String phone,
			String branchId, final ResultListener listener) {
		DeviceIdHelper deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
		String url = "http://quote.example/ryhios/AccountApply/AccountApply.ashx";
		String params = "ryhclienttoken=" + token + "&name=" + name
				+ "&phone=" + phone + "&branchid=" + branchId
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId();
		
	
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseStatusResult(str, listener);
			}
		});
	}
	
	// 检测更新
	public void checkUpdate(Context con, String token, final ResultListener listener) {
		// Checks for an app update. The distribution channel is read from the manifest meta-data
		// key UMENG_CHANNEL and sent as resource.
		String url = "https://account.example/ryhsso/GetVersionAndriod.aspx";	
		// Stays at this literal only when the package lookup throws or metaData is null. If the
		// key is simply absent, getString returns null and the parameter is written as "null".
		String resource = "unkown";
		try {
			ApplicationInfo appInfo = con.getPackageManager()
			.getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
			resource = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		} catch (NullPointerException e) {
			 e.printStackTrace();
		}
		String params = "resource="+resource+"&ryhclienttoken="+token;
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				// Unlike the other callbacks, this one logs the body before the empty/timeout
				// checks, so null and "TIMEOUT" are printed too.
				System.out.println("update === "+str);
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseAppUpdate(str, listener);
			}
		});
	}
	
	/**
	 * Logs the device out of the account service. source is fixed at 2, and the device token is
	 * sent alongside the user id.
	 */
	public void logout(String uid, String deviceToken, final ResultListener listener) {
		String url = "https://account.example/ryhsso/loginoutmobile.aspx";
		String params = "uid=" + uid + "&devicetoken=" + deviceToken
				+ "&source=2"+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext());
		
		
	
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseLogout(str, listener);
			}
		});
	}
	
	/**
	 * Fetches payment keys over HTTPS using the shared deviceHelper field. Failures use the
	 * four-argument form with three nulls, which matches what parseKeys delivers on success.
	 */
	public void fetchAlipayKey(String userToken, final ResultListener listener) {
		String url = "https://account.example/pay/alipay/getkey.aspx?usertoken=" + userToken +
				"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
						+"&ryhclientmacid="+deviceHelper.getDeviceId();
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null, null, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null, null, null);
					return;
				}
				responseParser.parseKeys(str, listener);
			}
		});
	}
	
	/**
	 * Loads the product catalogue. The device id comes from the caller's macId argument, not from
	 * deviceHelper. Guests add the encrypted tourist id.
	 */
	public void fetchProducts(String token, String macId, final ResultListener listener) {
		String params = "";
		if(app.userInfo.getUserId()==0){
			params = "ryhclienttoken=" + token
			+ "&ryhclientmacid=" + macId
			+"&version="+CommonUtils.getAppVersionName(app.getApplicationContext())
			+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId());
		}
		else{
			params = "ryhclienttoken=" + token
			+ "&ryhclientmacid=" + macId
			+"&version="+CommonUtils.getAppVersionName(app.getApplicationContext());
		}
		String url = "http://info.example/product/interface/ProductInterface.aspx";
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				System.out.println("hahahahastr === "+str);
				responseParser.parseProductLists(str, listener);
			}
		});
	}
	
	/**
	 * Same as fetchProducts plus an imagetype parameter, which is appended last in both branches.
	 * The response is grouped by parseProductGroups.
	 */
	public void fetchInvestProducts(String token, String macId, String imageType, final ResultListener listener) {
		String params = "";
		if(app.userInfo.getUserId()==0){
			params = "ryhclienttoken=" + token
			+ "&ryhclientmacid=" + macId
			+"&version="+CommonUtils.getAppVersionName(app.getApplicationContext())
			+"&touristid="+CommonUtils.encryptParam(app.userInfo.getTouristId())
			+"&imagetype="+imageType;
		}
		else{
			params = "ryhclienttoken=" + token
			+ "&ryhclientmacid=" + macId
			+"&version="+CommonUtils.getAppVersionName(app.getApplicationContext())
			+"&imagetype="+imageType;
		}
		String url = "http://info.example/product/interface/InvestProductInterface.aspx";
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				System.out.println("hahahahastr === "+str);
				responseParser.parseProductGroups(str, listener);
			}
		});
	}
	
	/**
	 * Builds an Alipay order from a ProductBean. Invoice and delivery fields keep the empty-string
	 * default unless needInvoice or needLogistics is set. Every key is therefore always present,
	 * with an empty value when unused.
	 */
	public void createAlipayOrder(String token, String macId, ProductBean bean, final ResultListener listener) {
		String url = "https://account.example/pay/alipay/GetAliPayData.aspx";
		String invoiceType = "";
		String company = "";
		String invoiceTitle = "";
		String address = "";
		String code = "";
		String name = "";
		String mobile = "";
		// A personal invoice uses the literal text without ContentFormatter, while the company
		// case formats both the type text and the company name.
		if (bean.needInvoice) {
			if (bean.personal) {
				invoiceType = "个人";
			} else {
				invoiceType = ContentFormatter.format("单位");
				company = ContentFormatter.format(bean.company);
			}
			invoiceTitle = ContentFormatter.format(bean.invoiceTitle);
		}
		if (bean.needLogistics) {
			// Province, city and street are joined with no separator before formatting, so
			// "A"+"B"+"C" is sent as one value "ABC".
			address = ContentFormatter.format(bean.province+bean.city+bean.address);
			code = ContentFormatter.format(bean.code);
			name = ContentFormatter.format(bean.name);
			mobile = ContentFormatter.format(bean.mobile);
		}
		// sum and Price are turned into strings by concatenating with "" before formatting, so a
		// numeric 12.5 becomes "12.5".
		String sum = ContentFormatter.format(bean.sum+"");
		String price = ContentFormatter.format(bean.Price+"");
		String params = "ryhclienttoken=" + token + "&ryhlcientmacid=" + macId
				+ "&productid=" + bean.PCODE
				+ "&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+ "&invoicetype=" + invoiceType + "&company=" + company
				+ "&invoicetitle=" + invoiceTitle + "&address=" + address
				+ "&mobile=" + mobile + "&code=" + code + "&name=" + name
				+ "&sumprice=" + sum + "&price=" + price;
		
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseAlipayOrder(str, listener);
			}
		});
	}
	
	/**
	 * Builds the parameters exactly as createAlipayOrder does but posts to the UnionPay endpoint
	 * and reads the reply with parseUnionPayOrder. Both methods must change together to keep the
	 * two payment paths in step.
	 */
	public void createUnionPayOrder(String token, String macId, ProductBean bean, final ResultListener listener) {
		String url = "https://account.example/pay/UnionPay/GetUnionPayData.aspx";
		String invoiceType = "";
		String company = "";
		String invoiceTitle = "";
		String address = "";
		String code = "";
		String name = "";
		String mobile = "";
		if (bean.needInvoice) {
			if (bean.personal) {
				invoiceType = "个人";
			} else {
				invoiceType = ContentFormatter.format("单位");
				company = ContentFormatter.format(bean.company);
			}
			invoiceTitle = ContentFormatter.format(bean.invoiceTitle);
		}
		if (bean.needLogistics) {
			address = ContentFormatter.format(bean.province+bean.city+bean.address);
			code = ContentFormatter.format(bean.code);
			name = ContentFormatter.format(bean.name);
			mobile = ContentFormatter.format(bean.mobile);
		}
		String sum = ContentFormatter.format(bean.sum+"");
		String price = ContentFormatter.format(bean.Price+"");
		String params = "ryhclienttoken=" + token + "&ryhlcientmacid=" + macId
				+ "&productid=" + bean.PCODE
				+ "&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+ "&invoicetype=" + invoiceType + "&company=" + company
				+ "&invoicetitle=" + invoiceTitle + "&address=" + address
				+ "&mobile=" + mobile + "&code=" + code + "&name=" + name
				+ "&sumprice=" + sum + "&price=" + price;
		
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseUnionPayOrder(str, listener);
			}
		});
	}
	
	/**
	 * Binds a trading account to the signed-in user over HTTPS. All identifiers are sent
	 * unencoded, along with a device id from a new DeviceIdHelper.
	 */
	public void bindTrade(String orgId, String custId, String custName,
			String fundId, String userToken, final ResultListener listener) {
		DeviceIdHelper deviceHelper = new DeviceIdHelper(QLRYHAndroidApp.instance.getApplicationContext());
		String url = "https://account.example/ryhsso/tradebind.aspx";
		String params = "orgid=" + orgId + "&custid=" + custId + "&custname="
				+ custName + "&fundid=" + fundId + "&usertoken=" + userToken
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId();
		
		
		
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				// parseBindToken receives the reply to this binding request.
				responseParser.parseBindToken(str, listener);
			}
		});
	}
	
	/**
	 * Requests the user's financial product list. It uses the shared deviceHelper field for the
	 * device id.
	 */
	public void fetchFinancialList(String uid, final ResultListener listener) {
		String url = "http://info.example/product/interface/financallist.aspx";
		String params = "uid=" + uid
				+"&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId();
				
		httpRequester.request(url, params, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				responseParser.parseFpProducts(str, listener);
			}
		});
	}
	
	/**
	 * Checks the token against the whitelist. The URL is built in two steps, with version and
	 * device id added by +=, and it is sent through the URL-only overload.
	 */
	public void checkWhitelist(String token, final ResultListener listener){
		String url = "https://account.example/ryhsso/whitelist.aspx?ryhclienttoken=" + token;
		url += "&version="+CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext())
				+"&ryhclientmacid="+deviceHelper.getDeviceId();
		
		httpRequester.request(url, new ResponseCallback() {
			
			@Override
			public void onString(String str) {
				if (str == null || str.equals("")) {
					listener.resultListener((byte) 1, null);
					return;
				} else if (str.equals("TIMEOUT")) {
					listener.resultListener((byte) 112, null);
					return;
				}
				// parseSimpleStatus reports a bare status for the check to the listener.
				responseParser.parseSimpleStatus(str, listener);
			}
		});
	}

}
