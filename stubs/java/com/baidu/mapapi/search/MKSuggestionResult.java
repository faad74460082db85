// Stand-in for the Baidu map SDK's suggestion search answer.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	final ArrayList<MKSuggestionInfo> list = new ArrayList<MKSuggestionInfo>();

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return list;
	}
}
