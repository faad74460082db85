/*
 * Holds app-wide static state and the web-service addresses that the rest of the program reads and
 * writes directly. The mutable fields are plain statics without synchronization. Code that runs
 * earlier fills them in, for example with the session user, the selected shop, order times, the
 * address and the code lists, and later code reads them, so their values depend on what ran
 * before. The final strings build every service endpoint by appending an operation name to
 * SERVER_URL. All requests therefore go to one host and one service path and differ only in the op
 * query value.
 */
package com.valvadex.lexiang.common;

import com.valvadex.lexiang.objects.Code;
import com.valvadex.lexiang.objects.LotCode;

import java.util.List;

public class Constants{
	
	/**
	 * Like the two time fields and orderDate, this starts as an empty string rather than null, so
	 * it can be compared or concatenated before anything sets it.
	 */
	public static String ORDER_STATUS = "";
	/**
	 * HEIGHT and WIDTH read as 0 until some code assigns them.
	 */
	public static int HEIGHT;
	public static int WIDTH;

	public static String SET_TIME ="";//配送时间
	public static String CHECK_TIME ="";//下单时间
	/**
	 * Fields without an initializer, such as this one and the code lists, stay null until
	 * assigned, so readers must handle null.
	 */
	public static  String hui;
	public static String selectCode;
	
	//code集合
	public static List<Code> codes;
	//lotCode集合
	public static List<LotCode> lotCode;
	
	public static String usershop_Res_name;
	public static String usershop_RES_CODE;
	
	public static String ADDRESS_tel;
	public static String ADDRESS_string;
	
	public static String orderDate = "";
	
	/**
	 * These two start as the string "0" rather than as numbers, so readers have to parse them
	 * before doing arithmetic.
	 */
	public static String settlement_num_string = "0";
	public static String settlement_plus_string = "0";
	
	public static String IS_INVOICE;
	
	public static String TEST_IMAGE;
	
	public static String user_P_CODE;

	public static String user_RTYPE;
	
	public static String user_Nick;
	//广告链接
	public static String AD_CODE;
	public static String oderBy;


	/**
	 * This is the base for relative resource paths. The image adapter appends a stored path
	 * directly, so a full URL is IP followed by that path with nothing in between. SERVER_URL
	 * below uses the same scheme, host and port, adds the service path and ends in "?op=", so each
	 * endpoint constant is that prefix followed by its operation name.
	 */
	public static final String IP = "http://www.shop-service.example:8001/";
	
	// 服务器请求统一地址
	static final String SERVER_URL = "http://www.shop-service.example:8001/showresturant.asmx?op=";

	// 获取服务器信息
	public static final String MainPageInfo = SERVER_URL + "MainPageInfo";

	// 根据关键字搜索
	public static final String GetResturantByCondition = SERVER_URL
			+ "GetResturantByCondition";

	// 返回餐厅信息
	public static final String GetResinfoByRescode = SERVER_URL
			+ "GetResinfoByRescode";

	// 返回用户所有订单
	public static final String GetAllORDERByRescode = SERVER_URL
			+ "GetAllORDERByRescode";

	// 获取用户订单详情
	public static final String GetOrderSub = SERVER_URL + "GetOrderSub";

	// 添加订单
	public static final String AddOrder = SERVER_URL + "AddOrder";
	
	
	// 查询手机号码订单
	public static final String GetOrderByphone = SERVER_URL + "GetOrderByphone";

	// 登录
	public static final String Login = SERVER_URL + "Login";
	
	// 获取近期订单餐厅
	public static final String GetOrderSubResturant = SERVER_URL + "GetOrderSubResturant";

	// 根据餐厅、用户id获取餐厅订单详情
	public static final String GetOrderSubResturantPeople = SERVER_URL + "GetOrderSubResturantPeople";
	
	// 检查版本
	public static final String CheckVersion = SERVER_URL + "CheckVersion";
	// 获取忘记密码验证码
	public static final String sendPWD = SERVER_URL + "sendPWD";
	// 设置忘记密码
	public static final String updatePWD = SERVER_URL + "updatePWD";
	//列出所有订单（activity 参数 ： resturant_caode,status,starttime,endtime）
	public static final String GetAllResturantBySituation = SERVER_URL +"GetAllResturantBySituation";
	//显示所有菜单
	public static final String GetMenuByRescode = SERVER_URL +"GetMenuByRescode";
	//显示所有加餐费
	public static final String GetPointByRescode = SERVER_URL +"GetPointByRescode";
	//评论
	public static final String GetReviewByRescode = SERVER_URL +"GetReviewByRescode";
	//商家查询所有订单
	public static final String checkOrderByResturant = SERVER_URL +"checkOrderByResturant";
	
	//商家拒绝订单
	public static final String refuseOrderByResturant = SERVER_URL +"refuseOrderByResturant";
	
	//商家送出订单
	public static final String sentOrderByResturant = SERVER_URL +"sentOrderByResturant";
	//查询电话
		public static final String getTelphone = SERVER_URL +"GetHOMEPHONE";
	//查询所有餐厅
		public static final String GetAllResturant = SERVER_URL +"GetAllResturant";
		//我的餐厅
		public static final String GetfavoriteByphone = SERVER_URL +"GetfavoriteByphone";
		//我的收藏
		public static final String AddResturantfavorite = SERVER_URL +"AddResturantfavorite";
		//我的删除
		public static final String delfavorite = SERVER_URL +"delfavorite";
	
		//用户增加地址
		public static final String AddAddress = SERVER_URL +"AddAddress";
	//获取用户地址
		public static final String GetAddressByUser = SERVER_URL +"GetAddressByUser";
		//删除
		public static final String deleteADDRESS = SERVER_URL +"deleteADDRESS";
		//用户评论
		public static final String AddREVIEWRes = SERVER_URL +"AddREVIEWRes";
		//用户提交图片订单
		public static final String AddImageOrder = SERVER_URL +"AddImageOrder";
		
		//加入用户名
		public static final String AddUser = SERVER_URL +"AddUser";
		//获取首页信息
		public static final String GetHomePageInfo = SERVER_URL +"GetHomePageInfo";
		//获取餐厅信息（新）
		public static final String YXGetResinfoByRescode = SERVER_URL +"YXGetResinfoByRescode";
		//搜索框
		public static final String YXGetResturantByCondition = SERVER_URL +"YXGetResturantByCondition";
		//获取首页信息
		public static final String YXGetHomePageInfo = SERVER_URL +"YXGetHomePageInfo";
		//实时通信
		public static final String AddUserSendMessage = SERVER_URL +"AddUserSendMessage";
		
	
}
