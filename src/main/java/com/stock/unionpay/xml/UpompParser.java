/*
 * Walks the XML as a pull stream and fills a Upomp only after an upomp start tag. respCode and
 * respDesc tags before it are ignored. A document without upomp returns null, and a second upomp
 * tag starts a fresh object.
 */
package com.stock.unionpay.xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import com.stock.data.Upomp;

/** Reads respCode and respDesc from the UPOMP plugin's answer XML. */
public class UpompParser {

	public Upomp parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		Upomp upomp = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("upomp".equals(name)) {
					upomp = new Upomp();
				} else if (upomp != null && "respCode".equals(name)) {
					upomp.setRespCode(parser.nextText());
				} else if (upomp != null && "respDesc".equals(name)) {
					upomp.setRespDesc(parser.nextText());
				}
			}
			event = parser.next();
		}
		return upomp;
	}
}
