/*
 * Holds the address of each web-service operation the driver app calls, as string constants. IP
 * names the server, URL adds the shared service path, and every other constant is URL followed by
 * one operation name, so pointing the app at another server means changing IP alone.
 */
package cn.melvirio.mibabadriver.utils;

public class URLUtils {

	/**
	 * Every endpoint below is a compile-time constant built from this one, so Java inlines the
	 * full strings into any class that reads them, and those classes must be recompiled after a
	 * change here.
	 */
	public static final String IP = "https://driver-api.example";

	/**
	 * Ends with a slash so each endpoint only appends an operation name: URL + "UI01Login" ends in
	 * /driver_appws.asmx/UI01Login.
	 */
	public static final String URL = IP + "/driver_appws.asmx/";

	// 司机APP登录
	public static final String UI01Login = URL + "UI01Login";
	// 司机APP退出
	public static final String UI01Exit_URL = URL + "UI01Exit";

	// 司机APP注册
	public static final String UI01Regist = URL + "UI01Regist";

	// 司机APP找回密码
	public static final String UI01FindPWD = URL + "UI01FindPWD";

	// 02订单处理 司机APP-获取订单列表
	public static final String Get02OrderTask_URL = URL + "Get02OrderTask";

	// 司机APP-获取任务订单详情
	public static final String Get02OrderInfo = URL + "Get02OrderInfo";

	// 司机APP-获取任务订单图片
	public static final String URL_Get02Img = URL + "Get02Img";

	//司机APP-车辆信息接口
	public static final String Get04VehicleInfo_URL = URL + "Get04VehicleInfo";

	//司机APP-更改任务状态接口
	public static final String UpdateOrderStatus_URL = URL + "UpdateOrderStatus";

	//02订单处理 司机APP-获取订单列表
	public static final String Get02OrderList= URL + "Get02OrderList";

	/**
	 * This is the same string as Get02OrderList above, so both names reach one operation.
	 */
	public static final String URL_Get02OrderList = URL + "Get02OrderList";

	//03订单查询 司机APP-订单列表
	public static final String Get03OrderList_URL = URL + "Get03OrderList";


	//06投诉建议 司机APP-司机APP-反馈类型
	public static final String Get00FeedbackType = URL + "Get00FeedbackType";

	//06投诉建议 司机APP-反馈
	public static final String Get04Feedback = URL + "Get04Feedback";

	/**
	 * As with every constant here, the operation name is the literal after URL and must match the
	 * server's name exactly, because nothing in this class checks it.
	 */
	public static final String GetOrderPrint = URL + "GetOrderPrint";

	//获取司机个人信息
	public static final String Get04DriverInfo = URL + "Get04DriverInfo";

	//司机APP-车辆品牌
	public static final String Get00VTypes = URL + "Get00VTypes";

	//08系统设置-区域修改
	public static final String Get04AreaModify = URL + "Get04AreaModify";

	//08系统设置-个人资料修改
	public static final String Get04ModifyInfo = URL + "Get04ModifyInfo";

	/**
	 * Get04DoVerify, Get04CZZNInfo, Get04CZZNList and Get00VerifyCode follow the same pattern: the
	 * service path plus a literal operation name.
	 */
	public static final String Get04DoVerify = URL + "Get04DoVerify";

	public static final String Get04CZZNInfo = URL + "Get04CZZNInfo";

	public static final String Get04CZZNList = URL + "Get04CZZNList";

	public static final String Get00VerifyCode = URL + "Get00VerifyCode";

	//08系统设置-手机号修改
	public static final String Get04ModifyMobile = URL + "Get04ModifyMobile";

	//08系统设置-修改密码
	public static final String Get04ModifyPWD = URL + "Get04ModifyPWD";

	/**
	 * The name differs from Get04EvaluateToList only by To, so mixing the two up reaches a
	 * different operation without any error.
	 */
	public static final String Get04EvaluateList = URL + "Get04EvaluateList";

	//08系统设置-评价她人列表
	public static final String Get04EvaluateToList = URL + "Get04EvaluateToList";

	//05消息 司机APP-消息详情
	public static final String Get00MessageInfo = URL + "Get00MessageInfo";

	//05消息 司机APP-消息列表
	public static final String Get00MessageList = URL + "Get00MessageList";

	//05消息 司机APP-客户端最新版本号
	public static final String Get04AppVersion = URL + "Get04AppVersion";


	//05消息 司机APP-实时收消息接口
	public static final String RealTimeMessage = URL + "RealTimeMessage";

	//05消息 司机APP-关于APP
	public static final String Get00AppInfo = URL + "Get00AppInfo";

	//05消息 司机APP-未读消息数量
	public static final String GetMessageCount = URL + "GetMessageCount";

	//04账户 司机APP-账户信息
	public static final String Get04AccountFInfo = URL + "Get04AccountFInfo";

	//04账户 司机APP-账户流水列表
	public static final String Get04AccountFList = URL + "Get04AccountFList";

	//04账户 司机APP-账户流水统计
	public static final String Get04AccountFTJ = URL + "Get04AccountFTJ";

	/**
	 * The six endpoints from Get04BankList to Get04BankinfoDel have the same shape, and the
	 * Bankinfo ones differ only by their List, Add and Del suffixes.
	 */
	public static final String Get04BankList = URL + "Get04BankList";

	public static final String Get04FJFWInfo = URL + "Get04FJFWInfo";

	public static final String Get04FJFWList = URL + "Get04FJFWList";

	public static final String Get04BankinfoList = URL + "Get04BankinfoList";

	public static final String Get04BankinfoAdd = URL + "Get04BankinfoAdd";

	public static final String Get04BankinfoDel = URL + "Get04BankinfoDel";

	//02订单处理 司机APP-接单设置
	public static final String Get02OrderAccept= URL + "Get02OrderAccept";

	//02订单处理 司机APP-拒单设置
	public static final String Get02OrderRefuse= URL + "Get02OrderRefuse";


	//02订单处理 司机APP-调度接单设置
	public static final String Get02OrderDispatch= URL + "Get02OrderDispatch";

	//02订单处理 接货签到
	public static final String Get02OrderSignIn = URL + "Get02OrderSignIn";

	//02订单处理 接货完成
	public static final String Get02OrderAcceptCargo = URL + "Get02OrderAcceptCargo";

	//02订单处理 送货完成
	public static final String Get02OrderDelivery = URL + "Get02OrderDelivery";

	//02订单处理 评价完成
	public static final String Get02OrderEvaluate = URL + "Get02OrderEvaluate";

	/**
	 * It is built like the rest, so it also moves with any change to IP.
	 */
	public static final String AddDriverPoint = URL + "AddDriverPoint";



}
