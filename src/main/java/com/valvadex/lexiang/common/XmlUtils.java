/*
 * Parses an XML string by recursive descent with a namespace-aware pull parser, turning it into
 * nested HashMaps; each call to read consumes one element's content up to its end tag.
 */
package com.valvadex.lexiang.common;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

public class XmlUtils {

	/**
	 * Turns the XML into nested Maps holding the children of the root element, keyed by local names:
	 * an element with child elements becomes a Map, a leaf its text.
	 */
	public static Map Dom2Map(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return (Map) read(parser);
	}

	private static Object read(XmlPullParser parser) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		StringBuilder text = new StringBuilder();
		// Siblings with the same name overwrite each other, so only the last one survives;
		// attributes are dropped.
		for (int type; (type = parser.next()) != XmlPullParser.END_TAG;) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				map.put(name, read(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// An element with children returns its Map and discards any text around them; an element
		// with no children or text returns an empty string. E.g. <a><b>1</b></a> under the root
		// gives {a={b=1}}.
		return map.isEmpty() ? text.toString() : map;
	}
}
