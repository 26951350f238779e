/*
 * Holds the server's base address and the endpoint names used with it; each endpoint constant's
 * value is the same text as its identifier, so renaming a constant does not change the request
 * path.
 */
package com.example.ypzp.utils;

public class YPZPUrls {
	/**
	 * These two carry no comment; their values are simply the words model and version.
	 */
	public static final String model = "model";

	public static final String version = "version";

	//获取验证码手机号
	public static final String sendcode = "sendcode";

	//获取验证码手机
	public static final String findpass = "findpass";

	//注册
	public static final String register = "register";

	//登陆
	public static final String login = "login";

	//获取客服电话
	public static final String customlist = "customlist";

	//修改联系电话
	public static final String custompic = "custompic";

	//个人信息
	public static final String permiss = "permiss";

	//订单信息
	public static final String order = "order";

	//所有地址信息
	public static final String address = "address";

	//单个地址信息
	public static final String deaddress = "deaddress";

	//新增地址
	public static final String addaddress = "addaddress";

	//删除地址
	public static final String deladdress = "deladdress";

	//退出登陆
	public static final String quit = "quit";

	//更改昵称
	public static final String nicname = "nicname";

	//未激活款号
	public static final String loginnum = "loginnum";

	//账户激活
	public static final String alactive = "alactive";

	//支付宝购买
	public static final String aladdorder = "aladdorder";

	//微信购物
	public static final String wxaddorder = "wxaddorder";

	//获取token
	public static final String gettoken = "gettoken";

	//获取版本号
	public static final String checktime = "checktime";

	// 学号款式列表
	public static final String firststyle = "firststyle";

	//生成试纸
	public static final String stylepaper = "stylepaper";

	// 批号款式列表
	public static final String secondstyle = "secondstyle";

	//生成试纸
	public static final String modelpaper = "modelpaper";

	//获取批号和数量
	public static final String secondnum = "secondnum";

	//获取激活码
	public static final String activcode = "activcode";

	//自动激活
	public static final String wxactive = "wxactive";

	//二级菜单
	public static final String secondlist = "secondlist";

	//正式域名
	public static final String IPaddress = "https://shop-service.example/App/Index/";


}
