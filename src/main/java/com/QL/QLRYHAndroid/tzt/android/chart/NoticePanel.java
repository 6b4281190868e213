/*
 * Keeps a notice panel's state: a list of dated notice titles and the text of one selected notice,
 * for the stock given to setStock. request picks between a type 1290 list request and a type 1291
 * indexed request based on live, and both are written to the handler's socket. onData parses
 * replies by header type: 1290 fills items, 1291 fills text, and 518 either blanks text or drops
 * the first item. init must run before request or onData, since both use the fields it creates.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.AccountInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.ItemList2;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;

import java.io.IOException;
import java.util.LinkedList;

public class NoticePanel extends TreeNode
{
  LinkedList<String> items;
  String text;
  QueryResponse stock;
  int selected;
  boolean live;

  public void init(Region region, ChartController controller)
  {
    init(region, controller, null);
    // -1 means nothing is selected; the first live request turns it into 0.
    this.selected = -1;
    this.stock = new QueryResponse();
    this.live = false;
    this.items = new LinkedList<>();
    this.text = "";
  }

  @Override
  public void setParams(Region params)
  {
  }

  public void request(QueryResponse record)
  {
    // Live mode asks for the selected entry by index; otherwise the whole list is requested.
    if (this.live)
    {
      if (this.selected < 0)
        this.selected = 0;
      sendQuoteAt(this.selected, record);
    }
    else
    {
      sendQuote(record);
    }
  }

  public void sendQuote(QueryResponse record)
  {
    if (record == null)
      return;
    // Outside fullscreen mode the handler's pending data is flushed before a new request goes out.
    if (!this.handler.isFullscreenMode())
      this.handler.flushData();
    byte flag = (byte) this.handler.getDataFlag((byte) 1);
    TradeRecord request = new TradeRecord();
    // The header length written below is the size of one TradeRecord.
    int i = TradeRecord.size();
    request.legs[0] = record.header;
    request.side = flag;
    request.type = 1290;
    request.price = 1;
    // The panel's hashCode is sent as the request's order id.
    request.orderId = hashCode();
    try
    {
      // Header, request body and the record's own header are written in this order before send is
      // called.
      this.handler.settings.writeHeader(i, false);
      this.handler.settings.sendRequest(request);
      this.handler.settings.sendPacket(record.header);
      this.handler.settings.getSocket().send();
    }
    catch (IOException e)
    {
    }
  }

  private void sendQuoteAt(int index, QueryResponse record)
  {
    if ((record == null) || (index < 0))
      return;
    if (!this.handler.isFullscreenMode())
      this.handler.flushData();
    byte flag = (byte) this.handler.getDataFlag((byte) 1);
    TradeRecord request = new TradeRecord();
    int i = TradeRecord.size();
    request.legs[0] = record.header;
    request.side = flag;
    request.type = 1291;
    request.price = 1;
    request.orderId = hashCode();
    try
    {
      // Same header as sendQuote, but the body is written field by field: type (2 bytes), side,
      // flag, order id (4 bytes), the index block, then price and quantity (2 bytes each).
      this.handler.settings.writeHeader(i, false);
      this.handler.settings.getSocket().write(ByteCodec.shortToBytes(request.type), 0, 2);
      this.handler.settings.getSocket().writeByte(request.side);
      this.handler.settings.getSocket().writeByte(request.flag);
      this.handler.settings.getSocket().write(ByteCodec.intToBytes(request.orderId), 0, 4);
      // The index and the padding loop together fill FixedString2.size() bytes.
      this.handler.settings.getSocket().write(ByteCodec.intToBytes(index), 0, 4);
      // pad the header after the index field
      int j = 4;
      while (j < FixedString2.size())
      {
        this.handler.settings.getSocket().writeByte(0);
        ++j;
      }
      this.handler.settings.getSocket().write(ByteCodec.shortToBytes(request.price), 0, 2);
      this.handler.settings.getSocket().write(ByteCodec.shortToBytes(request.quantity), 0, 2);
      this.handler.settings.sendPacket(record.header);
      this.handler.settings.getSocket().send();
    }
    catch (IOException e)
    {
    }
  }

  @Override
  public void onData(byte[] data, RawTradeHeader header, int length)
  {
    if ((data == null) || (length <= 0))
      return;
    // Each entry whose name does not start with a NUL character becomes "HH:MM name"; for example,
    // date 93015 gives 9 and 30, so the prefix is "09:30 ".
    if (header.type == 1290)
    {
      ItemList2 list = new ItemList2();
      length = ItemList2.parse(list, data, 0);
      // A negative parse result leaves the old list in place.
      if (length >= 0)
      {
        // The previous entries are cleared before the new list is added.
        this.items.clear();
        // length is reused here as the loop index over the parsed entries.
        length = 0;
        while (length < list.count)
        {
          AccountInfo item = list.items[length];
          if (item.name.charAt(0) != 0)
          {
            String str = String.format("%02d:%02d ", new Object[] { Integer.valueOf(item.date / 10000), Integer.valueOf(item.date % 10000 / 100) });
            str = str + item.name;
            this.items.add(str);
          }
          ++length;
        }
      }
    }
    else if (header.type == 1291)
    {
      // Only bytes within both the reported length and the array are read; the first 4 bytes hold
      // the text length, which must fit in what remains, so limit 20 allows at most 16.
      int limit = Math.min(length, data.length);
      if (limit >= 4)
      {
        int textLength = ByteCodec.bytesToInt(data, 0);
        if ((textLength >= 0) && (textLength <= limit - 4))
          this.text = ByteCodec.bytesToGbkString(data, 4, textLength + 4);
      }
    }
    else if (header.type == 518)
    {
      // In live mode type 518 replaces text with a single space; otherwise it removes the first
      // item, and poll does nothing on an empty list.
      if (this.live)
        this.text = " ";
      else
        this.items.poll();
    }
  }

  public void setStock(QueryResponse record)
  {
    // Changing stock drops the old notice text; items stay until the next list reply.
    this.text = "";
    this.stock = record;
  }

  public QueryResponse getStock()
  {
    return this.stock;
  }
}
