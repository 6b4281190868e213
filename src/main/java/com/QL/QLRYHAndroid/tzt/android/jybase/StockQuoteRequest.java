/*
 * Shows a list for request code "117" and, for the selected row, posts delayed message 3804
 * carrying that row's stock code. The stock column position comes from the first response page.
 * Received packets cause no reload, unlike the withdraw handlers.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class StockQuoteRequest extends JyRequestHandler {

    public int stockIndex = -1;

    public StockQuoteRequest() {
        prepareRequest("117");
        stockIndex = -1;
    }

    //读取各列索引
    @Override
    void onResponseParsed(ResponseData data) {
        if (data != null) {
            if (pageOffset == 0) {
                stockIndex = data.getInt("StockIndex", -1);
            }
        }
    }

    @Override
    void onPacketRead(ResponseData data) {

    }

    @Override
    protected void buySale() {
        // buySale and undoBuySale therefore do the same work.
        undoBuySale();
    }

    @Override
    protected void undoBuySale() {
        int nPos = resultState;
        if (resultState >= 0 && resultState < rowList.size()) {
            String[] row = rowList.get(nPos);
            // A missing "StockIndex" key leaves stockIndex at -1, so nothing is sent; the third
            // argument is 4097 when whiteFlag is 1, else 1.
            if (row != null && nPos >= 0 && stockIndex >= 0 && row.length > stockIndex) {
                String code = row[stockIndex];
                QueryResponse orderQueryMsg = new QueryResponse();
                orderQueryMsg.header.name = code;
                orderQueryMsg.header.code = 0;
                if (whiteFlag == 1)
                    MessageDispatcher.handleDelayedMessage(3804,
                            orderQueryMsg, 4097);
                else
                    MessageDispatcher.handleDelayedMessage(3804,
                            orderQueryMsg, 1);
            }
        }
    }
}
