package com.stock.data;

/**
 * Package-private holder of a stock type, start and end positions, sort key, descending flag and
 * count.
 */
class Packet_MultiQuote
{
	byte currentStockType;
	int  iStart;
	int  iEnd;
	byte sortBy;
	byte isDescend;
	int  iCount;
}
