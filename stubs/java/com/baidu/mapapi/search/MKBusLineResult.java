// Stand-in for the Baidu map SDK's MKBusLineResult (route, bus and share searches are not answered).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
