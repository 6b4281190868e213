/*
 * Assembles the CRLF-separated key=value text of trade requests. Each builder starts with an
 * optional caller prefix, adds its Action and fields, and hands the text to buildRequest or
 * buildRequestWithFlags. That shared tail appends client and session lines read from static state
 * in AppState or HqHelper, and isKnownActionCode on the request's action code decides which of the
 * two it reads. Every request built through that tail advances the static reqNo counter unless
 * flag 0x8 is set, so numbering follows the order in which requests are built. setTokenA and
 * setTokenB write the tokens those headers read later, and the two paging builders can also send
 * their result over AppConfig.tradeConnection.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

class TradeRequestBuilder {
	public static int spareCounter;
	/**
	 * Starts at -1 so the first nextReqNo call emits Reqno=0. Being static, one counter is shared
	 * by every request built in the process. Builds that pass flag bit 0x8 skip the line and leave
	 * the counter unchanged.
	 */
	public static int reqNo = -1;
	/**
	 * Sent as the op_type value only when the flags given to buildRequestWithFlags have neither
	 * bit 0x2 nor 0x10 set. Every builder in this class passes 16, 0x16, 18, 20 or 7, and each of
	 * these has one of those bits, so their requests carry op_type=2 instead.
	 */
	public static String opType = "";
	
	//获取请求序号
	public static String nextReqNo() {
		// Pre-increment, so the returned line carries the new value; after two calls from the
		// initial -1, reqNo is 1 and the line reads "Reqno=1\r\n".
		++reqNo;
		return String.format("Reqno=%d\r\n", reqNo);
	}
	
	//构建IphoneKey行
	public static String buildIphoneKey(int iphoneKey) {
		// Produces one line such as "IphoneKey=5\r\n". buildRequestWithFlags and
		// buildDeviceRequest use it to echo the caller's key.
		return String.format("%s=%d\r\n", "IphoneKey", iphoneKey);
	}
	
	//获取from
	public static String buildFromLine() {
		// The from value is read from AppVersion.appFrom each time the line is built, not cached
		// here.
		return String.format("from=%s\r\n", AppVersion.appFrom);
	}
	
	//构建 | YybCode + account + accounttype + password + CellIndex |行 (版本A)
	public static String buildAccountLineA() {
		// Account block for the A branch. account, accounttype, password and CellIndex come from
		// HqHelper.loginInfo, while YybCode is the fixed number 16384. The hsstring line still
		// takes the mobile from AppState.clientInfo, exactly as version B does.
		StringBuffer AccountInfo = new StringBuffer();
		//请求字段 hsstring：mobile +"&"+SUBSCRIBERID
		AccountInfo.append("YybCode=").append(16384).append("\r\n")
				   .append("account=").append(HqHelper.loginInfo.account).append("\r\n")
				   .append("accounttype=").append(HqHelper.loginInfo.accountType).append("\r\n")
				   .append("password=").append(HqHelper.loginInfo.password).append("\r\n")
				   .append("CellIndex=").append(HqHelper.loginInfo.cellIndex).append("\r\n");
		
		// The hsstring value has the form "ip=" + mobile + "&" + AppConfig.subscriberId on a
		// single line.
		AccountInfo.append("hsstring=ip=").append(AppState.clientInfo.mobile).append("&").append(AppConfig.subscriberId).append("\r\n");
		return AccountInfo.toString();
	}
	//构建 | YybCode + account + accounttype + password + CellIndex |行 (版本B)
	public static String buildAccountLineB() {
		// Same layout as buildAccountLineA, but the four login fields come from
		// AppState.loginInfo. buildRequestWithFlags picks this block whenever the action is not in
		// isKnownActionCode, including when no action line is found at all.
		StringBuffer AccountInfo = new StringBuffer();
		//请求字段 hsstring：mobile +"&"+SUBSCRIBERID
		AccountInfo.append("YybCode=").append(16384).append("\r\n")
				   .append("account=").append(AppState.loginInfo.account).append("\r\n")
				   .append("accounttype=").append(AppState.loginInfo.accountType).append("\r\n")
				   .append("password=").append(AppState.loginInfo.password).append("\r\n")
				   .append("CellIndex=").append(AppState.loginInfo.cellIndex).append("\r\n");
		
		AccountInfo.append("hsstring=ip=").append(AppState.clientInfo.mobile).append("&").append(AppConfig.subscriberId).append("\r\n");
		return AccountInfo.toString();
	}
	
	/**
	 * Default path for most builders. With flags 16 the header keeps mobilecode, CheckKEY, Token
	 * and a fresh Reqno, and because 16 & 0x12 is nonzero the op_type line is fixed at 2.
	 */
	public static String buildRequest(int iphoneKey, String queryItems) {
		return buildRequestWithFlags(iphoneKey, 16L, queryItems);
	}
	

	/**
	 * Appends the common header and tail after the caller's lines; each flag bit suppresses one
	 * part. 0x1 drops mobilecode, 0x2 drops CheckKEY, 0x4 drops Token, 0x8 drops Reqno without
	 * advancing the counter, and either 0x2 or 0x10 forces op_type=2. MobileType, ZLib, IphoneKey,
	 * from and the account block are always written. Example with flags 20 (login): 20&1=0,
	 * 20&2=0, 20&0x12=16, 20&4=4, 20&8=0, giving mobilecode, CheckKEY, op_type=2, no Token, and a
	 * Reqno.
	 */
	public static String buildRequestWithFlags(int iphoneKey, long flags,
			String queryItems) {
		String action = "";
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		boolean isA = false;
		if(queryItems != null && queryItems.length() > 0){
			// Only the first line whose key equals "action" in any case sets the action. An action
			// line in the caller's prefix therefore wins over the one a builder appends after it.
			// Lines with no '=' or with '=' in first position are skipped, and with no match the
			// action stays "" and selects the B source.
			String[] keyValuesStr = AppConfig.split(queryItems, "\r\n");
			for(int i = 0; i < keyValuesStr.length; i++){
				String keyValue = keyValuesStr[i];
				int indexChar = keyValuesStr[i].indexOf("=");
				if(indexChar > 0 && indexChar < keyValue.length() ){
					String key = keyValue.substring(0, indexChar);
					if(key.toLowerCase().equals("action")){
						action = keyValue.substring(indexChar + 1);
						break;
					}
				}
			}
		}
		
		// isA selects the source for every per-client field below: HqHelper.clientInfo and
		// buildAccountLineA when true, AppState.clientInfo and buildAccountLineB otherwise. For
		// example, "Action=406" takes the A path and "Action=110" the B path.
		if(isKnownActionCode(action))
			isA = true;
		if((flags & 1L) == 0)
		{
			req.append("mobilecode=");
			if(isA)
			{
				req.append(HqHelper.clientInfo.mobile);
			}
			else
			{
				req.append(AppState.clientInfo.mobile);
			}
			
			req.append("\r\n");
		}
		if((flags & 2L) == 0)
		{
			req.append("CheckKEY=");
			if(isA)
			{
				req.append(HqHelper.clientInfo.password);
			}
			else
			{
				req.append(AppState.clientInfo.password);
			}
			
			req.append("\r\n");
		}
		// The mask 0x12 tests bits 0x2 and 0x10 together. Flags 7 gives 7 & 0x12 = 2, so even the
		// mobile-code request gets op_type=2.
		if( (flags & 0x12L) == 0)
		{
			req.append("op_type=" + opType + "\r\n");
		} else {
			req.append("op_type=" + 2 + "\r\n");
		}
		req.append("MobileType=");
		if(isA)
		{
			req.append(HqHelper.clientInfo.type);
		}
		else
		{
			req.append(AppState.clientInfo.type);
		}
		
		req.append("\r\n");
	    // No flag bit removes the ZLib=2 line; it appears in every request built here.
	    req.append("ZLib=2\r\n");
		if((flags & 4) == 0){
			req.append("Token=");
			if(isA)
			{
				req.append(HqHelper.clientInfo.token);
			}
			else
			{
				req.append(AppState.clientInfo.token);
			}
			
			req.append("\r\n");
		}
		
		// IphoneKey, then Reqno, then from follow the per-client fields, and the account block is
		// always the last part of the text.
		req.append(buildIphoneKey(iphoneKey));
		
		//获取请求序号
		if((flags & 8L) == 0){
			req.append(nextReqNo());
		}
		
		//获取from
		req.append(buildFromLine());
		
		if(isA)
		{
			//构建 YybCode + account + accounttype + password + CellIndex 
			req.append(buildAccountLineA());
			
		}
		else
		{
			//构建 YybCode + account + accounttype + password + CellIndex 
			req.append(buildAccountLineB());
		}
	
		return new String(req);
	}
	
	
	
	/**
	 * Lighter header than buildRequestWithFlags. It always reads AppState and writes no op_type,
	 * ZLib, Token, Reqno or account block, so it neither reads nor advances reqNo. DeviceType is
	 * fixed at 0, and from precedes IphoneKey.
	 */
	public static String buildDeviceRequest(int iphoneKey, String queryItems) {
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		req.append("DeviceType=0\r\n");
		req.append("mobilecode=").append(AppState.clientInfo.mobile).append("\r\n");
		req.append("CheckKEY=").append(AppState.clientInfo.password).append("\r\n");
		req.append("MobileType=").append(AppState.clientInfo.type)
			   .append("\r\n");
		
		req.append(buildFromLine())
		   .append(buildIphoneKey(iphoneKey));

		return new String(req);
	}
	
	/**
	 * Flags 0x16 is 0x10|0x4|0x2: it keeps mobilecode and Reqno, drops CheckKEY and Token, and
	 * forces op_type=2. Action 223 is not in isKnownActionCode, so AppState supplies the client
	 * fields.
	 */
	public static String buildVersionRequest(int iphoneKey) {
		String deviceRequest = new String();
		deviceRequest += "Action=223\r\n";
		deviceRequest += "Version=";
		deviceRequest += AppState.clientInfo.version;
		deviceRequest += "\r\n";
		long flags = 0x16L;
		return buildRequestWithFlags(iphoneKey, flags, deviceRequest);
	}
	

	/**
	 * Buy-side query using Action 150 with Direction=B. The Price line appears only while the
	 * static TztJyActivityBuySell.priceMode is true, so one request object can yield different
	 * text depending on that shared setting.
	 */
	public static String buildStockQueryBuy(StockQueryRequest r, String queryItems) {
		if (r == null) {
			return "";
		}

		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=150\r\n").append("Direction=B\r\n")
			.append("StockCode=").append(r.stockCode).append("\r\n")
			.append(String.format("StartPos=%d\r\n", r.startPos))
			.append(String.format("MaxCount=%d\r\n", r.maxCount))
			.append(String.format("NeedCheck=%d\r\n", r.needCheck));
		
		if(TztJyActivityBuySell.priceMode){
			req.append("Price=").append(r.price).append("\r\n");
		}
		
		// CommBatchEntrustInfo is appended only when commBatch is exactly "1", and then always
		// carries "1". commBatch is dereferenced here, so it has to be non-null.
		if(r.commBatch.equals("1")){
			req.append("CommBatchEntrustInfo=").append(r.commBatch).append("\r\n");
		}
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}

	/**
	 * Sell-side counterpart using Action 151 with Direction=S. It follows the same priceMode rule
	 * but has no CommBatchEntrustInfo branch.
	 */
	public static String buildStockQuerySell(StockQueryRequest r, String queryItems) {
		if(r == null){
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=151\r\n").append("Direction=S\r\n")
		.append("StockCode=").append(r.stockCode).append("\r\n")
		.append(String.format("StartPos=%d\r\n", r.startPos))
		.append(String.format("MaxCount=%d\r\n", r.maxCount))
		.append(String.format("NeedCheck=%d\r\n", r.needCheck));
		
		if(TztJyActivityBuySell.priceMode){
			req.append("Price=").append(r.price).append("\r\n");
		}
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}

	/**
	 * Entrust with Action 110 and Direction=B; buildStockEntrustB sends the same action with
	 * Direction=S and otherwise identical lines. Action 110 is outside the A list, so both read
	 * AppState.
	 */
	public static String buildStockEntrustA(OrderRequest r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=110\r\n").append("Direction=B\r\n")
			.append("StockCode=").append(r.stockCode).append("\r\n")
			.append("WTAccountType=").append(r.wtAccountType).append("\r\n")
			.append("WTAccount=").append(r.wtAccount).append("\r\n")
			.append("Price=").append(r.price).append("\r\n")
			.append("Volume=").append(r.volume).append("\r\n")
			.append(String.format("NeedCheck=%d\r\n",r.needCheck));
		
		if(r.commBatch.equals("1")){
			req.append("CommBatchEntrustInfo=").append(r.commBatch).append("\r\n");
		}
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}


	/**
	 * Action 178 with upper-case keys. Unlike the entrusts above, both direction and price type
	 * come from the request rather than being fixed.
	 */
	public static String buildOppositeEntrust(OppositeEntrust r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=178\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("STOCKACCOUNT=").append(r.stockAccount).append("\r\n")
			.append("STOCKCODE=").append(r.stockCode).append("\r\n")
			.append("VOLUME=").append(r.volume).append("\r\n")
			.append("PRICE=").append(r.price).append("\r\n")
			.append("PRICETYPE=").append(r.priceType).append("\r\n")
			.append("DIRECTION=").append(r.direction).append("\r\n");
		
		// Only a price type of "c" or "C" adds the OPPOSEATNO and CONFERNO lines; any other value
		// sends neither. priceType is dereferenced, so it must be non-null.
		if(r.priceType.equals("c") || r.priceType.equals("C")){
			req.append("OPPOSEATNO=").append(r.opposeAtNo).append("\r\n");
			req.append("CONFERNO=").append(r.confirmNo).append("\r\n");
		}
	
		req.append(String.format("NeedCheck=%d\r\n",r.needCheck));
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	public static String buildStockEntrustB(OrderRequest r, String queryItems) {
		if(r == null){
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=110\r\n").append("Direction=S\r\n")
			.append("StockCode=").append(r.stockCode).append("\r\n")
			.append("WTAccountType=").append(r.wtAccountType).append("\r\n")
			.append("WTAccount=").append(r.wtAccount).append("\r\n")
			.append("Price=").append(r.price).append("\r\n")
			.append("Volume=").append(r.volume).append("\r\n")
			.append(String.format("NeedCheck=%d\r\n",r.needCheck));
		
		if(r.commBatch.equals("1")){
			req.append("CommBatchEntrustInfo=").append(r.commBatch).append("\r\n");
		}

		return new String(buildRequest(r.iphoneKey, new String(req)));
	}

	/**
	 * Smallest request here: only Action=200 plus the default header and tail from buildRequest.
	 */
	public static String buildAction200(int iphoneKey){
		return new String(buildRequest(iphoneKey, "Action=200\r\n"));
	}

	public static String buildPresetList(int iphoneKey,String queryItems){
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=514\r\n");
		return new String(buildRequest(iphoneKey, new String(req)));
	}
	
	/**
	 * Action 201 sends r.text as YybCode, and r.code becomes the IphoneKey value.
	 */
	public static String buildPagedQuery(QueryRequest r,String queryItems){
		if (r == null) {
			return "";
		}
	
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=201\r\n")
			.append(String.format("YybCode=%s\r\n", r.text));
		return new String(buildRequest(r.code, new String(req)));
	}
	
	/**
	 * Action 209 maps r.name to account, r.code to accounttype and r.memo to YybCode, with r.id as
	 * the key.
	 */
	public static String buildAccountQuery(AccountYybQuery r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=209\r\n")
			.append(String.format("account=%s\r\n", r.name))
			.append(String.format("accounttype=%s\r\n", r.code))
			.append(String.format("YybCode=%s\r\n", r.memo));
		return new String(buildRequest(r.id, new String(req)));
	}
	
	/**
	 * Action 208 sends credentials taken from the request. The B tail still appends its own
	 * account lines from AppState.loginInfo, because 208 is not in the A list.
	 */
	public static String buildAccountPasswordCheck(AccountPasswordCheck r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=208\r\n")
			.append(String.format("account=%s\r\n", r.account))
			.append(String.format("accounttype=%s\r\n", r.accountType))
			.append(String.format("YybCode=%s\r\n", r.yybCode))
			.append(String.format("password=%s\r\n", r.password))
			.append(String.format("ComPassword=%s\r\n", r.comPassword));
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}


	/**
	 * Action 196 transfer with MONEYTYPE fixed at "0" rather than read from the request.
	 */
	public static String buildBankIn(BankTransferIn r,String queryItems){
		if(r == null){
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=196\r\n")
			.append("OUTFUNDACCOUNT=").append(r.outFundAccount).append("\r\n")
			.append("INFUNDACCOUNT=").append(r.inFundAccount).append("\r\n")
			.append("MONEYTYPE=").append("0").append("\r\n")
			.append("BANKVOLUME=").append(r.bankVolume).append("\r\n")
			.append("CASHCHECK=").append(r.cashCheck).append("\r\n");
			
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * countNetwork picks the action. 0 writes Action=100, which reads AppState. 1 writes
	 * Action=104, which is in isKnownActionCode, so header and account block come from HqHelper.
	 * Any other value writes no Action line, leaving the choice to the caller's prefix or to the B
	 * default. Flags 20 drop Token but keep CheckKEY and a Reqno, and r.handle becomes the key.
	 */
	public static String buildLogin(LoginRequest r,String queryItems,int countNetwork){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		if (countNetwork == 0) {
			req.append("Action=100\r\n");
		} else if (countNetwork == 1) {
			req.append("Action=104\r\n");
		}
		
		req.append("account=").append(r.account).append("\r\n")
			.append("accounttype=").append(r.accountType).append("\r\n")
			.append("YybCode=").append(r.yybCode).append("\r\n")
			.append("MaxCount=10\r\n")
			.append("password=").append(r.password).append("\r\n")
			.append("ComPassword=").append(r.comPassword).append("\r\n")
			.append("Direction=").append(r.direction).append("\r\n")
			.append("mobilekind=android\r\n")
			.append("imei=").append(AppConfig.deviceId).append("\r\n")
			.append("phonekind=").append(AppConfig.deviceModel).append("\r\n")
			.append("phonever=").append(AppConfig.osVersion).append("\r\n")
			.append("ipadd=").append(AppConfig.ipAddress).append("\r\n")
			.append("phonemac=").append(AppConfig.macAddress).append("\r\n");
		
		return new String(buildRequestWithFlags(r.handle, 20L, new String(req)));
	}
		
	
	/**
	 * Action 432 is in the A list. r.code is sent as Password, r.name as NewPassword and
	 * r.quantity as PasswordType, with r.type as the key.
	 */
	public static String buildPasswordUpdate(OrderParams r, String queryItems) {
		if(r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0) {
			req.append(queryItems);
		}
		
		req.append("Action=432\r\n")
			.append("Password=").append(r.code).append("\r\n")
			.append("NewPassword=").append(r.name).append("\r\n")
			.append("PasswordType=").append(r.quantity).append("\r\n");
		
		return new String(buildRequest(r.type, new String(req)));
	}

	/**
	 * Credit buy with Action 428 adds creditfund=1; the credit sell with Action 429 below omits
	 * that line. Both actions are in the A list, so HqHelper state fills the header.
	 */
	public static String buildCreditBuy(StockQueryRequest r, String queryItems){
		if(r == null){
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=428\r\n")
			.append("CREDITTYPE=").append(r.creditType).append("\r\n")
			.append("Direction=B\r\n")
			.append("creditfund=1\r\n")
			.append("STOCKCODE=").append(r.stockCode).append("\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("WTACCOUNT=").append(r.wtAccount).append("\r\n")
			.append("PRICE=").append(r.price).append("\r\n")
			.append("pricetype=").append(r.priceType).append("\r\n")
			.append(String.format("StartPos=%d\r\n", r.startPos))
			.append(String.format("MaxCount=%d\r\n", r.maxCount))
			.append(String.format("NeedCheck=%d\r\n", r.needCheck));
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}

	public static String buildCreditSell(StockQueryRequest r, String queryItems){
		if(r == null){
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=429\r\n")
			.append("CREDITTYPE=").append(r.creditType).append("\r\n")
			.append("Direction=S\r\n")
			.append("STOCKCODE=").append(r.stockCode).append("\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("WTACCOUNT=").append(r.wtAccount).append("\r\n")
			.append("PRICE=").append(r.price).append("\r\n")
			.append("pricetype=").append(r.priceType).append("\r\n")
			.append(String.format("StartPos=%d\r\n", r.startPos))
			.append(String.format("MaxCount=%d\r\n", r.maxCount))
			.append(String.format("NeedCheck=%d\r\n", r.needCheck));
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * Action 440 is in the A list, so this entrust reads HqHelper state rather than AppState.
	 */
	public static String buildCreditEntrust(CreditEntrust r, String queryItems){
		if(r == null){
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=440\r\n")
			.append("STOCKCODE=").append(r.stockCode).append("\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("WTACCOUNT=").append(r.wtAccount).append("\r\n")
			.append("PRICE=").append(r.price).append("\r\n")
			.append("Volume=").append(r.volume).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}

	/**
	 * Action 401 sends r.code as ContactID and uses r.kind as the key; the action is in the A
	 * list.
	 */
	public static String buildContactQuery(RequestParams r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=401\r\n")
			.append("account=").append(r.account).append("\r\n")
			.append("ContactID=").append(r.code).append("\r\n");
		return new String(buildRequest(r.kind, new String(req)));
	}
	
	/**
	 * Action 422 is in the A list and is also one of the codes isUnhandledAction reports as
	 * handled.
	 */
	public static String buildCreditOrderQuery(CreditOrderRequest r, String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=422\r\n")
			.append("account=").append(r.account).append("\r\n")
			.append("StockCode=").append(r.stockCode).append("\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("WTACCOUNT=").append(r.wtAccount).append("\r\n")
			.append("Volume=").append(r.volume).append("\r\n")
			.append("PRICETYPE=").append(r.priceType).append("\r\n");
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * Action 400 order; unlike the stock entrusts, direction comes from the request instead of
	 * being fixed.
	 */
	public static String buildCreditOrder(CreditOrderRequest r, String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=400\r\n")
			.append("account=").append(r.account).append("\r\n")
			.append("StockCode=").append(r.stockCode).append("\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("WTACCOUNT=").append(r.wtAccount).append("\r\n")
			.append("Direction=").append(r.direction).append("\r\n")
			.append("Price=").append(r.price).append("\r\n")
			.append("CREDITTYPE=").append(r.creditType).append("\r\n")
			.append("Volume=").append(r.volume).append("\r\n")
			.append("PRICETYPE=").append(r.priceType).append("\r\n");
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * Action 430 adds the PFUNDACCOUNT, PWTACCOUNT and Lead lines, and direction comes from the
	 * request.
	 */
	public static String buildStockEntrustC(CreditOrderRequest r, String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=430\r\n")
			.append("WTACCOUNTTYPE=").append(r.wtAccountType).append("\r\n")
			.append("WTACCOUNT=").append(r.wtAccount).append("\r\n")
			.append("PFUNDACCOUNT=").append(r.pFundAccount).append("\r\n")
			.append("PWTACCOUNT=").append(r.pWtAccount).append("\r\n")
			.append("Direction=").append(r.direction).append("\r\n")
			.append("STOCKCODE=").append(r.stockCode).append("\r\n")
			.append("Volume=").append(r.volume).append("\r\n")
			.append("Lead=").append(r.lead).append("\r\n");
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	//批量撤单
	public static String buildBatchWithdraw(RequestItem[] r, int len, String queryItems) {
		// Writes one CommBatchEntrustInfo line with each of the first len items as ",code,name;".
		// For len 2 with items ("1","A") and ("2","B") the line is
		// "CommBatchEntrustInfo=,1,A;,2,B;", and MaxCount echoes len. The key comes from
		// r[0].hash, so r needs at least one element and len must not exceed r.length.
		if (r == null) 
			return "";
		
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0) {
			req.append(queryItems);
		}
		
		req.append("Action=BATCHWITHDRAW\r\n")
			.append("StartPos=0\r\n")
			.append(String.format("MaxCount=%d\r\n", len))
			.append("CommBatchEntrustInfo=");
		for (int i = 0; i < len; i++) {
			req.append(String.format(",%s,%s;", r[i].code, r[i].name));
		}
		req.append("\r\n");
		return new String(buildRequest(r[0].hash, new String(req)));
	}
	
	public static String buildPasswordChange(RequestItemEx r, String queryItems) {
		if(r == null)
			return "";
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0)
			req.append(queryItems);
		
		// r.amount bits are tested in order. 0x4 wins first and gives Action 186 with only a
		// password line. Otherwise, all eight bits of 0xFF00 set gives Action 205 with r.code as
		// both CheckKEY and ComPassword. Anything else takes the general branch.
		if((r.amount & 0x4) == 0x4) {
			req.append("Action=186\r\n");
			req.append(String.format("password=%s\r\n", r.code));
		} else if ((r.amount & 0xFF00) == 0xFF00) {
			req.append("Action=205\r\n");
			req.append(String.format("CheckKEY=%s\r\n", r.code));
			req.append(String.format("ComPassword=%s\r\n", r.code));
		} else {
			// In the general branch 0x100 gives 112, otherwise 0x200 gives 173, and with neither
			// bit no Action line is written. For example, amount 0x101 sends Action=112 with
			// PASSWORDTYPE=1, and 0x300 also sends 112 because 0x100 is tested first.
			if ((r.amount & 0x100) == 0x100)
				req.append("Action=112\r\n");
			else if ((r.amount & 0x200) == 0x200)
				req.append("Action=173\r\n");
			else if ((r.amount & 0x04) == 0x4)
				req.append("Action=112\r\n");
			
			// CheckKEY here is the stored AppState client password, while the old password line
			// uses r.code.
			req.append(String.format("CheckKEY=%s\r\n", AppState.clientInfo.password));
			if ((r.amount & 0x1) == 0x1)
				req.append("PASSWORDTYPE=1\r\n");
			else
				req.append("PASSWORDTYPE=2\r\n");
			
			req.append(String.format("password=%s\r\n", r.code));
		}
		
		// NewPassword=r.name is written in every branch.
		req.append(String.format("NewPassword=%s\r\n", r.name));

		// Flags 18 (0x10|0x2) drop the header's CheckKEY, so any CheckKEY line comes only from the
		// branches above. Token and Reqno are kept.
		return buildRequestWithFlags(r.hash, 18L, new String(req));
	}
	
	/**
	 * 构建 Action=224 请求
	 * 
	 * @param item
	 *            item.text 作为 mobilecode 发送
	 * @param queryItems
	 *            前置请求字段
	 * @return
	 */
	public static String buildMobileCodeRequest(ItemTag item, String queryItems) {
		// Flags 7 drop the header's mobilecode, CheckKEY and Token lines, so item.text is the only
		// mobilecode sent, and item.kind becomes the key.
		if(item == null) 
			return "";
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0)
			req.append(queryItems);
		req.append("Action=224\r\n").append(String.format("mobilecode=%s\r\n", item.text));
		return buildRequestWithFlags(item.kind, 7, new String(req));
	}

	/**
	 * A nonzero type clears the token first; a non-null token then replaces it. So (null,1) leaves
	 * "", (null,0) leaves the token unchanged, and ("x",any) stores "x". setTokenA does the same
	 * on HqHelper.clientInfo, and buildRequestWithFlags reads whichever one matches isA.
	 */
	public static void setTokenB(String token, int type) {
		if (type != 0) {
			AppState.clientInfo.token = "";
		}

		if (token != null) {
			AppState.clientInfo.token = String.format("%s", token);
		}
	}
	
	public static void setTokenA(String token, int type){
		if(type != 0) {
			HqHelper.clientInfo.token = "" ;
		}
		
		if(token != null) {
		    HqHelper.clientInfo.token = String.format("%s", token);
		}
	}

	
	/**
	 * True for exactly three codes. The int argument is widened to long for each comparison, so
	 * the values compare numerically.
	 */
	public static boolean isRetryErrorCode(int code) {
		return code == -204007L || code == -204009L || code == -207001L;
	}

	/**
	 * Action 144; redeem below uses 139, and the price request uses 140, sending r.money as its
	 * Price line.
	 */
	public static String buildFundTransfer(FundTransfer r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=144\r\n")
			.append("FUNDCODE=").append(r.fundCode).append("\r\n")
			.append("JJDJGSDM=").append(r.jjdjgsdm).append("\r\n")
			.append("MONEY=").append(r.money).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	public static String buildFundRedeem(FundTransfer r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=139\r\n")
			.append("FUNDCODE=").append(r.fundCode).append("\r\n")
			.append("JJDJGSDM=").append(r.jjdjgsdm).append("\r\n")
			.append("MONEY=").append(r.money).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	public static String buildFundPrice(FundTransfer r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=140\r\n")
			.append("FUNDCODE=").append(r.fundCode).append("\r\n")
			.append("JJDJGSDM=").append(r.jjdjgsdm).append("\r\n")
			.append("Price=").append(r.money).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * Fund buy with Action 146 includes PRICE; sell (147) and cancel (148) send the same fields
	 * without PRICE.
	 */
	public static String buildFundBuy(FundOrder r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=146\r\n")
			.append("FUNDCODE=").append(r.fundCode).append("\r\n")
			.append("WTAccountType=").append(r.wtAccountType).append("\r\n")
			.append("WTAccount=").append(r.wtAccount).append("\r\n")
			.append("PRICE=").append(r.price).append("\r\n")
			.append("VOLUME=").append(r.volume).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	public static String buildFundSell(FundOrder r,String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=147\r\n")
			.append("FUNDCODE=").append(r.fundCode).append("\r\n")
			.append("WTAccountType=").append(r.wtAccountType).append("\r\n")
			.append("WTAccount=").append(r.wtAccount).append("\r\n")
			.append("VOLUME=").append(r.volume).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	public static String buildFundCancel(FundOrder r, String queryItems) {
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0) {
			req.append(queryItems);
		}
		
		req.append("Action=148\r\n")
			.append("FUNDCODE=").append(r.fundCode).append("\r\n")
			.append("WTAccountType=").append(r.wtAccountType).append("\r\n")
			.append("WTAccount=").append(r.wtAccount).append("\r\n")
			.append("VOLUME=").append(r.volume).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * Action 141 sends the contact, fund account, entrust date and JJDJGSDM taken from the
	 * request.
	 */
	public static String buildFundContactQuery(FundContactQuery r, String queryItems){
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=141\r\n")
			.append("ContactID=").append(r.contactId).append("\r\n")
			.append("FundAccount=").append(r.fundAccount).append("\r\n")
			.append("ENTRUSTDATE=").append(r.entrustDate).append("\r\n")
			.append("JJDJGSDM=").append(r.jjdjgsdm).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));
	}
	
	/**
	 * Action 153 writes r.kind through an int cast as ACTION_IN, with r.index as the key.
	 */
	public static String buildFundAction(FundActionRequest r, String queryItems) {
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=153\r\n")
			.append("JJDJGSDM=").append(r.code).append("\r\n")
			.append("ACTION_IN=").append((int) r.kind).append("\r\n")
			.append("JJTADM=").append(r.name).append("\r\n");
		
		return new String(buildRequest(r.index, new String(req)));
	}
	
	public static String buildFundQuery(FundQuery r, String queryItems) {
		if(r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=145\r\n")
			.append("FUNDCODE=").append(r.code).append("\r\n")
			.append("JJDJGSDM=").append(r.name).append("\r\n");

		return new String(buildRequest(r.index, new String(req)));
	}
	
	/**
	 * Always asks for the first page of up to 200 rows. Here the prefix comes first and the key
	 * second in the parameter list.
	 */
	public static String buildFundHoldingList(String queryItems, int iphoneKey) {
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=132\r\nStartPos=0\r\nMaxCount=200\r\n");
		return new String(buildRequest(iphoneKey, new String(req)));	
	}
	
	public static String buildFundHistoryQuery(String queryItems, int iphoneKey) {
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=137\r\n").append("StartPos=0\r\nMaxCount=200\r\n");
		return new String(buildRequest(iphoneKey, new String(req)));
	}
	
	/**
	 * Action 150 without a Direction line, unlike buildStockQueryBuy, and with fixed StartPos 0
	 * and MaxCount 200. buildStockHoldingAlt is the same with Action 151.
	 */
	public static String buildStockHolding(FundQuery r, String queryItems) {
		if(r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=150\r\n")
			.append("StockCode=").append(r.code).append("\r\n")
			.append("StartPos=0\r\n")
			.append("MaxCount=200\r\n");
		
		return new String(buildRequest(r.index, new String(req)));
	}
	
	public static String buildStockHoldingAlt(FundQuery r, String queryItems) {
		if(r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=151\r\n")
			.append("StockCode=").append(r.code).append("\r\n")
			.append("StartPos=0\r\n")
			.append("MaxCount=200\r\n");
		
		return new String(buildRequest(r.index, new String(req)));
	}
	
	/**
	 * Action 142 sends r.flag through an int cast as FHTYPE.
	 */
	public static String buildFundDividend(FundDividendRequest r, String queryItems) {
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		req.append("Action=142\r\n")
			.append("JJDJGSDM=").append(r.name).append("\r\n")
			.append("FUNDCODE=").append(r.code).append("\r\n")
			.append("FHTYPE=").append((int) r.flag).append("\r\n");
		
		return new String(buildRequest(r.index, new String(req)));
	}
	
	/**
	 * Does not call buildRequest. The result is only the prefix plus Account and password lines,
	 * with no Action, header, Reqno or account block, and reqNo is untouched.
	 */
	public static String buildAccountCredentials(AccountCredentials r, String queryItems) {
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0) {
			req.append(queryItems);
		}
		
		req.append("Account=").append(r.account).append("\r\n").append("password=")
			.append(r.password).append("\r\n");

		return new String(req);
	}
	
	/**
	 * Action 13 with Direction=0 sends account, password and type only. buildAccountUpdateB uses
	 * Direction=1 and adds the contact and address lines.
	 */
	public static String buildAccountUpdateA(AccountUpdateRequest r, String queryItems) {
		if (r == null) {
			return "";
		}
		
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0) {
			req.append(queryItems);
		}
		
		req.append("Action=13\r\n")
			.append("Direction=0\r\n")
			.append("Account=").append(r.account).append("\r\n")
			.append("password=").append(r.password).append("\r\n")
			.append("PASSWORDTYPE=").append(r.passwordType).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));	
	}

	public static String buildAccountUpdateB(AccountUpdateRequest r, String queryItems) {
		if (r == null) {
			return "";
		}
	
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=13\r\n")
			.append("Direction=1\r\n")
			.append("Account=").append(r.account).append("\r\n")
			.append("password=").append(r.password).append("\r\n")
			.append("PASSWORDTYPE=").append(r.passwordType).append("\r\n")
			.append("MobileCode=").append(r.mobileCode).append("\r\n")
			.append("email=").append(r.email).append("\r\n")
			.append("state=").append(r.state).append("\r\n")
			.append("city=").append(r.city).append("\r\n")
			.append("street=").append(r.street).append("\r\n");
		
		return new String(buildRequest(r.iphoneKey, new String(req)));	
	}

	/**
	 * Action 194; as with the fund list builders, the prefix comes before the key in the
	 * parameters.
	 */
	public static String buildActionQuery194(String queryItems, int iphoneKey) {
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=194\r\n");
		return new String(buildRequest(iphoneKey, new String(req)));    	
	}
	
	
	/**
	 * Action 195 maps r.message to OUTFUNDACCOUNT, r.value to CASHCHECK and r.status to the key,
	 * with MONEYTYPE fixed at "0".
	 */
	public static String buildBankOut(ResultInfo r, String queryItems) {
		if (r == null) {
			return "";
		}
	
		StringBuffer req = new StringBuffer();
		if(queryItems != null && queryItems.length() > 0){
			req.append(queryItems);
		}
		
		req.append("Action=195\r\n")
			.append("OUTFUNDACCOUNT=").append(r.message).append("\r\n")
			.append("MONEYTYPE=").append("0").append("\r\n")
			.append("CASHCHECK=").append(r.value).append("\r\n");
		
		return new String(buildRequest(r.status, new String(req)));
	}
	
	/**
	 * r is used without a null check. Action 682 carries login fields from AppState.loginInfo,
	 * with YybCode taken from cellIndex, ComPassword from verifyCode and Direction from
	 * verifyType. The B tail then appends account lines again from the same loginInfo.
	 */
	public static String buildDynamicVerify(
			DynamicPasswordVerify r, String queryItems) {
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0)
			req.append(queryItems);

		req.append("Action=682\r\n")
				.append("dynpwd1=").append(r.dynPwd1).append("\r\n")
				.append("dynpwd2=").append(r.dynPwd2).append("\r\n")
				.append("account=").append(AppState.loginInfo.account)
				.append("\r\n")
				.append("accounttype=").append(AppState.loginInfo.accountType)				
				.append("\r\n")
				.append("YybCode=").append(AppState.loginInfo.cellIndex).append("\r\n")
				.append("password=").append(AppState.loginInfo.password).append("\r\n")
				.append("ComPassword=").append(AppState.loginInfo.verifyCode).append("\r\n")
				.append("Direction=").append(AppState.loginInfo.verifyType).append("\r\n");
		
		return buildRequest(r.iphoneKey, new String(req));
	}
	
	/**
	 * r is used without a null check. Action 683 sends r.label as dynpwd and r.flag as
	 * tokenstatus, uses r.code as the key, and repeats the same login-field mapping as
	 * buildDynamicVerify.
	 */
	public static String buildTokenStatus(OrderParams2 r, String queryItems) {
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0)
			req.append(queryItems);

		req.append("Action=683\r\n")
			.append("dynpwd=").append(r.label).append("\r\n")
			.append("tokenstatus=").append(r.flag).append("\r\n")
			.append("account=").append(AppState.loginInfo.account)
			.append("\r\n")
			.append("accounttype=").append(AppState.loginInfo.accountType)				
			.append("\r\n")
			.append("YybCode=").append(AppState.loginInfo.cellIndex).append("\r\n")
			.append("password=").append(AppState.loginInfo.password).append("\r\n")
			.append("ComPassword=").append(AppState.loginInfo.verifyCode).append("\r\n")
			.append("Direction=").append(AppState.loginInfo.verifyType).append("\r\n");

		return buildRequest(r.code, new String(req));
	}
	
	/**
	 * Action 681 takes every credential from r rather than from stored login state.
	 */
	public static String buildSecurityQuery(SecurityRequest r, String queryItems) {
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0)
			req.append(queryItems);

		req.append("Action=681\r\n")
				.append("YybCode=").append(r.yybCode).append("\r\n")
				.append("account=").append(r.account).append("\r\n")
				.append("accounttype=").append(r.accountType).append("\r\n")
				.append("password=").append(r.password).append("\r\n")
				.append("ComPassword=").append(r.comPassword).append("\r\n")
				.append("Direction=").append(r.direction).append("\r\n");
		
		return buildRequest(r.iphoneKey, new String(req));
	}
	
	/**
	 * Action 515 sends r.name as presetinfo and r.value as remark, with r.index as the key.
	 */
	public static String buildPresetInfo(PresetInfo r,String queryItems){
		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0)
			req.append(queryItems);

		req.append("Action=515\r\n")
				.append("presetinfo=").append(r.name).append("\r\n")
				.append("remark=").append(r.value).append("\r\n");

		return buildRequest(r.index, new String(req));
	}
	
	// 批量联系查询
	public static String buildBatchContactQuery(RequestItem[] items, int count, String queryItems) {
		// Only items[0] supplies CONTACTID and the key, and BATCHFLAG is fixed at 0.
		if (items == null) {
			return "";
		}

		StringBuffer req = new StringBuffer();
		if (queryItems != null && queryItems.length() > 0) {
			req.append(queryItems);
		}

		req.append("Action=198\r\n")
			.append("BATCHFLAG=0").append("\r\n")
			.append("CONTACTID=").append(items[0].name).append("\r\n");

		return buildRequest(items[0].hash, new String(req));
	}
	
	public static String buildVolumeQuery(String queryItems, String br, int iphoneKey) {
		// Here queryItems is the volume value and br is the prefix, so a null volume returns "".
		// Action 421 is in the A list.
		if (queryItems == null) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		if (br != null && br.length() > 0) {
			sb.append(br);
		}
		
		sb.append("Action=421\r\n").append("VOLUME=").append(queryItems).append("\r\n");
		return buildRequest(iphoneKey, new String(sb));
	}
	

	// 根据日期分页查询
	public static String buildPagedQueryByDate(PagedQuery pagedQuery, String br, int send) {
		// Builds a date-bounded page and, when send > 0, also passes it to
		// AppConfig.tradeConnection.sendRequest. The text is returned either way. The action code
		// is taken as a string from pagedQuery.actionCode.
		if (pagedQuery == null)
			return "";

		StringBuffer sb = new StringBuffer();
		if (br != null && br.length() > 0) {
			sb.append(br);
		}
		
		sb.append(String.format("Action=%s\r\n", pagedQuery.actionCode));
		sb.append(String.format("BeginDate=%d\r\nEndDate=%d\r\n", pagedQuery.beginDate, pagedQuery.endDate));
		sb.append(String.format("StartPos=%d\r\nMaxCount=%d\r\n", pagedQuery.startPos, pagedQuery.maxCount));
		sb.append(String.format("Volume=%s\r\n", pagedQuery.volume));
		// Normalizes a null or empty stockCode to "" on the caller's object, so the STOCKCODE
		// lines below never print "null" and the change persists after the call.
		if (pagedQuery.stockCode == null || pagedQuery.stockCode.length() <= 0) {
			pagedQuery.stockCode = "";
		}
		// Only "179" and "199" add extra lines; other codes get just the common date and paging
		// fields. actionCode must be non-null because compareTo is called on it.
		if (pagedQuery.actionCode.compareTo("179") == 0) {
			sb.append("Action_in=").append(pagedQuery.actionIn).append("\r\n")
				.append("WTACCOUNTTYPE=").append(pagedQuery.wtAccountType).append("\r\n")
				.append("STOCKACCOUNT=").append(pagedQuery.stockAccount).append("\r\n")
				.append("STOCKCODE=").append(pagedQuery.stockCode).append("\r\n")
				.append("LOCATEENTRUSTNO=").append(pagedQuery.locateEntrustNo).append("\r\n");
		} else if (pagedQuery.actionCode.compareTo("199") == 0) {
			sb.append("WTACCOUNTTYPE=").append(pagedQuery.wtAccountType).append("\r\n")
				.append("YXMMLB=").append(pagedQuery.yxmmlb).append("\r\n")
				.append("STOCKCODE=").append(pagedQuery.stockCode).append("\r\n");
		}
		
		// The request is fully built, and reqNo advanced, whether or not it is sent.
		String query = buildRequest(pagedQuery.iphoneKey, new String(sb));
		if (send > 0) {
			AppConfig.tradeConnection.sendRequest(query);
		}
		return query;
	}
	
	// 分页查询
	public static String buildPagedQuery(PagedQuery r, String br, int send) {
		// Paging overload without dates: 404 and 413 add Direction, and 403, 408, 448 and 414 add
		// StockCode. stockCode is not normalized here, and String.format renders a null as "null".
		if (r == null) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		if (br != null && br.length() > 0) {
			sb.append(br);
		}
		
		sb.append(String.format("Action=%s\r\n", r.actionCode));
		sb.append(String.format("StartPos=%d\r\nMaxCount=%d\r\n", r.startPos, r.maxCount));
		sb.append(String.format("Volume=%s\r\n", r.volume));
		if (r.actionCode.equals("404") || r.actionCode.equals("413")) {
			sb.append(String.format("Direction=%s\r\n", r.direction));
		} else if (r.actionCode.equals("403") || r.actionCode.equals("408") ||
				r.actionCode.equals("448") || r.actionCode.equals("414")) {
			sb.append(String.format("StockCode=%s\r\n", r.stockCode));
		}

		String query = buildRequest(r.iphoneKey, new String(sb));
		if (send > 0) {
			AppConfig.tradeConnection.sendRequest(query);
		}
		return query;
	}
	
	public static String buildCreditAccountQuery(int iphoneKey, String account) {
		// Action 406 is in the A list, so the header and account block come from HqHelper.
		return buildRequest(iphoneKey,
				new StringBuffer().append("Action=406\r\n").append("account=").append(account).append("\r\n").toString());
	}
	
	// 判断号码前缀是否在列表中且全为数字
	public static boolean isNumericTradeCode(String code) {
		// Needs at least 11 characters and sets no upper bound. Entries in the prefix list are
		// separated by 'x', so a three-character prefix spanning two entries contains 'x' and is
		// rejected by isAllDigits. "13812345678" passes, while "12012345678" fails the lookup.
		if (code == null || code.length() < 11)
			return false;
		String prefixs = "130x131x132x133x134x135x136x137x138x139x150x151x152x153x154x155x156x157x158x159x180x183x184x185x186x187x188x189x145x";
		String prefix = code.substring(0, 3);
		if (prefixs.indexOf(prefix) < 0)
			return false;
		return isAllDigits(code);
	}
	
	// 判断是不是全是数字
	public static boolean isAllDigits(String s) {
		// Accepts only ASCII '0' to '9'; null or empty returns false, and "007" returns true.
		if (s == null || s.length() < 1)
			return false;

		int len = s.length();
		for (int i = 0; i < len; ++i) {
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}
	
	// 判断Action是否使用A版本的账号信息
	public static boolean isKnownActionCode(String action) {
		// Exact string match, so " 400" or "0400" return false, and a null action would be
		// dereferenced. The accepted codes are 104 plus 400–456 except 423, 424, 444 and 450–453.
		return action.equals("400") || action.equals("401")
				|| action.equals("402") || action.equals("403")
				|| action.equals("404") || action.equals("405")
				|| action.equals("406") || action.equals("407")
				|| action.equals("408") || action.equals("409")
				|| action.equals("410") || action.equals("411")
				|| action.equals("412") || action.equals("413")
				|| action.equals("414") || action.equals("415")
				|| action.equals("416") || action.equals("417")
				|| action.equals("418") || action.equals("419")
				|| action.equals("420") || action.equals("421")
				|| action.equals("422") || action.equals("425")
				|| action.equals("426") || action.equals("427")
				|| action.equals("428") || action.equals("429")
				|| action.equals("430") || action.equals("431")
				|| action.equals("432") || action.equals("433")
				|| action.equals("434") || action.equals("435")
				|| action.equals("436") || action.equals("437")
				|| action.equals("438") || action.equals("439")
				|| action.equals("440") || action.equals("441")
				|| action.equals("442") || action.equals("443")
				|| action.equals("445") || action.equals("446")
				|| action.equals("447") || action.equals("448")
				|| action.equals("449") || action.equals("454")
				|| action.equals("104") || action.equals("455") || action.equals("456");
	}
	
	public static boolean isUnhandledAction(String query){
		// A null query counts as unhandled and returns true.
		if(query == null){
			return true;
		}
		int action = -1;
		String strAction = "";
		// Same first-action-line scan as buildRequestWithFlags. The do/while(false) body runs
		// exactly once, and break only leaves the inner for loop.
		do{
			String[] keyValuesStr = AppConfig.split(query, "\r\n");
			for(int i = 0; i < keyValuesStr.length; i++){
				String keyValue = keyValuesStr[i];
				int indexChar = keyValuesStr[i].indexOf("=");
				if(indexChar > 0 && indexChar < keyValue.length() ){
					String key = keyValue.substring(0, indexChar);
					if(key.toLowerCase().equals("action")){
						strAction = keyValue.substring(indexChar + 1);
						break;
					}
				}
			}
		}while(false);
		
		// The action text is converted with -1 passed as the fallback. -1 matches no case, so such
		// a result returns true.
		action = AppConfig.parseIntOrDefault(strAction, -1);
		
		// Returns false only for the listed codes; every other value returns true. "Action=110"
		// gives false, "Action=200" gives true.
		switch(action) {
		case 400:
		case 403:
		case 408:
		case 110:
		case 117:
		case 178:
		case 415:
		case 416:
		case 425:
		case 422:
		case 126:
		case 460:
		case 551:
		case 615:
		case 616:
		case 382:
		case 350:
		case 351:
			return false;
		default:
			return true;
		}
	}


}
