package com.calnetra;

/**
 * Maps the constant VenderIndex.venderIndex to a vender name.
 */
public class VenderConfig {
	/**
	 * Order matters: entries are selected by position, so inserting or reordering entries changes
	 * which vender is returned. The 57 entries take indices 0–56.
	 */
	private static final String[] venderArrays = { 
		"FuLai-a",		//福莱小游戏   
		"BaiDu-a", 		//百度下载引导页   
		"362ZhuShou", 	//3dt助手   
		"QQguanjia", 	//腾讯QQ手机管家    
		"a-91", 			//链接下载，客户端无此项   
		"3gFC", 			//官方主页    
		"AnZhuoSC", 		//安卓联盟手机助手   
		"JiFengSC", 		//继峰市场   
		"AnZhiSC", 		//安致手机助手   
		"YYH", 			//咬一口橙子   
		"YouYiSC", 		//旅行云手机助手   
		"NduoSC", 		//N多网手机助手   
		"DaHan", 			//大韩手机助手   
		"WeiFengLT", 		//微风手机助手   
		"JiFengLT", 		//继峰论坛   
		"AnZhiLT", 		//安智论坛   
		"MuMaYiLT", 		//木蚂蚁手机助手   
		"AnZuoLT", 		//安卓论坛   
		"NduoLT", 		//N多网论坛   
		"GP", 			//GP码网站手机版接口验证系统文件架构图  
		"BJwap-a", 		//北京广告
		"GZwap-a", 		//广州广告
		"CQwap-a", 		//重庆广告
		"BJweb-a", 		//北京广告
		"GZweb-a", 		//广州图片
		"CQweb-a", 		//重庆广告
		"SYwap-a", 		//沈阳接口
		"SYweb-a", 		//沈阳页面
		"Dlwap-a", 		//大连接口
		"Dlweb-a", 		//大连页面
		"GZzheye", 		//  广州折页
		"SYzheye", 		//  沈阳折页
		"DLzheye", 		//  大连折页
		"BJzheye", 		//  北京折页
		"BJduo-a", 		//  北京接口  
		"GZduo-a", 		//  广州接口  
		"CQduo-a", 		//  重庆接口  
		"SYduo-a", 		//  沈阳接口  
		"DLduo-a", 		//  大连接口  
		"HKduo-a", 		//  杭州接口  
		"NMGduo-a", 		//  南宁接口  
		"CDduo-a", 		//  成都接口  
		"KMduo-a", 		//  昆明接口
		"HKwap-a", 		//  杭州接口  
		"HKweb-a", 		//  杭州接口  
		"NMGwap-a", 		//  南宁接口
		"NMGweb-a", 		//  南宁接口
		"CDwap-a", 		//  成都接口
		"CDweb-a", 		//  成都接口
		"KMwap-a", 		//  昆明接口
		"KMweb-a", 		//  昆明接口
		"CQzheye", 		//重庆折页
		"JCSW", 			//  进村下乡客户
		"CDzheye", 		//  成都折页
		"youxigou", 		//  游戏狗
		"KMzheye", 			//   昆明折页
		"GZquhaoji-a", 	//去号机 
	};

	public static String getVender(){
		// An index at or past the end of the array throws instead of returning a vender.
		if (VenderIndex.venderIndex >= venderArrays.length) {
			throw new RuntimeException ("vender type is null");
		}
		return venderArrays[VenderIndex.venderIndex];
	}
}
