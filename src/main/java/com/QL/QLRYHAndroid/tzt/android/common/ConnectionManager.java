/*
 * Keeps one quote-server connection alive on a background thread: run() switches on connectState,
 * calling connect() or reconnect() to open the TcpChannel and send a login, and receive() to read
 * incoming data. Each outgoing message is an 8-byte frame header (four magic bytes plus a
 * four-byte value from ByteCodec.intToBytes), then the payload, then a send() on the channel.
 * Incoming frames are found by scanning for the same magic bytes (past an HTTP header in service
 * mode). A 12- or 16-byte packet header is read, and the body is built up across receive() calls
 * in body/received/remaining. handlePacket then inflates zlib payloads, splits batch replies and
 * passes the results to QuoteDispatcher and the registered ResponseListeners. lastWriteTime and
 * lastReceiveTime decide when to send heartbeats and when to reconnect.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import com.QL.QLRYHAndroid.util.zlib.ZlibInputStream;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.MessageMagic;
import com.QL.QLRYHAndroid.tzt.android.protocol.PriceLevel;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

public class ConnectionManager implements Runnable{
	public static boolean logEnabled = false;
	/**
	 * Static, so every instance shares it; setConfig replaces it only with a non-null value.
	 */
	public static QueryResponse config = new QueryResponse();
	/**
	 * run() adds 70 to this on each loop pass while flushMode is non-zero; receive() resets it to
	 * zero when it flushes in service mode.
	 */
	static int idleTime;
	/**
	 * With value 1, receive() in service mode calls checkConnection after 60 s with no writes;
	 * with 0, run() keeps idleTime at zero.
	 */
	static int flushMode = 1; 
	
	/**
	 * Set by every writeHeader call; receive() compares it with the 10 s and 60 s thresholds.
	 */
	long lastWriteTime = 0;
	/**
	 * Zero until receive() first finds bytes waiting; while it is zero, receive() skips all idle,
	 * heartbeat and reconnect checks.
	 */
	public long lastReceiveTime = 0;
	/**
	 * Start time of the current reconnect; together with reconnecting it blocks a new reconnect
	 * for 30 s.
	 */
	long reconnectTime = 0;
	public byte [] lastSent;
	/**
	 * retryCount reaching 2 makes nextAddress rotate to another host. reconnectCount counts
	 * reconnect attempts; once it goes past 5, reconnect stops and shows a dialog.
	 */
	public  int retryCount = 0,reconnectCount = 0;
	boolean reconnecting = false;
	TcpChannel socket = null;
	String address = "";
	int port = 0;
	/**
	 * Sent by handshake through sendLogin, each padded with zero bytes to 64.
	 */
	final String username = "guest",password = "guest";
	boolean loggedIn = true;
	/**
	 * In service mode the magic bytes count only when these four bytes come right before them,
	 * which marks the end of an HTTP header.
	 */
	final byte [] headerTerminator = "\r\n\r\n".getBytes();
	/**
	 * Each frame starts with these four bytes; writeHeader writes the same values directly into
	 * its header array.
	 */
	public final byte[] packetMagic = {0x32,0x30,0x30,0x33};
	
	/**
	 * Header of the packet whose body is being assembled; it is handed to handlePacket once the
	 * body is complete.
	 */
	RawTradeHeader currentPacket;
	/**
	 * Set only for type 0x8001 packets; its volume field is the inflated size that handlePacket
	 * expects.
	 */
	PriceLevel extHeader;
	/**
	 * 12 for an extended 0x8001 header, 16 otherwise; subtracted from the frame length to get the
	 * body size.
	 */
	short headerLength;
	/**
	 * remaining is the body size of the current packet and received is how much of it has arrived;
	 * remaining of zero means the next receive() starts a new frame.
	 */
	int received,remaining;
	/**
	 * headBuffer holds the 8-byte frame header while it is scanned; null tells readPacketLength to
	 * start a fresh scan.
	 */
	byte [] body = null,headBuffer = null;
	/**
	 * In service mode this collects every byte read during a scan, so the check for the HTTP
	 * header end can look behind the magic bytes.
	 */
	ByteArrayOutputStream httpBuffer;
	int headLength = 0;
	boolean headerDone = false;
	
	public ActionType connectState = ActionType.TConnectNone;

	/**
	 * Sent as the type field of the login request.
	 */
	short protocolVersion = 0x162;
	
	private final LinkedList<ResponseListener> listeners = new LinkedList<ResponseListener>();
	public byte checksum;

	/**
	 * Scaled by the screen zoom; for example, a zoom of 1.5 gives 27.
	 */
	public int heartbeatInterval = (int) (18 * AppConfig.screenZoom);
	public int sessionId = Canvas2.newSessionId();
	public short status = 0;
	public QuoteDispatcher dispatcher;
	/**
	 * The channel starts with an empty address and port 0, so connect() works them out through
	 * nextAddress() and getPort().
	 */
	public ConnectionManager(){
		socket = new TcpChannel(AppConfig.serviceMode,false);
		socket.setAddress(address, port);

		dispatcher = new QuoteDispatcher(this);
		connectState = ActionType.TConnectNone;
		Logger.log("PublicClass", "PublicClass:"+connectState.ordinal());
	}
	
	/**
	 * Returns false at once when there is no address or port; otherwise it opens the socket, logs
	 * in, and retries on failure. Trace from retryCount 0: the first failure raises it to 1 and
	 * calls connect() again on the same address; the second failure raises it to 2, skips that
	 * call, resets it to 0 and hands over to reconnect().
	 */
	public boolean connect() throws NullPointerException{
		Logger.log("PublicClass", "OnConnect:"+connectState.ordinal());

		boolean bOpen = false;
		String addr = nextAddress();
		if (addr == null || addr.compareTo("") == 0 || getPort() == 0) 
			return bOpen;
		showPrompt(0, "准备初始化！");
			 
    	// The Cancel state makes run() idle while the socket is being opened, instead of
    	// dispatching again.
    	connectState = ActionType.TConnectCancel;
    	try {
    		Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 

		bOpen = openSocket(addr,getPort());

		if (bOpen){
			connectState = ActionType.TConnectOpen;
			bOpen = handshake(username,password);
		}
		 
		
		if (!bOpen) { 
			showPrompt(0, "握手连接失败...!");
			if (retryCount < 2){
				retryCount++;
					connectState = ActionType.TConnectFail;
				if (retryCount < 2) return connect();
			}
			
			if (retryCount >= 2){
				AppConfig.onResume();
				retryCount = 0;
				connectState = ActionType.TConnectFail;
				
				reconnect();
			} 
	        
		}
		
		return bOpen;
	}
	
	/**
	 * Only opens the channel; callers decide the state change and the handshake.
	 */
	public boolean openSocket(String address,int port) throws NullPointerException{
		return getSocket().open(address, port);
	}
	
	 /**
	  * Login layout: a frame header whose heartbeat flag is set (so no waiting indicator is
	  * shown), the request record without its code bytes, then the user name and password each
	  * padded to 64 bytes. The result is whether checkConnection could send the buffered bytes.
	  */
	 public boolean sendLogin( String pUser,String pPassword ) throws NullPointerException { 
		 boolean result = false;
		try {
	    	writeHeader(0x94,true);

	    	TradeRecord request = new TradeRecord();   
	    	request.type = protocolVersion;
	    	request.orderId = 0x205;
	    	request.quantity = (short)0x8040;
	    	request.price = 0x10; 
	    	sendRequest( request );
	    	  
			getSocket().writeString( pUser );
			// Pads by string length; a 5-character name gets 59 zero bytes, and a name of 64 or
			// more characters gets none.
			int size = pUser.length();
			for ( int i = 0;i < 64-size;i++ ) {
				getSocket().writeByte( 0 );
			}

			getSocket().writeString( pPassword );
			size = pPassword.length();
			for ( int i = 0;i < 64-size;i++ ) {
				getSocket().writeByte(0 );
			}
			  
			return checkConnection( true );
		} catch (IOException e) {
			  
		} 
		return result;

	 }
	   
	public void flush(){
		getSocket().flush();
	}

 	/**
 	 * Opens the socket again with an address from nextAddress(), falling back to rotating the
 	 * configured host when it is empty, then logs in. A call made while a reconnect started less
 	 * than 30 s ago returns at once. A failed attempt clears reconnecting so the recursive retry
 	 * passes that guard. Trace: attempts keep recursing until the sixth failure brings
 	 * reconnectCount to 6, which resets it and asks the user instead.
 	 */
 	public void reconnect()   {		 
		boolean bOpen = false;
		
		
			try {
				long curTime = System.currentTimeMillis();
				if (this.reconnecting && curTime-reconnectTime < 30*1000){ 
					return ;
				}
				ActivityLauncher.showStatus( null, "正在重新连接服务器,请稍候.." ,ActionType.TActionNone);
				// Resetting all three timers keeps receive() from starting another reconnect or
				// heartbeat straight after this one.
				reconnectTime = System.currentTimeMillis();
				lastWriteTime = System.currentTimeMillis();
				lastReceiveTime = System.currentTimeMillis();	 
				retryCount++;
				reconnectCount++;
				String addr = nextAddress();		 
				if (addr == null || addr.compareTo("") == 0){ 
					if (AppConfig.serverConfig != null)address = AppConfig.serverConfig.rotateHost(this.address,0);
					addr = address;
				}
				connectState = ActionType.TConnectCancel;
				reconnecting = true;
				Logger.log("PublicClass", "ReConnect:"+addr+":"+connectState.ordinal());	
				Thread.sleep(1000);
				bOpen = openSocket(addr,getPort());
 
				if (bOpen){ 
					connectState = ActionType.TConnectOpen;
					bOpen = handshake(username,password); 
				}
 
				
			} catch (InterruptedException e) { 
				bOpen = false;
			}
			 
			if (!bOpen){
				this.reconnecting = false;
				AppConfig.onResume();
				Logger.log("PublicClass", "ReConnect:bOpen:"+reconnectCount+bOpen);	

				if ( reconnectCount > 5 ){
					reconnectCount = 0;
					connectState = ActionType.TConnectFail;
					ActivityLauncher.closeProgress( null ); 
					ActivityLauncher.showActionDialog(null,"连接服务器失败,是否重新连接?",2,ActionType.TActionConnNoConn);
				}else {
					reconnect(); 
				}
			} 
			
		 
	}
	
	/**
	 * Rotates to the next configured host when retryCount has reached 2 or no address is set, and
	 * resets retryCount. Since reconnect() raises retryCount before calling this, starting from 0
	 * the second call rotates.
	 */
	public String nextAddress() {
		if (retryCount >= 2 ||address.length() <= 0){
			retryCount = 0;
			 
	    	if (AppConfig.serverConfig != null)address = AppConfig.serverConfig.rotateHost(this.address,0); 
			
	    	Logger.log("PublicClass", "GetNextAddress:"+address+":"+connectState.ordinal());	 
		}
			
		return address;
	}

	public int getPort(){
		// Cached once positive; the configured port string is parsed with 8001 as the fallback.
		if(port<=0)port=AppConfig.parseIntOrDefault(AppConfig.serverConfig.hqPort,8001);
		return port; 
	}
	public TcpChannel getSocket(){
		return socket;
	}
	 	   
	public void sendHeader(int pType) throws NullPointerException{
		writeHeader( pType, false );
	}
	
	/**
	 * Builds the 8-byte frame header: the four magic bytes, then pType in ByteCodec byte order,
	 * which callers use for the payload length. Each call updates lastWriteTime; only calls that
	 * are not heartbeats show the waiting indicator.
	 */
	public void writeHeader( int pType, boolean pHeartbeat ) throws NullPointerException {
		if ( !pHeartbeat )
			ActivityLauncher.showWaiting();
		 
    	lastWriteTime = System.currentTimeMillis();
		Logger.log("PublicClass", "WritePackageHead:"+(pHeartbeat?"HeartYes:":"HeartNo:")+connectState.ordinal());	 

    	byte []aHead = new byte[8];
    	aHead[0] = 0x32; aHead[1] = 0x30; aHead[2] = 0x30; aHead[3] = 0x33;
    	byte []aType = ByteCodec.intToBytes(pType);
    	aHead[4] = aType[0]; aHead[5] = aType[1]; aHead[6] = aType[2]; aHead[7] = aType[3];
	    try { 
	    	getSocket().writeHead( aHead, 0, 4+4, pHeartbeat );
	    } catch (IOException e) { 
	   	  e.printStackTrace();
	    } 
	}
	
	public void sendPacket( FixedString2 code ) throws NullPointerException {
       // A null code sends this all-zero array, so the frame keeps its fixed length.
       byte[] aCode = new byte[FixedString2.size()];
       
	   if ( code != null )
		   aCode = code.toFixedBytes();

	   try{
		   getSocket().write( aCode, 0, FixedString2.size());
	   }catch ( IOException e ) {
	   	  e.printStackTrace();
	   }
	}
	
 
	public void sendRequest( TradeRecord request ) throws NullPointerException{
       if ( request != null )
    	   try { 
        	   // Writes only the record bytes before its trailing code field; the code goes out
        	   // separately through sendPacket or is part of the caller's payload.
        	   getSocket().write(request.toBytes() ,0, TradeRecord.size()-FixedString2.size() ); 
    	   } catch (IOException e) { 
    	   	  e.printStackTrace();
    	   } 
	}
	
	/**
	 * Writes the header and payload and sends them; if that fails or throws, it waits 2 s and
	 * tries exactly once more. Heartbeats do not replace lastSent.
	 */
	public boolean sendBytes( byte[] pBytes,int pSize,boolean pHeartbeat ) {
		boolean result;
		try {
			if ( !pHeartbeat ) 
				lastSent = pBytes;
			writeHeader( pSize, pHeartbeat );
			getSocket().write( pBytes, 0, pSize );
			result = getSocket().send();
			Logger.log("bRet+nLen", "bret"+result+pSize);
		} catch (IOException e) {
			result = false;
		}
	  
		if ( !result) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				 
			}
			
			try {
				writeHeader( pSize, pHeartbeat );
				getSocket().write( pBytes, 0, pSize );
				result = getSocket().send();
				Logger.log("bRet2+nLen2", "bret"+result+pSize);
			} catch (IOException e) {
				result = false;
			}	
		} 
		 
		return result;
	}	
	
	/**
	 * Sends buffered bytes only when the state is neither Fail nor None, or in service mode. A
	 * failed send reconnects outside service mode and marks the state Fail inside it. Outside
	 * service mode, a Fail or None state reconnects without sending.
	 */
	public boolean checkConnection( boolean inBackground ) { 
		 
	    try {  	
	    	boolean bOK = true;
	    	if ( (connectState != ActionType.TConnectFail && connectState != ActionType.TConnectNone) || AppConfig.isServiceMode()) {
		    	if (!getSocket().send()) {  
					if (!AppConfig.isServiceMode()) {
						bOK = false;
						reconnect();
					} else {	 
						connectState = ActionType.TConnectFail;
						AppConfig.onResume(); 
						bOK = false;
					} 
		    	} 
	    	}else {
	    		reconnect();
	    	}
			
	    	return bOK;
	    } catch (IOException e) { 
	    	return false;
	    }  
	}
	
 
	public void sendData( byte[] pBytes,int pSize) {  
		 sendBytes(pBytes,pSize,false);
	}	
	
	/**
	 * Turns sendLogin's result into the handshake result, logging a prompt on failure.
	 */
	public boolean handshake( String pUsername, String pPassword ) throws NullPointerException {
		boolean result = false;
 
			Logger.log("PublicClass", "WoShouConnect:"+connectState.ordinal());	 

			if (!sendLogin( pUsername, pPassword )){ 
				showPrompt(0, "握手失败...！");
			}
			else result = true;
			  
		 
		return result;
 	}
	
	/**
	 * Reads one byte at a time until the four magic bytes are at the front of headBuffer. It then
	 * reads the next four bytes and returns them decoded by ByteCodec.bytesToInt as the frame
	 * length. headBuffer is cleared before returning, so the next call scans again. Any exception
	 * resets the scan, reconnects and returns 0.
	 */
	public int readPacketLength() throws NullPointerException {
		int buffer = 0; 
		try {    
			if (AppConfig.isServiceMode()&&httpBuffer == null){
				httpBuffer = new ByteArrayOutputStream();
			}
	
			if (headBuffer == null){ 
				headBuffer = new byte[8];//可能有HTTP头！
				headLength = 0;
				if (AppConfig.isServiceMode())httpBuffer.reset();
			}
			int available = 0;
			  
			// When no bytes are waiting, waitForData is called and the loop checks available()
			// again.
			while (!headerDone){
				if (available <= 0){
					available = getSocket().available();
					 
					if (available <= 0){
						getSocket().waitForData();
						continue;
					}
				}
				
				if (available > 0){
					headLength += getSocket().read(headBuffer,headLength,1);//一个字节一个字节的取
					if (AppConfig.isServiceMode())httpBuffer.write(headBuffer,headLength-1,1);
					available--;
				
				}
				// Skips the compare when nothing has been read yet or the buffer is already full.
				if (headLength <= 0 || headBuffer.length < headLength) continue; 
				
				int i = 0,match = 0;
				
				// Counts the matching magic prefix; any mismatch sets match to 0. A partial match
				// of 1 to 3 bytes keeps reading.
				for (i = 0;i < headLength;i++){//因为是一个字节一个字节的取，必须顺序匹配！
					if (i < packetMagic.length){
						if (headBuffer[i] != packetMagic[i]){
							match = 0;
							break;
						}else match++;
					}else break;
				}
				
				if (match == packetMagic.length){
					
					if (AppConfig.isServiceMode()){
						byte[] httpBytes = httpBuffer.toByteArray();
						Logger.log("HttpHead",httpBuffer.toString());

						int size = httpBytes.length;
						// The four bytes just before the magic must be the blank-line terminator.
						// Example: an HTTP header ending in CRLF CRLF, then the 4 magic bytes,
						// gives a buffer whose bytes at size-8 to size-5 are the terminator.
						if (size > match + 4 && httpBytes[size-match-4] == headerTerminator[0] 
								&& httpBytes[size-match-3] == headerTerminator[1] 
								&& httpBytes[size-match-2] == headerTerminator[2]
								 && httpBytes[size-match-1] == headerTerminator[3]
						 ){
							headerDone = true;
						}else //舍弃无用的HTTP头
						{
							// Magic bytes not preceded by the terminator are treated as part of
							// the HTTP header, and the whole scan restarts.
							headLength = 0;
							headBuffer = new byte[8];
							httpBuffer.reset();
						}
					}else headerDone = true;
				}else if (match == 0){
					// A mismatch drops the oldest byte, so scanning moves forward one byte for
					// each byte read.
					for (i = 1;i < headLength;i++) headBuffer[i-1] = headBuffer[i];
					headBuffer[--headLength] = 0;
				}
			} 

			if (headerDone){
				
				// The rest of the header is the four bytes of the length field after the magic.
				while (headLength < 8){
					if (available <= 0){
						available = getSocket().available();
						
						if (available <= 0){
							getSocket().waitForData();
							continue;
						}
					}
					
				 
					if (available > 0){
						headLength += getSocket().read(headBuffer,headLength,1);//一个字节一个字节的取
						available--;
					}
				}
				if (headLength == 8){
					headerDone = false;
					headLength = 0;
				
					buffer = ByteCodec.bytesToInt(headBuffer, 4);
					headBuffer = null;
					return buffer;   
				}else {
					headBuffer = null;
					headerDone = false;
					headLength = 0;
					reconnect();
					return buffer;
				}
			}else {
				headBuffer = null;
				headerDone = false;  
				headLength = 0;
				return 0;
			} 		  
			     	
		}catch ( Exception e ) {
			headBuffer = null;
			headerDone = false; 
			headLength = 0;
			reconnect();
			return buffer; 
		}   
	}
	    
 
	/**
	 * Returns 0xFF, which is -1 as a byte, when the read reports end of stream.
	 */
	public byte readByte() throws NullPointerException {
		byte result = (byte) 0xFF;
		byte [] buffer = new byte[1];
		int count = getSocket().read( buffer, 0, 1 );
		if (count != -1) result = buffer[0];
		return result;
	}
	  
	/**
	 * Returns an empty string unless exactly pSize bytes arrived; decoding uses the platform
	 * default charset.
	 */
	public String readString( int pSize ) throws NullPointerException {
		String result = "";

		byte[] buffer = new byte[pSize];
		int count = getSocket().read( buffer, 0, pSize );
 
		if ( count!=-1 && count == pSize ) {
			result = new String(buffer);
		}
		return result;
	}
	 
	/**
	 * Little-endian: the bytes 0x01, 0x0A give 0x0A01. Returns -1 on end of stream.
	 */
	public short readShort() throws NullPointerException{
		short result = -1;
		byte [] buffer = new byte[2];
		int count = getSocket().read( buffer, 0, 2 );
		if (count != -1) {
			result = (short) (((buffer[1] & 0XFF) << 8) + (buffer[0] & 0XFF));
		}	
		return result;
	}
	
	/**
	 * Little-endian, as in readShort; returns -1 on end of stream.
	 */
	public int readInt() throws NullPointerException{
		int result = -1;
		byte [] buffer = new byte[4];
		int count = getSocket().read( buffer, 0, 4 );
		if (count != -1) {
			result = (int) (((buffer[3]&0XFF) << 24)+ ((buffer[2]&0XFF) << 16) + ((buffer[1]&0XFF) << 8) + (buffer[0]&0XFF));
		}
		return count != -1 ? result : count;
	}
	 
	/**
	 * Reads side (1 byte), flag (1), orderId (4), code (2) and name (6), which with the 2-byte
	 * type already read makes the 16-byte header. A field read as -1 stops the chain, leaving
	 * later fields unread.
	 */
	public void readPacketHeader( RawTradeHeader pHeader,short pContext ) throws NullPointerException{
        if( pHeader != null ) {
            pHeader.type = pContext;

            if( pHeader.type != -1 ) {
                pHeader.side = readByte();

                if( pHeader.side != -1 ) {
                    pHeader.flag = readByte();

                    if( pHeader.flag != -1 ) {
                        pHeader.orderId = readInt();

                        if( pHeader.orderId != -1 ) {
                            pHeader.header.code = readShort();

                            if( pHeader.header.code != -1 ) {
                                pHeader.header.name= readString( 6 );
                            }
                        }
                    }
                }
            }
        }
    }
	
	/**
	 * Same layout as readPacketHeader, taken from pData at pOffset. The return value is the offset
	 * just past the code field, where the body starts.
	 */
	public int parsePacketHeader( RawTradeHeader pHeader,short pContext,byte []pData ,int pOffset) throws NullPointerException{
		// -1 unless the whole header could be parsed
		int nPos  = -1;
		
        if( pHeader != null ) {
            pHeader.type = pContext;

            if( pHeader.type != -1 ) {
                int nOffset = pOffset;
                pHeader.side = pData[nOffset];nOffset++;

                if( pHeader.side != -1 ) {
                    pHeader.flag = pData[nOffset];nOffset++;

                    if( pHeader.flag != -1 ) {
                        pHeader.orderId = ByteCodec.bytesToInt(pData,nOffset);nOffset += 4;

                        if( pHeader.orderId != -1 ) {
                        	int nEnd = FixedString2.parse( pHeader.header , pData,nOffset);

                            if( pHeader.header.code != -1 ) {
                            	nPos = nEnd;
                            }
                        }
                    }
                }
            }
        }
        return nPos;
    }	
	  
	/**
	 * Called repeatedly by run(). When nothing is waiting, it handles idleness: silence of more
	 * than 50 s triggers a service-mode flush or, otherwise, a reconnect; no reads and no writes
	 * for 10 s outside service mode send a heartbeat. When bytes are waiting, it starts a new
	 * frame or keeps filling the current body, and delivers the packet once the body is complete.
	 */
	public void receive() throws NullPointerException {      
	    int available = getSocket().available();		
			
		if (available <= 0){
			getSocket().waitForData();
			if (lastReceiveTime > 0){
				if (lastWriteTime == 0){
					lastWriteTime = System.currentTimeMillis();
					return;
				}
				
				long curTime = System.currentTimeMillis();
				if (curTime - this.lastReceiveTime > 50000){
					if (AppConfig.isServiceMode()){
						if (flushMode == 1){
							if ((curTime - this.lastWriteTime) > 60000){ 
								Logger.log("PublicClass", "OnRecievedData:IsHttp:FlushData:"+connectState.ordinal());	 
								idleTime = 0;
								lastWriteTime = System.currentTimeMillis();			 
								checkConnection(false);
							}
						}
						return;  
					}else{
						Logger.log("PublicClass", "OnRecievedData:ReConnect:"+connectState.ordinal());	 

						this.lastReceiveTime = System.currentTimeMillis();
						reconnect(); 

						return;
					}
				}else
				if (curTime - this.lastWriteTime > 10000 && curTime - this.lastReceiveTime > 10000
						&& !AppConfig.isServiceMode()){
					  if (!this.sendHeartbeat()){
						  Logger.log("PublicClass", "OnRecievedData:SendHeart false:ReConnect:"+connectState.ordinal());	 

						  this.lastWriteTime = System.currentTimeMillis();
						  reconnect(); 
					  } 
					  return;
				}
					
			}
		}else this.lastReceiveTime = System.currentTimeMillis();	
		
		
        // A new frame starts only when more than the 8 frame-header bytes are waiting and no body
        // is pending.
        if (available > 8 && this.remaining == 0){
    		this.remaining = readPacketLength();
            // The frame length covers the packet header plus the body; 0xC is the smallest
            // extended header.
            if ( this.remaining >= 0xC ) {
            	RawTradeHeader header = new RawTradeHeader();
            	short type = readShort();
            	
            	if (type == (short)0x8001){
					// Extended header: type (2), index (2), price (4), volume (4) gives 12 bytes.
					this.headerLength = 12;
					header.type = type;
					//extended packet header
					this.extHeader = null;
					this.extHeader = new PriceLevel();
					this.extHeader.side = type;
					this.extHeader.index = readShort();
					this.extHeader.price = readInt();
					this.extHeader.volume = readInt();
	        	}else {
					this.extHeader = null;
					this.headerLength = 16;
					readPacketHeader(header,type);
	        	}
            	
    			this.currentPacket = header;
    			// Example: a frame length of 116 with a 16-byte header leaves a 100-byte body.
    			this.remaining -= this.headerLength;

    			if (this.remaining <= 0){ 
    				showPrompt(0,null);
    				
    				this.received = 0;
    				this.remaining = 0;
    				return; 
    			}
    			this.body = new byte[this.remaining];
    			if (this.body == null){ 
    				showPrompt(0,null);
    				this.received = 0;
    				this.remaining = 0;
    				return; 
    			} 
            } else if (this.remaining > 0){
    			byte [] body = new byte[this.remaining];
    			getSocket().read(body,0,this.remaining);	 
    			this.body = null; 
    			this.received = 0;
    			this.remaining = 0;
            }
    	} 

    	if (available > 0 && this.remaining > 0 && this.currentPacket != null && this.body != null){
        	if (!(((this.currentPacket.type == 0xa01 
        			|| this.currentPacket.type == 0xa02))
        			&& (extHeader == null || extHeader.index == 0xa01 || extHeader.index == 0xa02))
        	)showPrompt(0, "接收:"+Integer.toString(this.received)+"/"+Integer.toString(this.remaining) );
        	
        	if (this.received == 0){ 
        		// The available count was taken before the frame and packet headers were read, so
        		// both are subtracted. Example: available 130, header 16, remaining 100 gives 106,
        		// so 100 bytes are read; with available 60, 36 bytes are read. The second case
        		// also lowers available by 8.
        		int len = available-8-this.headerLength > this.remaining ? this.remaining : (available-=8)-this.headerLength;	 
        		if (len > 0) len = getSocket().read(this.body,this.received,len);
        		if (len > 0) this.received += len;
            
        	}else{ 
            
        		// Later reads take the bytes waiting, capped at what the body still lacks.
        		int len = this.received + available > this.remaining ? this.remaining-this.received : available;
        		if (len > 0) len = getSocket().read(this.body,this.received,len);
        		if (len > 0) this.received += len;
        	}
        } 
        
        // Once the body is full it is delivered, and all three fields are reset so the next call
        // starts a new frame.
        if (this.received >= this.remaining && this.remaining > 0 && this.received > 0 && this.body != null){
    		showPrompt(0,null);	        		
    		handlePacket(this.body,this.currentPacket,this.extHeader,this.remaining); 
			
        	this.body = null;
        	this.received = 0;
        	this.remaining = 0;
        }
	}
	
	/**
	 * Inflates pData[nOffset..nOffset+nSize) in chunks of up to 512 bytes. The result is a 4-byte
	 * length from ByteCodec.intToBytes followed by the data, so 1300 inflated bytes give a
	 * 1304-byte array. On IOException it returns null.
	 */
	private byte []inflate(byte []pData,int nOffset , int nSize){		 
        ByteArrayInputStream bais = new ByteArrayInputStream(pData,nOffset,nSize);
		byte[] infBytes = null;
		try {
			ZlibInputStream zlibInputStream = new ZlibInputStream(bais);

			int out;
			int bufSize = 512;
			int totalIn = 0;
		
			Vector values = new Vector();
			while(true){
				  byte[] v = new byte[bufSize];
				  out = zlibInputStream.readBytes(v,0,bufSize);

				  if (out != -1){
					  byte[] part = new byte[out];
					  System.arraycopy(v, 0, part, 0, out);
					  values.addElement(part);
					  totalIn += out;
				  }else break;
			}
 
	        int offSet = 4;

	        // 4-byte length prefix followed by the inflated data
	        infBytes = new byte[totalIn+4];
	        
	        System.arraycopy(ByteCodec.intToBytes(totalIn),0,infBytes,0,4);

	        
	        for (int n1 = 0;n1 < values.size();n1++){
	        	byte []v1 = (byte[])values.elementAt(n1); 
	        	int len1 = v1.length;
	        	if ((len1 + offSet) > infBytes.length)len1 = infBytes.length - offSet;
	        	System.arraycopy(v1, 0, infBytes,offSet,len1);
	        	offSet += len1;
	        }	

			return infBytes;
		
		} catch (IOException e) { 
			showPrompt(0, "unzip Error");
		}

		return null;
	}
	
	//处理接收到的数据
    public void handlePacket( byte []pData,RawTradeHeader pHeader,PriceLevel pEHeader,int nDataSize ) {
    	// For type 0xc0a, only the first 12 bytes are decoded as GBK. When the text marker ZLIB!
    	// is found, the data after the marker's five characters is inflated, using the character
    	// index as the byte offset.
    	if ((pHeader.type == 0xc0a) ){ 
    		String szPktDesc = "";

    		if (nDataSize > 12){
    			szPktDesc = ByteCodec.bytesToGbkString(pData, 0, 12);
    		}
    		
        	int nDataOffset = szPktDesc.indexOf("ZLIB!");
        	if (nDataOffset >= 0){
        		nDataOffset += 5;
                pData = inflate(pData,nDataOffset,nDataSize-nDataOffset);
        	}
        	
        }else if (pHeader.type == (short)0x8001){
        	 // volume is the inflated size and must cover the 16-byte inner header.
        	 if (pEHeader == null || pEHeader.volume < 16) return;
 
             ByteArrayInputStream bais = new ByteArrayInputStream(pData,0,nDataSize);

             try {
             	ZlibInputStream zlibInputStream = new ZlibInputStream(bais);

             	int out;
             	int bufSize = 512;
             	int totalIn = 0;
             	ByteArrayOutputStream inflated = new ByteArrayOutputStream();

             	// Inflates exactly volume bytes; if the stream ends early, the packet is dropped.
             	while(totalIn < pEHeader.volume){
             		  byte[] v = new byte[bufSize];
             		  out = zlibInputStream.readBytes(v,0,bufSize);

             		  if (out == -1){
             			 showPrompt(0,null);
             			 return;
             		  }
             		  int count = Math.min(out, pEHeader.volume - totalIn);
             		  inflated.write(v,0,count);
             		  totalIn += count;
             	}
             	pData = inflated.toByteArray();
      
             	nDataSize = pEHeader.volume;
             	
             	// The real header is the first 16 bytes of the inflated data; the body is then
             	// moved down to offset 0. Example: volume 216 leaves a 200-byte body at the start
             	// of a 216-byte array.
             	pHeader.type = ByteCodec.bytesToShort(pData, 0);
             	pHeader.side = pData[2];
             	pHeader.flag = pData[3];
             	pHeader.orderId = ByteCodec.bytesToInt(pData,4);
             	pHeader.header.code = ByteCodec.bytesToShort(pData, 8);
             	pHeader.header.name= ByteCodec.bytesToGbkString(pData, 10, 6);
             	
             	nDataSize = nDataSize - 16;
             	
             	System.arraycopy(pData,16,pData,0,nDataSize);
             } catch (IOException e) {  
 				showPrompt(0, "unzip Error");
				return;
  		 	}
         }
 
    	
    	 showPrompt(0, "send93:"+""+pHeader.type+"...");	 
  	 
    	 // The dispatcher receives every packet before the type switch routes it.
    	 if (dispatcher != null)dispatcher.onPacket(pData,pHeader,nDataSize);
    	 switch (pHeader.type) {
	    // Batch replies built with the matching request type in buildBatchPacket are split up and
	    // each part goes through handlePacket.
	    case -0x7002:
			handleBatchResponse(pData,pHeader,nDataSize);
			break;
		case 0x104:
			// An orderId of 1 returns before the final prompt clear.
			if (pHeader.orderId == 1) {
				showPrompt(0, "Sorry! Not Find.");
				return;
			}
			break;
		case 0x201:
		case 0x407:
		case 0xc0a:
		case 0xd01:
			notifyListeners(pData, pHeader, nDataSize); 
			break;
		case 0x301:
		case 0x303:
		case 0x304:
		case 0x309:
		case 0x30a:
		case 0x30b:
		case 0x30c:
		case 0x40a:
		case 0x505:
		case 0x50c:
		case 0x603:
		case 0x60c:
		case 0x702:
		case 0x703:
		case 0x704:
		case 0x705:
		case 0x706:
		case 0xa01:
		case 0xd05:
		case 0xe01:
			notifyListeners(pData, pHeader, nDataSize); break;	
		case 0x508:
			handleAck(pData,pHeader,nDataSize);
			break;
		case 0xa02:
			notifyListeners(pData, pHeader, nDataSize);
			break;
		default:
			break;
		}
 		showPrompt(0,null); 
    }
    
    /**
     * Copies the non-null codes from pInSec into pOutSec in order, skipping any that
     * AppConfig.indexOfSecurity already finds there; returns the merged count.
     */
    private int mergePackets(LinkedList<FixedString2> pInSec,LinkedList<FixedString2> pOutSec,int nMax) {
   	 
    	if (pOutSec == null)pOutSec = new LinkedList<FixedString2>();
    	for (int n1 = 0;n1 < pInSec.size();n1++){
    		FixedString2 s1 = pInSec.get(n1);
    		if (s1 == null) continue;
    		
    		if (AppConfig.indexOfSecurity(s1, pOutSec) < 0 )pOutSec.add(s1);
    	}
    	
    	return pOutSec.size();
    }
    
    /**
     * Builds one 0xa01 request for several codes: the record without its code field, then each
     * distinct code in turn. Returns null when autoReconnect is off or there are no codes.
     */
    public byte[] buildMultiPacket(LinkedList<FixedString2> pSec,int nSide,int nMax){
    	//生成多股合一的报文 
       	byte[] byRet = null;
    	if (!AppConfig.autoReconnect)return byRet;

     	LinkedList<FixedString2> secs = new LinkedList<FixedString2>();
     	int nNumber = mergePackets(pSec, secs, nMax);

        if (nNumber == 0)return byRet;
         
        // The full record size already holds one code, so n codes need n-1 more. Example: 3 codes
        // take the record bytes plus two extra code slots.
        int nPackSize = TradeRecord.size() + FixedString2.size() * (nNumber-1);
        TradeRecord request = new TradeRecord(); 
		request.orderId = 0;
		request.type = (short)0xa01;
		request.side = (byte)nSide; 
		// The price field carries the number of codes.
		request.price = (short)nNumber;
		
		byRet = new byte[nPackSize];
		int         nOffset     = 0;      
		//1.基本报文头
		System.arraycopy( request.toBytes(), 0, byRet, nOffset, TradeRecord.size() - FixedString2.size() );
		nOffset += (TradeRecord.size() - FixedString2.size()); 
		//2.扩展数据体 
		for (int n1 = 0;n1 < nNumber;n1++){
			FixedString2 s = secs.get(n1);
			if (s != null){
				System.arraycopy(s.toFixedBytes(), 0, byRet,nOffset,FixedString2.size());
				nOffset += FixedString2.size();
			}
		} 
    	
    	return byRet;
    }
    
	/**
	 * Layout: a TradeRequest header, a table of 2-byte lengths (one per packet), then the packets
	 * joined end to end. Example: packets of 30 and 40 bytes give header + 4 + 70 bytes. A null
	 * entry keeps its zero length slot and adds no bytes. The input list is emptied afterwards.
	 */
	public byte[] buildBatchPacket(LinkedList<byte[]> pPackets){
    	//生成批量请求报文
    	
		byte[] byRet = null;
    	if (pPackets == null)return byRet;
    	
    	int nPacketNum = pPackets.size();
    	if (nPacketNum <= 0) return byRet;
    	
        int nHeaderSize = TradeRequest.size();
        int nPackSize = nHeaderSize +  nPacketNum * 2;//2 plength
        // Packet data starts right after the length table.
        int         nOffset     = nPackSize;
        for (int n1 = 0; n1 < nPacketNum; n1++) {
        	byte[] p1 = pPackets.get(n1);
        	if (p1 != null)nPackSize += p1.length;
        }

        TradeRequest request = new TradeRequest();
		
		request.price = (short)nPacketNum;
		request.type = (short)-0x7002;
		
		byRet = new byte[nPackSize];
		//1.基本报文头
		System.arraycopy( request.toBytes(), 0, byRet, 0, nHeaderSize);
		//2.扩展数据体 
		for (int n1 = 0;n1 < nPacketNum;n1++){
			byte[] p1 = pPackets.get(n1);
			if (p1 != null){
				short nLen = (short)p1.length;
				System.arraycopy(ByteCodec.shortToBytes(nLen), 0, byRet,nHeaderSize,2);
				// nHeaderSize now serves as the write position inside the length table.
				nHeaderSize += 2;
				System.arraycopy(p1, 0, byRet,nOffset,nLen);
				nOffset += nLen; 
			}
		} 
		pPackets.clear();
    	
    	return byRet;
    }
       
    /**
     * Builds a single-code 0x50c request of exactly TradeRecord.size() bytes: the record bytes
     * before the code field, then the code. Returns null for a null code.
     */
    public static byte[] buildPacket( FixedString2 pSec,int nOrderId,int nSide) {
        byte []byRet = null;

        if( pSec == null ) {
            return byRet;
        }

        int nSize = TradeRecord.size();
        int nDataSize = nSize;
        TradeRecord request = new TradeRecord();
        request.header = pSec;
        
		request.side = (byte)nSide; 
		request.type = (short)0x50c;
		request.price = 1;
		request.orderId = nOrderId;
      
        byRet = new byte[nDataSize];
        int         nOffset     = 0;      
        //1.基本报文头
        System.arraycopy( request.toBytes(), 0, byRet, nOffset, TradeRecord.size() - FixedString2.size() );
        nOffset += (TradeRecord.size() - FixedString2.size()); 
        //2.扩展数据体
        byte []aCode = pSec.toFixedBytes();
        int codeSize = FixedString2.size();
        System.arraycopy(aCode , 0, byRet, nOffset, codeSize );

       	return byRet; 
    }

    /**
     * Layout: a 2-byte count, that many 2-byte lengths, then sub-packets, each with a 16-byte
     * header and a body. Each length includes the header. Example: count 2 with lengths 40 and 26
     * puts the first sub-packet at offset 6 with a 24-byte body and the second at 46 with a
     * 10-byte body.
     */
    public void handleBatchResponse( byte[] pData,RawTradeHeader pHeader,int nDataSize ) throws NullPointerException{
        //explode the batch response into its component packets and handle each one
        int        nOffset     = 2; 
        short      aType[]     = null;
        int        count       = 0; 
        short nPacket = ByteCodec.bytesToShort(pData, 0); 
        String szPacketNum = "";
        szPacketNum += nPacket;
        if (nPacket > 0){
	        // Stops when the length table would run past the data.
	        if (nOffset + nPacket * 2 > nDataSize || nOffset + nPacket * 2 > pData.length) return;
	        aType = new short[nPacket];   
	        while( count < nPacket) {
	        	aType[count] = ByteCodec.bytesToShort(pData, nOffset);
	        	nOffset += 2; 
	        	count++;
	        }
	        
	        count = 0;
        }else return;

        int nPos = nOffset;
        while( count < nPacket && nOffset < nDataSize ) {
            //extract the next packet
            RawTradeHeader response = new RawTradeHeader();
            // Each sub-header needs the 2-byte type, 6 bytes of side/flag/orderId and the code
            // field.
            if (nPos < 0 || nPos + 2 + 6 + FixedString2.size() > pData.length) {
            	return;
            }
            short context = ByteCodec.bytesToShort(pData, nPos);

            nPos += 2;
            int nBodyOffset = parsePacketHeader( response, context, pData ,nPos);
            // A length below 16 cannot hold the sub-header, so processing stops.
            if (nBodyOffset < 0 || nBodyOffset > pData.length || aType[count] < 0x10) {
            	return;
            }
            byte[] body = new byte[aType[count]-0x10];
    	
            // The body is copied only when it ends exactly at the array end or when length plus
            // offset stays within pData.length; other cases stop processing.
            if( (aType[count] + nBodyOffset) >  (pData.length + 0x10) ) { 

            	return;
            }else if( (aType[count] + nBodyOffset) == (pData.length + 0x10) ) {  
                System.arraycopy(pData, nBodyOffset, body, 0, aType[count]-0x10);
            }else if( (aType[count] + nBodyOffset) > pData.length ) { 
            	return;
            }else {  
                // The length counts the 16-byte sub-header that precedes the body.
                System.arraycopy(pData, nBodyOffset, body, 0, aType[count]-0x10);
            }
            handlePacket( body, response,null, aType[count]-0x10 );
			
			// Moves to the next sub-packet by its full length, including its header.
			nOffset += aType[count];
			count++; 
			nPos = nOffset;
        } 
    }

    public void handleAck( byte[] pData,RawTradeHeader pHeader,int nDataSize ) throws NullPointerException {
        // Reads a 4-byte length and decodes that many GBK bytes only when they fit both nDataSize
        // and the array.
        if ( pData == null || nDataSize < 4 || pData.length < 4 ) return;
        int nSize = ByteCodec.bytesToInt(pData, 0);
 
        if( nSize > 0 && nSize <= nDataSize - 4 && nSize <= pData.length - 4 ) {
        	ByteCodec.bytesToGbkString(pData, 4, nSize);
        }
    }    
    
    /**
     * Calls each non-null listener in the order it was added.
     */
    public final void notifyListeners(byte[] pData, RawTradeHeader pHeader,int nDataSize){    //通知所有监听者，数据已经收到
    	if (this.listeners.size() <= 0 ) return;
        for( int n = 0;n < this.listeners.size();n++ ) { 
           	ResponseListener listener = this.listeners.get(n);
            if( listener != null ) { 
                listener.onDataReceived( pData, pHeader,nDataSize );
            }
        }
    } 

	@Override
	public void run() throws NullPointerException{
		// Loops forever. Cancel makes it idle in 100 ms steps; service mode always calls receive()
		// and resets the state to None. Otherwise None connects, Reconn reconnects, and Open or
		// Conn receives. An interrupt sets Reconn, so the next pass reconnects.
		for (;;){
			try {
				if (connectState == ActionType.TConnectCancel){  
					Thread.sleep(100);
					
				}else{
					if (AppConfig.isServiceMode()){ 
						receive();
						connectState = ActionType.TConnectNone;
					}else 
					if (connectState == ActionType.TConnectNone)connect();
					else if (connectState == ActionType.TConnectReconn){
						reconnect(); 
					}else if (connectState == ActionType.TConnectOpen || connectState == ActionType.TConnectConn)
						receive();
				} 
				
				Thread.sleep(10);
				// Locks on this, the same monitor that sendHeartbeat holds.
				synchronized (this) {
					if (ConnectionManager.flushMode == 0) idleTime = 0; 
					else idleTime += 10 + 60;
				} 
				
				
			} catch (InterruptedException e) { 
	    		connectState = ActionType.TConnectReconn;
			}
		}
		
	}    
	
	public void setConfig(QueryResponse pConfig){
		if (pConfig != null){
			config = pConfig;
		}
	}
	
	public QueryResponse getConfig(){
		if (this.config != null && this.config.header.name == ""){
			this.config.header.name = "600000";this.config.name = "浦发银行";this.config.header.code = 0x1101;
		}
		return this.config;
	}	
	 
	/**
	 * Stores the entry through StockListStore.addRecent; nothing is sent on the connection.
	 */
	public boolean sendConfig(QueryResponse pConfig){ 
		return StockListStore.addRecent(pConfig);
	}
	
	/**
	 * Sent with the heartbeat flag, so no waiting indicator appears and lastSent keeps the last
	 * real request.
	 */
	public synchronized boolean sendHeartbeat() { 
		boolean bOK = false; 
			byte [] buf = new MessageMagic().toBytes();
			
			bOK = sendBytes(buf,MessageMagic.size() ,true);
			if (!bOK)
				Logger.log("PublicClass", "SendHeart:false"+connectState.ordinal());	 
		 
		return bOK; 
	}
	
    public final void addListener( ResponseListener pListener ) {
        // Null entries and listeners already in the list (by equals) are ignored.
        if ( pListener != null && this.listeners.indexOf( pListener ) < 0 ) {
            this.listeners.add( pListener );
        } 
    }

    /**
     * Returns false for null or for a listener that is not in the list.
     */
    public final boolean removeListener( ResponseListener pListener ) {
    	boolean result = false;
        if ( pListener != null && this.listeners.indexOf( pListener ) >= 0 ) {
            result = this.listeners.remove( pListener );
        } 
        return result;
    } 
	    
    /**
     * Only non-empty text is logged; null or empty text just clears, with no other effect.
     */
    public void showPrompt( int id, String pText ){
		if ( pText != null && pText.length() > 0 )
			Logger.debug( "PublicClass SetPromptText", pText );
    } 

    /**
     * Zero bytes leave the sum unchanged; the byte sum wraps, so 100 + 100 gives -56.
     */
    public byte addChecksum( byte pByte ) {
        if ( pByte != 0 )
        	this.checksum += pByte;
        return this.checksum;
    }
    /**
     * Sends a 0xa01 request whose count field is zero, with an all-zero code, so the payload fills
     * TradeRecord.size() bytes to match the header; checkConnection then sends it.
     */
    public void sendExit() {
    	int nLen = TradeRecord.size();
    	TradeRecord request = new TradeRecord();   
    	if(request != null) {
    		request.type = (short)0xa01;	
    		request.side =(byte)0;
    		request.price=(short)0;

            writeHeader( nLen, true );
    		sendRequest( request );
    		sendPacket((FixedString2)null);
    		checkConnection( true ); 	
    	}	     
    }
}
