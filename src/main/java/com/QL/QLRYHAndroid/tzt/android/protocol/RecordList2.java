/*
 * Groups a query result header, paging numbers and an array of SecurityRecord entries.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class RecordList2 extends BaseRecord
{
    public QueryResult header = new QueryResult();
    public short pageNo = 0;
    public short pageSize = 0;
    public SecurityRecord records[] = null;
}
