// Stands in for BDLocation of the Baidu location SDK (not in any registry): a fix's type and address.
package com.baidu.location;

public class BDLocation {
	
	public static final int TypeCriteriaException = 62;	// 无法定位
	public static final int TypeNetWorkLocation = 161;	// 网络定位结果
	
	private int mLocType;
	private String mAddrStr;
	
	BDLocation(int locType, String addrStr){
		mLocType = locType;
		mAddrStr = addrStr;
	}
	
	public int getLocType(){
		return mLocType;
	}
	
	public String getAddrStr(){
		return mAddrStr;
	}
}
