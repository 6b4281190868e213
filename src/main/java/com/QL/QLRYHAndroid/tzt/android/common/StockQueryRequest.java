/*
 * Static checks that sort numeric request types into groups, some of them gated by AppConfig
 * flags.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

public class StockQueryRequest {
	public static boolean isSupported(int requestType){
		boolean ret = true;
		// Every type is supported unless htcEnabled is off and hqLoginEnabled is on; only then is
		// the type checked against the ranges below, so 1710 passes and 1701 fails.
		if (!AppConfig.htcEnabled) {
			if (AppConfig.hqLoginEnabled) {
				if (requestType == 0
						|| (requestType >= 1700 && requestType <= 1700)
						|| (requestType >= 1703 && requestType <= 1721) 
						|| (requestType >= 3201 && requestType <= 3202)
						|| (requestType >= 3399 && requestType <= 3400)
						|| (requestType >= 3407 && requestType <= 3407)
						|| (requestType >= 3410 && requestType <= 3411)
						|| (requestType >= 3413 && requestType <= 3413)
						|| (requestType >= 3429 && requestType <= 3437)
						|| (requestType >= 3595 && requestType <= 3596)
						|| (requestType >= 3802 && requestType <= 3802)
						|| (requestType >= 3817 && requestType <= 3817)
						|| (requestType >= 2600 && requestType <= 2600)
						|| (requestType >= 1502 && requestType <= 1502)
						|| (requestType >= 1506 && requestType <= 1508)
						|| (requestType >= 1510 && requestType <= 1511))
				{
					ret = true;
				} else {
					ret = false;
				}
			}
		}
		return ret;
	}

	public static boolean isDebugOnly(int requestType){
		boolean ret = false;
		if (AppConfig.htcEnabled) {
			// The listed cases have no break and fall into the empty default, which leaves ret
			// true, so the result is the same as with a break; with htcEnabled off the result is
			// always false.
			switch (requestType) {
			case 3201:
			case 3403:
			case 3591:
			case 3593:
				ret = true;
			default:
				;
			}
		}
		return ret;
	}

	public static  boolean isQueryCode(int requestType){
		boolean ret = false;
		switch (requestType) {
		case 4004:
		case 4005:
		case 4006:
			ret = true;
			break;
		default:
		}
		return ret;
	}


	public static boolean isOrderCode(int requestType){
		boolean ret = false;
		// The cases fall into an empty default here too, so their order does not change the
		// result.
		switch (requestType) {
		case 4016:
		case 4050:
		case 4051:
		case 4052:
		case 4053:
		case 4057:
		case 4058:
		case 4060:
		case 4063:
		case 4065:
		case 4070:
		case 4061:
			ret = true;
		default:
		}
		return ret;
	}

	/**
	 * 3403 and 3593 are also in isDebugOnly, so one type can belong to both groups.
	 */
	public static boolean isTradeCode(int requestType){
		boolean ret = false;
		switch (requestType) {
		case 3401:
		case 3402:
		case 3403:
		case 3404:
		case 3407:
		case 3418:
		case 3419:
		case 3420:
		case 3447:
		case 3593:
			ret = true;
		default:
		}
		return ret;
	}
	
}
