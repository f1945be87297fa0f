/*
 * Declares the operations a local reference-data table needs to offer a user's focus list
 * alongside a full list, with bulk insert and update and an expiry check.
 */
package com.util.dal;

import com.xml.entity.ThreeNodeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 该接口为一组需要提供关注功能的数据库操作。
 * 
 */
public interface DataBase_Focus_Interface {
	/**
	 * 关闭数据库。
	 */
	public void close();

	/**
	 * 返回该数据库是否有内容。
	 * @return
	 */
	public boolean isDataBaseHasData();
	
	/**
	 * Interface fields are implicitly public static final, so every implementer shares this
	 * formatter and this one Date, which is created once when the interface is initialized, not at
	 * each call.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Date date = new Date();
	/**
	 * 更新数据。
	 */
	public void updateDatas(ArrayList<? extends ThreeNodeEntity> list);

	/**
	 * 增加数据。
	 */
	public void insertDatas(ArrayList<? extends ThreeNodeEntity> list);

	/**
	 * 检查更新。
	 * @return 是否过期
	 */
	public boolean isExpire();
	
	/**
	 * 加入关注。
	 */
	public boolean addToFocus(ThreeNodeEntity entity);

	/**
	 * 移出关注。
	 */
	public boolean removeFromFocus(ThreeNodeEntity entity);

	/**
	 * 取得整个的list
	 * @return
	 */
	public ArrayList<? extends ThreeNodeEntity> getList();

	/**
	 * 取得关注列表。
	 * @return
	 */
	public ArrayList<? extends ThreeNodeEntity> getFocusList();

	/**
	 * 取得ThreeNodeEntity相关信息。
	 * @param id
	 * @return
	 */
	public ThreeNodeEntity getInfo(String id);
	
}
