/*
 * Turns raw market data into value objects and runs the app's quote requests. The read helpers
 * load a gzip file or an HTTP body fully into memory, then parse big-endian ints, floats and UTF
 * strings, with each list length checked by readCount. recvString and recvInt decode the tagged,
 * length-prefixed strings that HSZSValue and MarketStatusValue also read. sendRequest hands a
 * command to ReceiveBill, ReceiveDayLine or getDapanFenshi, which build a request from the app's
 * current query and ask StockApi for data. Results land in the app's stockList cache, newest
 * first. The open view is then redrawn, and its dataListener gets code 0 once data is stored, or
 * code 1 when ReceiveDayLine fails or the listener receives type 1.
 */
package com.stock.data;

import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.api.ResultListener;
import com.stock.api.StockApi;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class RequestUtil 
{
	/**
	 * Reads the whole body into memory and prints the URL to stderr. The stream is closed when
	 * reading finishes or fails.
	 */
	private static byte[] getRepoent(String UrlStr) throws MalformedURLException, IOException
	{
	    URL url = new URL(UrlStr);
	    System.err.println(UrlStr);
	    URLConnection urlc = url.openConnection();
        urlc.connect();
        BufferedInputStream bis = new BufferedInputStream(urlc.getInputStream());
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        
        byte[] bts = new byte[1024];
        int len;
        while ((len = bis.read(bts)) > 0)
        {
        	baos.write(bts, 0, len);
        }
        } finally {
        bis.close();
        }
        return baos.toByteArray();
	}
	/**
	 * Reads the whole file into memory in 1024-byte chunks; with no finally here, the stream is
	 * closed only when the read loop ends normally.
	 */
	private static byte[] getRepoentFromFile(String filename) throws MalformedURLException, IOException
	{
		File f = new File(filename);
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        byte[] bts = new byte[1024];
        int len;
        while ((len = bis.read(bts)) > 0)
        {
        	baos.write(bts, 0, len);
        }
        bis.close();
        return baos.toByteArray();
	}
	
	/**
	 * The file is gzip-compressed: a date int and a time int, an entry count, then for each entry
	 * an int code, a UTF name, its own pinyin count and that many UTF strings.
	 */
	public static StockInfoListValue getStockInfoList(String filename) throws MalformedURLException, IOException
	{
		StockInfoListValue ret = new StockInfoListValue();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(getRepoentFromFile(filename));
		GZIPInputStream zis = new GZIPInputStream(bais);
		DataInputStream dis = new DataInputStream(zis);
		
		ret.date  = dis.readInt();
		ret.time  = dis.readInt();
		
		int count = readCount(dis);
		List<StockInfoValue> svs = new ArrayList<StockInfoValue>();
		for(int i=0; i<count; i++)
		{
			StockInfoValue sv = new StockInfoValue();
			sv.code = dis.readInt();
			sv.name = dis.readUTF();
			// The nested count is checked like the outer one, so a negative value throws
			// IOException.
			int pyCount = readCount(dis);
			List<String> pyNames = new ArrayList<String>();
			for(int j=0; j<pyCount; j++)
			{
				pyNames.add(dis.readUTF());
			}
			sv.pyName = pyNames.toArray(new String[pyNames.size()]);
			svs.add(sv);
		}
		ret.stockInfoList = svs.toArray(new StockInfoValue[svs.size()]);
		return ret;
	}
	
	/**
	 * The HTTP body is read uncompressed: one leading int that is skipped, a count, then 36-byte
	 * records of an int time and eight floats in the order assigned below.
	 */
	public static DayStatusValue[] getDayStatus(String UrlStr) throws MalformedURLException, IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(getRepoent(UrlStr));
		DataInputStream dis = new DataInputStream(bais);
		dis.readInt(); // num
		int count = readCount(dis);
		List<DayStatusValue> list = new ArrayList<DayStatusValue>();
		for(int i=0; i<count; i++)
		{
			DayStatusValue v = new DayStatusValue();
			v.time        = dis.readInt();
			v.curPrice    = dis.readFloat();
			v.totalMoney  = dis.readFloat();
			v.totalAmount = dis.readFloat();
			v.buyPrice    = dis.readFloat();
			v.sellPrice   = dis.readFloat();
			v.buyAmount   = dis.readFloat();
			v.sellAmount  = dis.readFloat();
			v.revenue     = dis.readFloat();
			list.add(v);
		}
		return list.toArray(new DayStatusValue[list.size()]);
	}

	/**
	 * Shared guard for every count read here: negative values throw IOException, and 0 yields an
	 * empty result.
	 */
	private static int readCount(DataInputStream dis) throws IOException
	{
		int count = dis.readInt();
		if(count < 0)
			throw new IOException("invalid count: " + count);
		return count;
	}
	
	/**
	 * Same framing as getDayStatus but from a gzip file, with 28-byte records of an int date and
	 * six floats.
	 */
	public static HisStatusValue[] getHisStatus(String filename) throws MalformedURLException, IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(getRepoentFromFile(filename));
		GZIPInputStream zis = new GZIPInputStream(bais);
		DataInputStream dis = new DataInputStream(zis);
		
		dis.readInt(); // num
		int count = readCount(dis);
		List<HisStatusValue> list = new ArrayList<HisStatusValue>();
		for(int i=0; i<count; i++)
		{
			HisStatusValue v = new HisStatusValue();
			int date = dis.readInt();
			// Values above 6 are added to 199700000000 and the rest to 19970000, so 3 becomes
			// 19970003 and 101 becomes 199700000101.
			if(date>6)
				v.date        = 199700000000L+date;
			else
				v.date        = 19970000+date;
				
			v.openPrice   = dis.readFloat();
			v.highPrice   = dis.readFloat();
			v.lowPrice    = dis.readFloat();
			v.closePrice  = dis.readFloat();
			v.totalAmount = dis.readFloat();
			v.totalMoney  = dis.readFloat();
			list.add(v);
		}
		return list.toArray(new HisStatusValue[list.size()]);
	}

	/**
	 * Reads exactly stringLen bytes when the stream has them, in chunks of at most 1024; a length
	 * of 0 or less returns an empty string without reading.
	 */
	public static String recvString (int stringLen,InputStream is) throws Exception  {
		if (stringLen <= 0) return "";      
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[Math.min(stringLen, 1024)];
		int remaining = stringLen;
		while (remaining > 0) {
			int n = is.read(b, 0, Math.min(b.length, remaining));
			// End of stream stops the loop early, so the result can be shorter than stringLen.
			if (n < 0) break;
			baos.write(b, 0, n);
			remaining -= n;
		}
		// Bytes are decoded with the platform default charset.
		return new String(baos.toByteArray());
	}
	/**
	 * Maps a signed byte to 0..255: for 0xFF (-1), 0x7F | 0x80 gives 255.
	 */
	static int toInt (byte b) {
		int ret = b & 0x7F;
		if (b < 0) ret |= 0x80;
		return ret;
	}
	/**
	 * Skips len bytes first, then reads len + 1 bytes as a little-endian number, shifting byte i
	 * left by 8 * i; with len 0 nothing is skipped and one byte is read.
	 */
	static int recvInt (int len,InputStream is) throws Exception {   
		is.skip(len);
		int ret = 0;
		for( int i = 0;i <= len;i++) {                                  // 0  1  2  3  4
			byte byteTmp = (byte)is.read();                                       //04 00 00 00
			ret |= toInt(byteTmp) << (i * 8);
		}
		return ret;
	}

	/**
	 * The header byte packs a type in its low 6 bits, which must be 0x10, and in its top 2 bits
	 * the len passed to recvInt; the length recvInt returns is then read as the string body.
	 */
	public static String recvString (InputStream is) throws Exception  {

		byte  byteTmp = (byte) is.read();
		// A header of 0 means a null string, and callers that parse the result then throw.
		if (byteTmp == 0) return null;
		// At end of stream read() returns -1, whose low bits 0x3F fail the type check and throw.
		byte type = (byte)(byteTmp & 0x3F);  
		if (type != 0x10) throw new Exception("\u93ba\u30e6\u6579\u9352\u626e\u6b91\u93c1\u7248\u5d41\u6d93\u5d86\u69f8\u6d93\ufffd\u91dc\u935a\u581f\u7876\u9428\u51f7tring");
		// For header 0x50, type is 0x10 and 0x50 >> 6 is 1, so recvInt skips one byte and reads
		// the next two as the length.
		int stringLen = toInt(byteTmp) >> 6;                    // String 长度数值占用的字节数
		stringLen = recvInt(stringLen,is);                      // 得到消息体中String 长度的值
		return  recvString(stringLen,is);  
	

	}
	
	/**
	 * Of these command codes, sendRequest acts only on 5, 6 and 10.
	 */
	public static final byte CMD_TEST_CONNECT       =  -1;   // 测试连接
	public static final byte CMD_CODELIST           =   1;   // 股票代码列表
	public static final byte CMD_INDEX_QUOTE        =   2;   // 指数行情报价
	public static final byte CMD_STOCK_QUOTE        =   3;   // 股票行情报价
	public static final byte CMD_CLASS_SORT         =   4;   // 得到个股类别分类行情
	public static final byte CMD_MAEKET_SORT        =   5;   // 市场分类行情
	public static final byte CMD_DAY_LINE           =   6;   // 查询股票K线图数据
	public static final byte CMD_STOCK_MARKET_TIME  =   7;   // 得到股票时间戳
	public static final byte CMD_SELECTED_STOCK     =   8;
	public static final byte CMD_FOREIGN_EXCHANGE   =   9;   // 外汇贵金属等
	

	public static final byte STOCK_SH		 =   1;   // 　上海市场
	public static final byte STOCK_SH_A		 =   2;   // 　上海Ａ股
	public static final byte STOCK_SH_B		 =   3;   // 　上海Ｂ股
	public static final byte STOCK_SZ		 =   4;   // 　深证市场
	public static final byte STOCK_SZ_A		 =   5;   // 　深证Ａ股
	public static final byte STOCK_SZ_B		 =   6;   // 　深证Ｂ股
	public static final byte STOCK_A  		 =   7;   // 　沪深Ａ股
	public static final byte STOCK_B	     =   8;   // 　沪深Ｂ股
	public static final byte STOCK_SH_ZJ 	 =   9;   // 　上海指数
	public static final byte STOCK_SZ_ZJ 	 =  10;   // 　深圳指数
	public static final byte STOCK_JJ   	 =  11;   // 　基金
	public static final byte STOCK_SGPG     =  12;   // 　申购配股
	public static final byte STOCK_CYGP  	 =  13;   // 　创业股市
	public static final byte STOCK_SH_JJ	 =  14;   // 　上海基金
	public static final byte STOCK_SZ_JJ	 =  15;   // 　深证基金
	public static final byte STOCK_SH_SGPG	 =  16;   // 　上海申购配股
	public static final byte STOCK_SZ_SGPG	 =  17;   // 　深证申购配股
	public static final byte STOCK_ZJ 		 =  18;   // 　所有指数
	public static final byte STOCK_ALL		 =  19;   // 　所有
	
	public static final byte SORT_BY_CODE     = 1;
	public static final byte SORT_BY_UPRATE   = 2;
	public static final byte SORT_BY_SHAKERATE= 3;
	public static final byte SORT_BY_AMOUNTRATE= 4;
	public static final byte SORT_BY_MONEY    = 5;
	public static final int  SORT_BY_CONSIGNRATE  = 6;
	public static final byte SORT_BY_EXCHANGERATE = 7;
	public static final byte SORT_BY_MINRATE  = 8;
	public static final byte SORT_BY_TOTALAMOUNT = 9;
	public static final byte SORT_MAX = 9;
	
	public static final byte EXPONENTS_ALL   = 101; // 全部指数
	public static final byte EXPONENTS_SH    = 102; // 上证指数
	public static final byte EXPONENTS_SZ    = 103; // 深圳成份

	/**
	 * Set when a min-line or index request is sent. The listener reads these values when the
	 * result arrives.
	 */
	static String strCurrentCode;
	static int strCurrentMarketType;
	static String strCurrentName;
	
	/**
	 * Receives StockApi results for the min-line and index requests; the code, market type and
	 * name stored on a new cache entry come from the static fields above.
	 */
	private static ResultListener listener =new ResultListener (){
		@Override
		public void resultsListener(byte type, Object... args) {
			// Runs the base handler before any app state is touched.
			super.resultsListener(type, args);
			QLRYHAndroidApp raf = QLRYHAndroidApp.instance;
			switch (type) {
			// Type 0 carries the min-line Vector, a CurStatusValue and a Zhishu in args 0, 1 and
			// 2; the last two may be null.
			case 0:
				
				Vector vMinLine = (Vector)args[0];
				CurStatusValue cur = (CurStatusValue)args[1];
				Zhishu zhishu = (Zhishu)args[2];
				
				String strCode = strCurrentCode;
				
				StockData sd = raf.findStockByCode(strCode);
				if(sd == null){
					// Keeps the cache near 11 entries, newest first: at size 11 the entry at index
					// 10 is dropped, then the new one is inserted at 0, bringing the size back to
					// 11.
					if( raf.stockList.size() > 10 ){//缓存超过10个股票信息时
		    			raf.stockList.removeElementAt(10);//移除老的
					}

		                sd = new StockData();
		                sd.sCode = strCode;
		                sd.MarketType = strCurrentMarketType;
		                sd.Name = strCurrentName;
		                sd.vMinLine = vMinLine;
		                if(cur != null){
		                	sd.realData = cur;
		                }
		                if(zhishu != null){
		                	sd.zhishu = zhishu;
		                }

		                raf.stockList.insertElementAt( sd , 0 );				
				} else {//缓存已经存在，只用替换最新数据
					// An existing entry changes only when a new min-line Vector arrived; realData
					// and zhishu keep their old values when the new ones are null.
					if(vMinLine != null){
		                sd.vMinLine = vMinLine;
		                if(cur != null){
		                	sd.realData = cur;	
	                	}
		                if(zhishu != null){
		                	sd.zhishu = zhishu;
		                }
					}
				}
				if(QLRYHAndroidApp.minLineView != null){
					Log.i("minLine", "通知更新图形");
					// postInvalidate queues a redraw on the UI thread, so it works from whatever
					// thread delivers results.
					QLRYHAndroidApp.minLineView.postInvalidate();
					if(QLRYHAndroidApp.minLineView.dataListener != null)
						QLRYHAndroidApp.minLineView.dataListener.resultListener((byte) 0, null);
				}
				break;

			// Type 1 is only forwarded to the view's dataListener; other types are ignored.
			case 1:
				if(QLRYHAndroidApp.minLineView != null )
					if(QLRYHAndroidApp.minLineView.dataListener != null)
						QLRYHAndroidApp.minLineView.dataListener.resultListener((byte) 1, null);
				break;	
			}
			
		}
	};
	
	/**
	 * Commands other than 5, 6 and 0x0a fall through with no action.
	 */
	public static void sendRequest(CMDValue _cmd,Socket socket,QLRYHAndroidApp raf) throws Exception{
		switch (_cmd.cmd) {
		case  CMD_MAEKET_SORT :
			ReceiveBill(raf);
			break;
		case CMD_DAY_LINE:
			// A day-line command must be a CMDDayStatusValue, or the cast throws
			// ClassCastException.
			ReceiveDayLine(((CMDDayStatusValue)_cmd).code,raf);
			break;
		case 0x0a:
			getDapanFenshi(raf);
			break;
		}
	}
	
	/**
	 * Loads K-line records for the app's current query and merges them into the cached entry for
	 * that code, then notifies kLineView; any exception is caught here.
	 */
	public static  void ReceiveDayLine(int code, QLRYHAndroidApp raf) throws Exception{
		try {
			StockData sd = new StockData();
			sd.sCode = raf.lastQuery;
			sd.MarketType = raf.klineType;
			sd.intinnercode = raf.sortIndex;
			// The listener is taken from kLineView at call time and handed to loadKLine.
			ResultListener listener =null;
			if(QLRYHAndroidApp.kLineView!= null )
				listener = QLRYHAndroidApp.kLineView.dataListener;
			List<HisStatusValue> hisStatusList = StockApi.loadKLine(sd, raf.timeRange,listener );
				String strCode = String.valueOf(raf.lastQuery);
				StockData stockData = raf.findStockByCode(strCode);
					if(stockData == null){
			  			// Same eviction as in the listener: at size 11 index 10 is dropped before
			  			// the new entry goes in at 0.
			  			if( raf.stockList.size() > 10 ){//缓存超过10个股票信息时
				    			raf.stockList.removeElementAt(10);//移除老的
							}
			               stockData = new StockData();
			               stockData.sCode = raf.lastQuery;
			               stockData.Name = raf.filterText;
			               stockData.MarketType = raf.klineType;
			                if(hisStatusList != null)
			                	stockData.dayKLine.addAll(0,hisStatusList);
			                raf.stockList.insertElementAt(stockData , 0);
			                // The listener was taken from kLineView before loading. It is called
			                // only while kLineView, the listener and the loaded list are non-null.
			                if(QLRYHAndroidApp.kLineView!=null){
				                QLRYHAndroidApp.kLineView.postInvalidate();
				                if(listener != null && hisStatusList != null)
				                	listener.resultListener((byte) 0, hisStatusList.size());
			                }
						}	else if(hisStatusList != null){
			                 // Loaded records are inserted in front of those already cached, so
			                 // each later load's records go before the earlier ones.
			                 stockData.dayKLine.addAll(0,hisStatusList);
				                if(QLRYHAndroidApp.kLineView!=null){
					                QLRYHAndroidApp.kLineView.postInvalidate();
					                if(listener != null)
					                	listener.resultListener((byte) 0, hisStatusList.size());
				                }
						}

		}catch (Exception e) {
		    // The failure is reported as type 1, and only when kLineView and its listener exist.
		    e.printStackTrace();
		    if(QLRYHAndroidApp.kLineView!= null && QLRYHAndroidApp.kLineView.dataListener != null)
		    	QLRYHAndroidApp.kLineView.dataListener.resultListener((byte) 1, null);
	}
	}
	
	// 请求当前股票的分时数据，结果交给 listener
	public static void ReceiveBill(QLRYHAndroidApp raf) throws Exception
	{
			StockData sd = new StockData();
			sd.sCode = raf.lastQuery;
			sd.MarketType = raf.klineType;
			sd.intinnercode = raf.sortIndex;
	        // These must be set before loadMinLineData, because the listener reads them when the
	        // result comes back.
	        strCurrentCode = raf.lastQuery;
			strCurrentMarketType = raf.klineType;
			strCurrentName =  raf.filterText;
			StockApi.loadMinLineData(sd, listener);
			
	}
	// 请求大盘分时数据，结果交给 listener
	public static void getDapanFenshi(QLRYHAndroidApp raf){
			// Works like ReceiveBill but loads index data; the result goes to the same listener
			// and cache.
			StockData sd = new StockData();
			sd.sCode = raf.lastQuery;
			sd.MarketType = raf.klineType;
			sd.intinnercode = raf.sortIndex;
	        strCurrentCode = raf.lastQuery;
			strCurrentMarketType = raf.klineType;
			strCurrentName =  raf.filterText;
		 StockApi.loadIndexData(sd,listener);
	}
	/**
	 * Fetches and parses one day-status file; the result is dropped, and only the URL from
	 * getRepoent and any stack trace are printed.
	 */
	public static void main(String[] args) {
		try {
			System.currentTimeMillis();
			RequestUtil.getDayStatus("http://203.0.113.109:7001/hqservice/data/cur/20040910/10000002.cur");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
