package com.stock.data;

/**
 * Package-private pair of integer x and y coordinates.
 */
class Pos
{
	int x;
	int y;
}
