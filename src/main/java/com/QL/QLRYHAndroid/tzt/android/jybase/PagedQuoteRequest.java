/*
 * Builds the text of a paged quote request and tracks where the user is in the paged list.
 * startPos is the first row of the page requested, currentPos the chosen item, totalCount the
 * number of items known and pageSize the rows per page; pageForward and pageBack move startPos by
 * pageSize - 1, the same count sent as Volume. items holds the codes given to setItems, and
 * nextItem and previousItem copy the code at the new position into currentItem, which buildRequest
 * uses when no target item is passed.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import java.util.LinkedList;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class PagedQuoteRequest {
    public int startPos = 0;
    public int currentPos = 0;
    public int totalCount = 0;
    public int maxCount = 15;
    public int pageSize = 15;
    public String hsFields = "";
    public String stockCode = "";
    public String stockName = "";
    public String extra = "";
    public String currentItem = "";
    LinkedList<String> items = new LinkedList<>();

    public String buildRequest(String targetItem, int timeStamp) {
        int colCount = 0;
        // A null or empty target falls back to currentItem, which may itself be empty.
        if (targetItem == null || targetItem.compareTo("") == 0) {
            targetItem = this.currentItem;
        }
        StringBuffer value = new StringBuffer();
        // Action 80 when there is no stock code, 81 with a code but no target item, 82 with both;
        // MaxCount is sent in every case.
        if (this.stockCode == null || this.stockCode.length() <= 0) {
            value.append("Action=80\r\n");
            value.append(String.format("MaxCount=%d\r\n", Integer.valueOf(this.maxCount)));
        } else if (targetItem == null || targetItem.length() < 1) {
            value.append("Action=81\r\n");
            value.append("StockCode=");
            value.append(this.stockCode);
            value.append("\r\n");
            value.append(String.format("MaxCount=%d\r\n", Integer.valueOf(this.maxCount)));
        } else {
            value.append("Action=82\r\n");
            value.append("StockCode=");
            value.append(this.stockCode);
            value.append("\r\n");
            value.append(String.format("MaxCount=%d\r\n", Integer.valueOf(this.maxCount)));
        }
        value.append(String.format("StartPos=%d\r\n", Integer.valueOf(this.startPos)));
        value.append(TradeRequestBuilder.nextReqNo());
        // hsFields is split into lines; the first normally becomes HsString and the rest follow as
        // lines of their own.
        String[] fcols = AppConfig.split(this.hsFields, "\\r");
        if (fcols != null) {
            colCount = fcols.length;
        }
        // With a target item, or with no field lines, HsString is the target and at most fcols[1]
        // follows; e.g. three field lines plus a target give colCount 2, so only fcols[1] is
        // added.
        if (targetItem != null && targetItem.length() >= 1 || colCount <= 0) {
            value.append("HsString=");
            value.append(targetItem);
            value.append("\r\n");
            colCount = Math.min(2, colCount);
        } else {
            value.append("HsString=");
            value.append(fcols[0]);
            value.append("\r\n");
        }
        for (int i = 1; i < colCount; i++) {
            value.append(fcols[i]);
            value.append("\r\n");
        }
        // Volume is one less than pageSize, 14 with the default 15.
        value.append(String.format("Volume=%d\r\n", Integer.valueOf(this.pageSize - 1)));
        value.append(TradeRequestBuilder.buildDeviceRequest(timeStamp, null));
        return value.toString();
    }

    public boolean hasPrevPage() {
        return this.startPos >= 1;
    }

    public boolean hasMorePages() {
        // True when rows remain past the current page; e.g. totalCount 40, currentPos 15 and
        // pageSize 15 give 40 > 30.
        return this.totalCount > this.currentPos + this.pageSize;
    }

    public boolean pageForward() {
        if (!hasMorePages()) {
            return false;
        }
        // Advances by pageSize - 1, e.g. from 0 to 14 with pageSize 15, and moves the chosen item
        // to the new start.
        this.startPos += this.pageSize - 1;
        this.currentPos = this.startPos;
        return true;
    }

    public boolean pageBack() {
        if (!hasPrevPage()) {
            return false;
        }
        this.startPos -= this.pageSize - 1;
        this.currentPos = this.startPos;
        // Stepping back past zero resets startPos, currentPos and totalCount to 0; e.g. startPos 5
        // with pageSize 15 gives -9, then 0.
        if (this.startPos < 0) {
            this.currentPos = 0;
            this.startPos = this.currentPos;
            this.totalCount = this.currentPos;
        }
        if (this.currentPos < 0) {
            this.currentPos = 0;
        }
        return true;
    }

    public boolean hasPrevItem() {
        return this.currentPos > 0;
    }

    public boolean hasNextItem() {
        // True while currentPos is below the last index, totalCount - 1.
        return this.currentPos < this.totalCount + -1;
    }

    public boolean nextItem() {
        if (!hasNextItem()) {
            return false;
        }
        this.currentPos++;
        // totalCount is set apart from items, so LinkedList.get throws IndexOutOfBoundsException
        // if items has fewer than currentPos + 1 entries.
        String calcItem = this.items.get(this.currentPos);
        if (calcItem != null) {
            this.currentItem = new String(calcItem);
        }
        return true;
    }

    public boolean previousItem() {
        if (!hasPrevItem()) {
            return false;
        }
        this.currentPos--;
        if (this.currentPos < 0) {
            this.currentPos = 0;
        }
        String calcItem = this.items.get(this.currentPos);
        if (calcItem != null) {
            this.currentItem = new String(calcItem);
        }
        return true;
    }

    public void setItems(LinkedList<QuoteItem> itemList) {
        // Rebuilds items from the codes of the non-null entries; a null or empty list leaves items
        // empty.
        if (this.items == null) {
            this.items = new LinkedList<>();
        }
        this.items.clear();
        if (itemList != null && itemList.size() >= 1) {
            for (int i = 0; i < itemList.size(); i++) {
                QuoteItem qitem = itemList.get(i);
                if (qitem != null) {
                    this.items.add(qitem.code);
                }
            }
        }
    }
}
