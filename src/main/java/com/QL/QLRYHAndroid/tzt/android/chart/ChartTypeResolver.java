/*
 * Maps a requested chart mode and a 16-bit code to a mode the code supports (resolveMode) and to a
 * numeric request code (resolveCode). Both branch the same way on the code's top nibble, then on
 * PacketBits.isSpecialCode or isSpecialPacket and the low nibble. An unsupported mode falls back
 * to 0, or to 8 in the special low-nibble-4 case, and resolveCode returns for any unlisted mode
 * the same number as for that fallback, so the two agree.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;

public class ChartTypeResolver {

	public static int resolveMode(int mode, short code) {
		// Casting to short makes a top value of 0x8000 match Short.MIN_VALUE; that branch and
		// 20480 both allow only modes 0 and 1.
		switch ((short) (PacketBits.getTopNibble(code) & 0xffff)) {
			case (short) 20480:
				switch (mode) {
					case 0:
					case 1:
						return mode;
					default:
						return 0;
				}
			case Short.MIN_VALUE:
				switch (mode) {
					case 0:
					case 1:
						return mode;
					default:
						return 0;
				}
			case (short) 16384:
				// The low-nibble-4 special code is tested first, so other special codes reach the
				// 0, 8, 16 branch only after it fails.
				if (PacketBits.isSpecialCode(code) && 4 == PacketBits.getLowNibble(code)) {
					switch (mode) {
						case 8:
						case 9:
							return mode;
						default:
							return 8;
					}
				} else if (!PacketBits.isSpecialCode(code)) {
					switch (mode) {
						case 0:
						case 1:
						case 2:
						case 4:
							return mode;
						default:
							return 0;
					}
				} else {
					switch (mode) {
						case 0:
						case 8:
						case 16:
							return mode;
						default:
							return 0;
					}
				}
			default:
				if (PacketBits.isSpecialPacket(code)) {
					switch (mode) {
						case 0:
						case 1:
						case 2:
						case 4:
							return mode;
						default:
							return 0;
					}
				} else {
					switch (mode) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							return mode;
						case 6:
							// Mode 6 is refused for low nibble 3, and mode 7 for low nibble 3 or
							// 10; resolveCode makes the same exceptions.
							if (PacketBits.getLowNibble(code) == 3) {
								return 0;
							}
							return mode;
						case 7:
							if (PacketBits.getLowNibble(code) == 10 || PacketBits.getLowNibble(code) == 3) {
								return 0;
							}
							return mode;
						default:
							return 0;
					}
				}
		}
	}

	/**
	 * Mode 0 and any unlisted mode give 10057 in every branch except the special low-nibble-4
	 * case, where they give 10170 like mode 8.
	 */
	public static int resolveCode(int mode, short code) {
		switch ((short) (PacketBits.getTopNibble(code) & 0xffff)) {
			case (short) 20480:
				switch (mode) {
					case 1:
						return 10070;
					default:
						return 10057;
				}
			case Short.MIN_VALUE:
				switch (mode) {
					case 1:
						return 10070;
					default:
						return 10057;
				}
			case (short) 16384:
				if (PacketBits.isSpecialCode(code) && 4 == PacketBits.getLowNibble(code)) {
					switch (mode) {
						case 8:
							return 10170;
						case 9:
							return 10171;
						default:
							return 10170;
					}
				} else if (PacketBits.isSpecialCode(code)) {
					switch (mode) {
						case 8:
							return 10170;
						case 16:
							return 10158;
						default:
							return 10057;
					}
				} else {
					switch (mode) {
						case 1:
							return 10070;
						case 2:
							return 10171;
						case 4:
							return 10172;
						default:
							return 10057;
					}
				}
			default:
				if (PacketBits.isSpecialPacket(code)) {
					switch (mode) {
						case 1:
							return 10070;
						case 2:
							return 10051;
						case 4:
							return 10067;
						default:
							return 10057;
					}
				} else {
					switch (mode) {
						case 1:
							return 10070;
						case 2:
							return 10051;
						case 3:
							return 10060;
						case 4:
							return 10067;
						case 5:
							return 10071;
						case 6:
							if (PacketBits.getLowNibble(code) != 3) {
								return 10122;
							}
							return 10057;
						case 7:
							if (PacketBits.getLowNibble(code) != 10 && PacketBits.getLowNibble(code) != 3) {
								return 10083;
							}
							return 10057;
						default:
							return 10057;
					}
				}
		}
	}
}
