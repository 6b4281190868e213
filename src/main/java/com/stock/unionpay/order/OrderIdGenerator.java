package com.stock.unionpay.order;

import java.util.Random;

/** Makes a random numeric string of the given length (the order verification string). */
public class OrderIdGenerator {
	private static final Random random = new Random();

	public static String generate(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
