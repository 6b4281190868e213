/*
 * Declares an empty public class with only the default constructor.
 */
package com.stock.data;

public class Stock_fenshi_mingxi {

}
