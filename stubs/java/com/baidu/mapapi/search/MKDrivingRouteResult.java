// Stand-in for the Baidu map SDK's MKDrivingRouteResult (route, bus and share searches are not answered).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
