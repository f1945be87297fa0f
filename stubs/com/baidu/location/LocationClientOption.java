// Stands in for LocationClientOption of the Baidu location SDK (not in any registry); the stand-in
// client ignores the options.
package com.baidu.location;

public class LocationClientOption {
	
	public void setOpenGps(boolean openGps){
	}
	
	public void setCoorType(String coorType){
	}
	
	public void setPriority(int priority){
	}
	
	public void setProdName(String prodName){
	}
	
	public void setScanSpan(int scanSpan){
	}
}
