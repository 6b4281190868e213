/*
 * Builds UPOMP request XML strings from static PayConfig fields and a caller-supplied signature,
 * choosing the message by the numeric type. Type 3 gives a LanchPay.Req message with merchant id,
 * order id, order time and sign. Type 4 gives a QueryOrder.Req that also carries
 * PayConfig.transTypes[1] and the merchant public certificate. Types 6 and 8 both produce a
 * Cancel.Req message that adds amount, cupsQid and backEndUrl.
 */
package com.stock.unionpay.pay;

public class PayXmlBuilder {
	/**
	 * The sign value is inserted as given into the sign element, and PayConfig fields are read at
	 * call time, so they must be set before this is called.
	 */
	public static String buildRequest(String sign, int type) {
		// Stays null for any type other than 3, 4, 6 or 8, so callers get null for an unknown
		// type.
		String reqContent = null;
		switch (type) {
			case 3:
				// Unlike the other cases, the XML header has no standalone attribute and no
				// merchant public certificate is sent.
				reqContent = "<?xml version='1.0' encoding='UTF-8' ?>"
							+ "<upomp  application='" + "LanchPay.Req" +"' version='1.0.0' >"
							+ "<merchantId>" + PayConfig.merchantId +"</merchantId>"
							+ "<merchantOrderId>"
							+ PayConfig.merchantOrderId
							+ "</merchantOrderId>"
							+ "<merchantOrderTime>"
							+ PayConfig.merchantOrderTime
							+ "</merchantOrderTime>"
							+ "<sign>" + sign +"</sign>"
							+ "</upomp>";
				break;
			case 4:
				// Indexing transTypes[1] requires the array to hold at least two entries, or an
				// ArrayIndexOutOfBoundsException is thrown.
				reqContent = "<?xml version='1.0' encoding='utf-8' standalone='yes'?>"
							+ "<upomp  application='QueryOrder.Req' version='1.0.0'>"
							+ "<transType>"
							+ PayConfig.transTypes[1]
							+ "</transType>" + "<merchantId>"
							+ PayConfig.merchantId
							+ "</merchantId>" + "<merchantOrderId>"
							+ PayConfig.merchantOrderId
							+ "</merchantOrderId>" + "<merchantOrderTime>"
							+ PayConfig.merchantOrderTime
							+ "</merchantOrderTime>" + "<sign>" + sign
							+ "</sign>" + "<merchantPublicCert>"
							+ PayConfig.merchantPublicCert
							+ "</merchantPublicCert>" + "</upomp>";
				break;
			case 6:
				reqContent = "<?xml version='1.0' encoding='utf-8' standalone='yes'?>"
							+ "<upomp  application='Cancel.Req' version='1.0.0'>"
							+ "<merchantId>"
							+ PayConfig.merchantId
							+ "</merchantId>" + "<merchantOrderId>"
							+ PayConfig.merchantOrderId
							+ "</merchantOrderId>" + "<merchantOrderTime>"
							+ PayConfig.merchantOrderTime
							+ "</merchantOrderTime>" + "<merchantOrderAmt>"
							+ PayConfig.merchantOrderAmt
							+ "</merchantOrderAmt>" + "<cupsQid>"
							+ PayConfig.cupsQid + "</cupsQid>"
							+ "<backEndUrl>" + PayConfig.backEndUrl
							+ "</backEndUrl>" + "<sign>" + sign + "</sign>"
							+ "<merchantPublicCert>"
							+ PayConfig.merchantPublicCert
							+ "</merchantPublicCert>" + "</upomp>";
				break;
			case 8:
				// Text is identical to type 6, so types 6 and 8 yield the same Cancel.Req string
				// for the same PayConfig state.
				reqContent = "<?xml version='1.0' encoding='utf-8' standalone='yes'?>"
							+ "<upomp  application='Cancel.Req' version='1.0.0'>"
							+ "<merchantId>"
							+ PayConfig.merchantId
							+ "</merchantId>" + "<merchantOrderId>"
							+ PayConfig.merchantOrderId
							+ "</merchantOrderId>" + "<merchantOrderTime>"
							+ PayConfig.merchantOrderTime
							+ "</merchantOrderTime>" + "<merchantOrderAmt>"
							+ PayConfig.merchantOrderAmt
							+ "</merchantOrderAmt>" + "<cupsQid>"
							+ PayConfig.cupsQid + "</cupsQid>"
							+ "<backEndUrl>" + PayConfig.backEndUrl
							+ "</backEndUrl>" + "<sign>" + sign + "</sign>"
							+ "<merchantPublicCert>"
							+ PayConfig.merchantPublicCert
							+ "</merchantPublicCert>" + "</upomp>";
				break;
		}

		return reqContent;
	}
}
