// Stand-in for the Baidu map SDK's MKTransitRouteResult (route, bus and share searches are not answered).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
