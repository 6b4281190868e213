package com.stock.data;

/**
 * Package-private holder of a stock type byte and a count.
 */
class Packet_MarketStatus
{
	byte currentStockType;
	int  iCount;
}
