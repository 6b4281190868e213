package com.stock.db;

/**
 * Column names of the product_table and mix_table tables in ryh.db.
 */
public final class DbTables {

	public static final class ProductColumns {
		public static final String ID = "_id";
	}

	public static final class MixColumns {
		public static final String ID = "_id";
		public static final String CONTENT = "content";
		public static final String PIC = "pic";
	}
}
