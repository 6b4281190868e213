/*
 * Sends quote and stock-list requests over a ConnectionManager and turns the replies into cached
 * quote tables, GRID text for the UI callback, alert messages or files on disk. onPacket is the
 * entry point for incoming packets and routes each one by header type. The type-513 and type-1285
 * handlers accept a reply only when its side equals the connection's current checksum. The 513
 * handler also needs orderId to equal this object's hashCode, which are the values requestStocks
 * stamps on its request. The static tables quoteCache, stockCache and defaultStocks are shared by
 * all instances and back the static lookups and the prefix stock search. Previous/next navigation
 * walks the one stock table chosen by a code.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.LoginRequest;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResult;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.RecordList2;
import com.QL.QLRYHAndroid.tzt.android.protocol.SecurityRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradingSession;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedList;

public class QuoteDispatcher{
    /**
     * Stock tables keyed by the decimal string of PacketBits.getTopTwelveBits of a market code,
     * shared by every instance and read through getStockTable.
     */
    static Hashtable<String, RecordList2> stockCache = new Hashtable<String, RecordList2>();

    /**
     * Every request method uses this without a null check; only the type-290 branch of onPacket
     * tests it for null.
     */
    private ConnectionManager connection;

    QuoteDispatcher(ConnectionManager client) {
        connection = client;
    }

    /**
     * Quote results keyed by the decimal string of a code, filled by onQuoteUpdate and read by
     * findQuote; fewer than two entries at connect time triggers sendDataRequest.
     */
    static Hashtable<String, QueryResult> quoteCache = new Hashtable<String, QueryResult>();

    /**
     * Extra records searched last by searchStocks; when null they are skipped.
     */
    static SecurityRecord[] defaultStocks = null;

    short[] shortData = null;

    /**
     * Last stock request packet built by requestStocks, dropped when a type-513 reply arrives.
     */
    byte[] pendingBytes = null;

    /**
     * Unknown types are ignored. Type 513 clears pendingBytes before parsing, so the stored
     * request is dropped even when the reply is then rejected.
     */
    public final void onPacket(byte[] data, RawTradeHeader header, int length) {
        switch (header.type) {
        case 3585:
            handleErrorResponse(data, header, length);

            break;
        case 513:
            pendingBytes = null;
            handleGridResponse(data, header, length);
            break;
        // Acts only while the connection is TConnectOpen; moving the state to TConnectConn makes
        // later 290 packets no-ops until something sets the state back.
        case 290:
            if (connection != null
                    && connection.connectState == ActionType.TConnectOpen) {
                connection.connectState = ActionType.TConnectConn;

                if (connection.reconnecting) {
                    ActivityLauncher.closeProgress(null);
                }

                // With fewer than two cached quotes, a type-1801 request is sent so that
                // onQuoteUpdate refills the cache; otherwise a reconnect only rechecks the
                // connection.
                if (quoteCache == null || quoteCache.size() < 2) {
                    sendDataRequest();
                } else if (connection.reconnecting) {
                    connection.checkConnection(false);
                }

                // Both reconnect flags are reset after every open handled here, whichever branch
                // ran.
                connection.reconnecting = false;
                connection.retryCount = 0;
            }
            break;
        case 1285:
            handleCompressedData(data, header, length);
            break;
        case 1801:
            onQuoteUpdate(data, header, length);
            break;
        }
    }

    /**
     * Sends one type-257 request and, when checkConnection returns false, closes the progress
     * display and shows a failure toast.
     */
    public void requestInitData() {
        Logger.log("CDealInitStock", "RequestInitData");

        // The payload is 12 bytes rounded up to whole FixedString2 records: a record size of 10
        // gives 12/10 + 1 = 2 records, a size of 12 gives 1. The header size is the TradeRecord
        // without its embedded FixedString2, plus those records.
        int size = FixedString2.size() * 0;
        size += 12;
        int dataRecord = (size / FixedString2.size())
                + ((size % FixedString2.size()) == 0 ? 0 : 1);
        size = TradeRecord.size() - FixedString2.size() + dataRecord
                * FixedString2.size();
        this.connection.sendHeader(size);
        TradeRecord bufRequest = new TradeRecord(dataRecord);

        bufRequest.type = 257;
        bufRequest.side = 0;
        bufRequest.price = (short) dataRecord;

        // The header record goes out first, then one sendPacket per record, matching the record
        // count placed in price.
        this.connection.sendRequest(bufRequest);

        for (int i = 0; i < dataRecord; ++i) {
            this.connection.sendPacket(null);
        }

        if (!this.connection.checkConnection(false)) {
            ActivityLauncher.closeProgress(null);
            ActivityLauncher.showToast("\u53d1\u9001\u8bf7\u6c42\u5931\u8d25!");
        }
    }

    /**
     * Uses the same sizing as requestInitData, but with type 1801 and written through writeHeader;
     * the type-1801 reply is handled by onQuoteUpdate.
     */
    public void sendDataRequest() {
        int keySize = FixedString2.size() * 0;
        keySize += 12;
        int dataRecord = (keySize / FixedString2.size())
                + ((keySize % FixedString2.size()) == 0 ? 0 : 1);
        keySize = TradeRecord.size() - FixedString2.size() + dataRecord
                * FixedString2.size();
        this.connection.writeHeader(keySize, true);
        TradeRecord bufRequest = new TradeRecord(dataRecord);

        bufRequest.type = 1801;
        bufRequest.side = 0;
        bufRequest.price = (short) dataRecord;

        this.connection.sendRequest(bufRequest);

        for (int i = 0; i < dataRecord; ++i) {
            this.connection.sendPacket(null);
        }

        this.connection.checkConnection(false);
    }

    /**
     * Sends one type-513 packet naming the first min(selectedStocks.size(), size) selected stocks.
     * Returns false without sending when that count is zero or less.
     */
    public boolean requestStocks(int size) {
        int count = Math.min(StockListStore.selectedStocks.size(), size);
        if (count > 0) {
            TradeRecord req = new TradeRecord();
            int packetSize = FixedString2.size() * (short) count + 20;
            req.type = 513;
            // side takes the incremented checksum and orderId takes this object's hashCode.
            // handleGridResponse drops any reply whose side or orderId differs, so only the reply
            // to the latest request is used.
            req.side = ++this.connection.checksum;
            req.price = (short) count;
            req.orderId = hashCode();
            this.pendingBytes = new byte[packetSize];
            byte[] hdr = req.toBytes();
            // Only the header bytes of the TradeRecord, without its embedded FixedString2, are
            // copied; one FixedString2 per stock follows from that offset.
            System.arraycopy(hdr, 0, pendingBytes, 0, TradeRecord.size()
                    - FixedString2.size());

            int offset = 0
                    + (TradeRecord.size() - FixedString2.size());
            for (int i = 0; i < count; i++) {
                QueryResponse rec = StockListStore.selectedStocks.get(i);
                if (rec != null) {
                    byte[] buf = rec.header.toFixedBytes();
                    System.arraycopy(buf, 0, pendingBytes, offset,
                            FixedString2.size());

                    offset+= FixedString2.size();
                }
            }
            this.connection.sendData(this.pendingBytes, packetSize);

            return true;
        }

        return false;
    }

    /**
     * Turns a type-513 reply into GRID0 text for ActivityLauncher.callback; any parse failure
     * drops the whole reply without notifying.
     */
    public void handleGridResponse(byte[] data, RawTradeHeader header, int length) {
        if (header.side != this.connection.checksum
                || header.orderId != hashCode() || data == null) {
            return;
        }

        if (length < 4 || header.type != 513) {
            return;
        }

        // Layout: a short count at offset 0, then snapshots from offset 4, so replies shorter than
        // 4 bytes are dropped above. parse returns the next offset, or a negative value on
        // failure, and the same QuoteSnapshot is reused for each record.
        short count = ByteCodec.bytesToShort(data, 0);
        short h = 3;
        int pos = 4;
        String responseText = "key=3594\r\n<GRID0>";

        QuoteSnapshot dataPrice = new QuoteSnapshot();
        for (int i = 0; i < count; i++) {
            pos = QuoteSnapshot.parse(dataPrice, data, pos);
            if (pos < 0) {
                return;
            }

            FixedString2 header2 = dataPrice.header;
            if (header2 == null) {
                return;
            }

            // Field 3 of the index section is the current value and the data section's sessionId
            // is the base for the rate. The price is the value divided by the per-market divisor
            // from AppConfig.
            int value = dataPrice.indexSection.getField(h);
            int prevClose = dataPrice.dataSection.sessionId;
            float price = (float) value / AppConfig.getMarketCode(header2.code);
            float rate = 0.0F;

            // The rate is a percentage against the base and stays 0 when either is non-positive:
            // value 1050 with base 1000 gives 50*100/1000 = 5.0.
            if (prevClose > 0 && value > 0) {
                rate = (value - prevClose) * 100.0F / prevClose;
            }

            QueryResponse matchedStock = AppConfig.findStockItem(header2,
                    StockListStore.selectedStocks);
            // Each row is code|name|selected-list name|price|rate| followed by CRLF.
            responseText += header2.code + "|" + header2.name + "|"
                    + matchedStock.getName() + "|" + price + "|" + rate + "|"
                    + "\r\n";
        }

        responseText += "</GRID0>\r\n";
        if (responseText.length() > 0) {
            if (ActivityLauncher.callback != null) {
                ActivityLauncher.callback.onNotify(responseText, responseText.length(), ActivityLauncher.getInstance().getTopActivity());
            }
        }
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * Gates handleErrorResponse: it is cleared after the first alert is posted and set again by
     * sendQuoteRequest with quoteSize 0.
     */
    public boolean alertEnabled = true;

    /**
     * Parses a type-1801 packet from offset 0 and replaces any cached entry under the same code
     * string.
     */
    public void onQuoteUpdate(byte[] data, RawTradeHeader header, int length)
            throws NullPointerException {
        QueryResult item = new QueryResult();
        QueryResult.parse(item, data, 0);

        if (quoteCache != null && item != null) {
            quoteCache.remove(String.valueOf(item.code));
            quoteCache.put(String.valueOf(item.code), item);
        }
    }

    /**
     * Sends three type-3585 requests for one code, with market codes 0x1000 (used only when the
     * caller's code is 0), 0x2000 and 0x4000, then sends the result of buildBatchPacket once. The
     * caller's codeName is changed in place: its code ends as 0x4000 and its name may gain an H
     * prefix.
     */
    public void sendQuoteRequest(FixedString2 codeName, int quoteSize) {

        LinkedList<byte[]> dataList = new LinkedList<byte[]>();
        dataList.clear();
        
        if (codeName == null) {
            return;
        }
        
        TradeRecord tradeRecord1 = new TradeRecord();
        tradeRecord1.type = 3585;
        tradeRecord1.price = 1;
        // orderId carries quoteSize, and handleErrorResponse reacts only to orderId 0.
        tradeRecord1.orderId = quoteSize;
        if(codeName.code == 0) codeName.code = (short) 0x1000;
        tradeRecord1.header = codeName;
        
        byte[] byteTxCtx1 = new byte[(short) TradeRecord.size()];
        // Each request is serialized at once, so later changes to codeName do not alter arrays
        // already in dataList.
        System.arraycopy(tradeRecord1.toBytes(), 0, byteTxCtx1, 0, TradeRecord
                .size()
                - FixedString2.size());
        int offset = 0
                + (TradeRecord.size() - FixedString2.size());
        byte[] buf1 = codeName.toFixedBytes();
        System.arraycopy(buf1, 0, byteTxCtx1, offset,
                FixedString2.size());
        if(dataList!=null && byteTxCtx1!=null && byteTxCtx1.length>0)
        dataList.add(byteTxCtx1);
        
        
        TradeRecord tradeRecord2 = new TradeRecord();
        tradeRecord2.type = 3585;
        tradeRecord2.price = 1;
        tradeRecord2.orderId = quoteSize;

        // Names shorter than six characters get an H prefix unless they already start with h or H:
        // "700" becomes "H700" and "600000" is unchanged. The first request keeps the unprefixed
        // name.
        if(codeName.name.length()<6 && !(codeName.name.startsWith("h") || codeName.name.startsWith("H")))
        {
            codeName.name="H" + codeName.name;
        }

        codeName.code = (short) 0x2000;
        tradeRecord2.header = codeName;
        
        byte[] byteTxCtx2 = new byte[(short) TradeRecord.size()];
        System.arraycopy(tradeRecord2.toBytes(), 0, byteTxCtx2, 0, TradeRecord
                .size()
                - FixedString2.size());

        offset = 0
                + (TradeRecord.size() - FixedString2.size());
        byte[] buf2 = codeName.toFixedBytes();
        System.arraycopy(buf2, 0, byteTxCtx2, offset,
                FixedString2.size());
        if(dataList!=null && byteTxCtx2!=null && byteTxCtx2.length>0)
        dataList.add(byteTxCtx2);
        
        
        TradeRecord tradeRecord3 = new TradeRecord();
        tradeRecord3.type = 3585;
        tradeRecord3.price = 1;
        tradeRecord3.orderId = quoteSize;

        codeName.code = (short) 0x4000;
        tradeRecord3.header = codeName;
        
        byte[] byteTxCtx3 = new byte[(short) TradeRecord.size()];
        System.arraycopy(tradeRecord3.toBytes(), 0, byteTxCtx3, 0, TradeRecord
                .size()
                - FixedString2.size());

        offset = 0
                + (TradeRecord.size() - FixedString2.size());
        byte[] buf3 = codeName.toFixedBytes();
        System.arraycopy(buf3, 0, byteTxCtx3, offset,
                FixedString2.size());

        if(dataList!=null && byteTxCtx3!=null && byteTxCtx3.length>0)
        dataList.add(byteTxCtx3);
        
        byte[] d=this.connection.buildBatchPacket(dataList);
        
        if(d!=null && d.length>0)this.connection.sendData(d , d.length);
        
        // A zero-size request re-arms the alert, so the next matching reply can notify again.
        if(quoteSize==0)this.alertEnabled = true;
        
    }

    /**
     * Handles replies to requests sent with orderId 0, and only while alertEnabled is set; it
     * alerts on the first parsed record.
     */
    public void handleErrorResponse(byte[] data, RawTradeHeader header,
            int length) throws NullPointerException {
        if (header.orderId != 0 || !this.alertEnabled)
            return;

        try {
            // The layout matches the grid reply: a short count at 0 and records from 4. A negative
            // count throws at array allocation and is caught below; a record that fails to parse
            // drops the reply.
            short count = ByteCodec.bytesToShort(data, 0);

            int pos = 4;
            QueryResponse stocks[] = new QueryResponse[count];
            for (int i = 0; i < count; ++i) {
                stocks[i] = new QueryResponse();
                SecurityRecord stock = new SecurityRecord();
                pos = SecurityRecord.readFrom(stock, data, pos);
                if (pos < 0) {
                    return;
                }
                stocks[i] = stock.toParsedRecord();
            }
            if (stocks != null && stocks.length > 0) {
                QueryResponse stock = stocks[0];
                if (stock != null && this.alertEnabled) {
                    // The first record is posted as message 3401 and also sent to the callback as
                    // key=3401 text with its name as errormsg. alertEnabled is then cleared, so
                    // later replies are ignored.
                    MessageDispatcher.postMessage(
                            3401, stock,
                            4097);
                    this.alertEnabled = false;

                    String message = "key=3401\r\nerrorno=1" + "\r\n"
                            + "errormsg=" + stock.getName() + "\r\n";
                    if (ActivityLauncher.callback != null) {
                        ActivityLauncher.callback.onNotify(message,
                                message.length(), ActivityLauncher.getInstance()
                                        .getTopActivity());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Writes the payload of a type-1285 reply to a file named in the packet. Returns true only
     * after both writes, the flush and the close succeed.
     */
    public boolean handleCompressedData(byte[] data, RawTradeHeader header, int length) {
        boolean processed = false;

        if (header.side != this.connection.checksum
                || header.type != 1285) {
            return false;
        }

        LoginRequest packet = new LoginRequest();
        // The LoginRequest fields are followed by a 4-byte payload length and then the payload. A
        // non-positive length, a payload that runs past the array, or a path that isContainedPath
        // rejects returns false without writing.
        int pos = LoginRequest.parse(packet, data, 0);

        if (pos >= 0) {
            int sz = ByteCodec.bytesToInt(data, pos);
            pos += 4;

            byte[] compressed = null;
            if (sz > 0) {
                compressed = new byte[sz];
                if (pos + sz <= data.length) {
                    System.arraycopy(data, pos, compressed, 0, sz);

                    String outputFile = packet.extra;
                    if (!isContainedPath(outputFile)) {
                        return false;
                    }
                    DataFile file = new DataFile(outputFile, true);

                    try {
                        // The file receives the re-serialized packet followed by the payload
                        // bytes.
                        file.write(packet.toBytes());

                        file.write(compressed);

                        file.output.flush();
                        file.close();
                        processed = true;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // After a failed write the file is closed here; on success it was already
                        // closed above.
                        if (!processed) {
                            try {
                                file.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return processed;
    }

    /**
     * Accepts only relative paths that never climb above their start: a/../b goes through depths
     * 1, 0, 1 and passes, while ../x reaches -1 and fails. Empty and . segments are ignored, and
     * both slash kinds split segments, so a\..\..\b also fails. Null, absolute and slash-leading
     * names fail.
     */
    private static boolean isContainedPath(String name) {
        if (name == null || new File(name).isAbsolute()
                || name.startsWith("/") || name.startsWith("\\")) {
            return false;
        }
        int depth = 0;
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else if (part.length() > 0 && !part.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    /**
     * The key is the top-twelve-bits value of code, the same key form getStockTable uses. Returns
     * null when the cache is empty or has no entry for that key.
     */
    public static QueryResult findQuote(short code) {
        QueryResult result = null;
        short key = 0;

        if (quoteCache != null && quoteCache.size() > 0) {
            key = (short) PacketBits.getTopTwelveBits(code);
            result = quoteCache.get(String.valueOf(key));
        }

        return result;
    }

    /**
     * Picks the session entry from the cached quote by PacketBits.fromBcd(code), falling back to
     * index 0 when out of range. Without a quote it builds fixed values only when
     * AppConfig.htcEnabled is set, and otherwise returns null.
     */
    public static TradingSession findPriceInfo(short code) {
        QueryResult rec = findQuote(code);
        TradingSession item = null;

        if (rec == null) {
            if (AppConfig.htcEnabled) {
                item = new TradingSession();
                item.market = 0x1000;
                item.startMinute = 570;
                item.endMinute = 690;
                // prevClose is raised by each span's length: 690 - 570 = 120 and 900 - 780 = 120,
                // for 240 in total.
                item.prevClose += item.endMinute - item.startMinute;
                item.resumeMinute = 780;
                item.limitDown = 900;
                item.prevClose += item.limitDown - item.resumeMinute;
            }
        } else {
            int index = PacketBits.fromBcd(code);
            if (index < 0 || index >= rec.count) {
                index = 0;
            }

            item = rec.entries[index];
        }
        return item;
    }

    /**
     * Prefix search over three stock tables and then defaultStocks; returns how many records were
     * added to output. A keyword that starts with a digit matches codes, otherwise it matches
     * suffixes. A null or empty keyword returns 0.
     */
    public static int searchStocks(String keyword, LinkedList<QueryResponse> output, int matchType) {
        int stockType;
        int match = 0;
        if (keyword == null || keyword.length() <= 0) {
            return 0;
        }

        int count = 0;
        if (Character.isDigit(keyword.charAt(0))) {
            stockType = 0;
        } else {
            stockType = 1;
        }
        // Tables are searched in this fixed order, and once output holds more than ten entries the
        // later searches add nothing, so earlier tables take the slots.
        SecurityRecord[] stocks = getStockTable((short) 0x1200);
        if (stocks != null) {
            count = matchStocks(keyword, stocks, output, stockType);
            match += count;
        }
        stocks = getStockTable((short) 0x1100);
        if (stocks != null) {
            count = matchStocks(keyword, stocks, output, stockType);
            match += count;
        }
        stocks = getStockTable((short) 0x4600);
        if (stocks != null) {
            count = matchStocks(keyword, stocks, output, stockType);
            match += count;
        }
        count = matchDefaultStocks(keyword, output, stockType);
        match += count;

        return match;
    }

    /**
     * Returns the records cached under the top-twelve-bits key of stockType, or null when the
     * cache is empty or lacks that key.
     */
    public static SecurityRecord[] getStockTable(short stockType) {
        SecurityRecord[] stocks = null;
        if (stockCache != null && stockCache.size() > 0) {
            String key = String
                    .valueOf(PacketBits.getTopTwelveBits(stockType));

            if (stockCache.containsKey(key)) {
                RecordList2 pool = (RecordList2) stockCache.get(key);
                stocks = pool.records;
            }
        }

        return stocks;

    }

    /**
     * Adds each record whose code (matchType 0) or suffix (any other value) starts with keyword;
     * for example "60" matches "600000". Adds nothing when output already has more than ten
     * entries and returns right after adding the eleventh.
     */
    public static int matchStocks(String keyword, SecurityRecord[] stocks,
            LinkedList<QueryResponse> output, int matchType) {
        if (output.size() > 0xa) {
            return 0;
        }
        int match = 0;
        for (int i = 0; i < stocks.length; ++i) {
            String stockKey = (matchType == 0) ? stocks[i].getCode()
                    : stocks[i].getSuffix();
            if (stockKey.indexOf(keyword) == 0) {
                output.add(stocks[i].toParsedRecord());
                ++match;

                if (output.size() > 0xa) {
                    return match;
                }
            }
        }
        return match;
    }

    /**
     * Applies the same cap and prefix match to defaultStocks and returns 0 when it is null.
     */
    public static int matchDefaultStocks(String keyword, LinkedList<QueryResponse> output, int matchType) {
        if (output.size() > 0xa) {
            return 0;
        }

        int match = 0;
        if (defaultStocks != null) {
            int count = matchStocks(keyword, defaultStocks, output, matchType);
            match += count;

        }

        return match;
    }

    /**
     * Looks up code in the stock table of its market. scope 0 returns the match. scope -1 returns
     * the non-null record before it, or the last record when the match is first. scope 1 returns
     * the record after the first match, wrapping to stocks[0]. Records with a null code are
     * skipped, and null is returned when nothing matches.
     */
    public SecurityRecord locateStock(FixedString2 code, int scope) {
        if (code == null)
            return null;

        short pivotCode = (short) PacketBits.getTopTwelveBits(code.code);
        boolean found = false;
        int lastKeyIndex = 0;

        SecurityRecord[] stocks = getStockTable(pivotCode);
        if (stocks != null && stocks.length > 0) {
            int i = 0;
            for (i = 0; i < stocks.length; i++) {
                SecurityRecord item = stocks[i];
                if (item == null || item.code == null) {
                    continue;
                }

                // This check runs before the match test, so with scope 1 the record after the
                // match is returned: for A,B,C a match on B returns C, and a match on C falls
                // through to stocks[0], which is A.
                if (found && scope == 1) {
                    return item;
                }

                if (code.matches(item.code)) {
                    if (scope == 0) {
                        return item;
                    }

                    if (scope == -1) {
                        if (i == 0) {
                            return stocks[stocks.length - 1];
                        }

                        return stocks[lastKeyIndex];
                    }

                    found = true;
                }
                // Only non-null records update this index, so scope -1 skips null gaps: for A,B,C
                // a match on B returns A.
                lastKeyIndex = i;
            }

            if (found && scope == 1) {
                return stocks[0];
            }
        }

        return null;
    }

    /**
     * Wraps locateStock with scope -1 and converts the record to a QueryResponse.
     */
    public QueryResponse findPreviousStock(FixedString2 code) {
        if (code == null) {
            return null;
        }

        SecurityRecord item = locateStock(code, -1);
        if (item != null) {
            return item.toParsedRecord();
        }
        return null;
    }

    /**
     * Wraps locateStock with scope 1 and converts the record to a QueryResponse.
     */
    public QueryResponse findNextStock(FixedString2 code) {
        if (code == null) {
            return null;
        }

        SecurityRecord item = locateStock(code, 1);
        if (item != null) {
            return item.toParsedRecord();
        }
        return null;
    }
}
