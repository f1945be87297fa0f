package com.xml.entity;

import java.io.Serializable;

/**
 * 三级结构的实体的抽象
 *
 */
public interface ThreeNodeEntity extends Serializable
{

    /** 获取它的名字 */
    String getName();

    /** 获取它的短名字 */
    String getNameShort();

    /** 获取它的编码 */
    String getCode();

    /** 获取它的拓展字段 */
    String getExtra();

    /** 获取它拼音的第一个字母 */
    String getPinyinShort();

    /** 获取它拼音全拼 */
    String getPinyin();

    /** 获取它所在的组名字 */
    String getGroupName();

    /** 设置它所在的组名字 */
    void setGroupName(String groupName);
}
