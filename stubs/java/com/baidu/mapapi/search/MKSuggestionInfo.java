// Stand-in for the Baidu map SDK's search suggestion.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
}
