/*
 * Holds one airline's luggage rules as plain strings and exposes them through the three-level
 * entity interface, so generic list code can show and group these rules like any other such
 * entity. getExtra hands out the rule URL, the pinyin getters hand out the airline pinyin fields,
 * and only the group name can be changed through the interface.
 */
package com.xml.entity;

/**
 * 行李规则模型
 * 
 */
public class LuggageRuleEntity implements ThreeNodeEntity
{
    /**
     * All string fields start as empty strings, so every getter returns a non-null value unless a
     * setter is given null.
     */
    private String name = "";

    private String nameShort = "";

    private String code = "";

    private String luggageUrl = "";

    private String luggagePortable = "";

    private String luggageCheck = "";

    private String luggagePortableBan = "";

    private String luggageCheckBan = "";

    private String airlinePinyin = "";

    private String airlinePinyinShort = "";

    private String groupName = "";

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getNameShort()
    {
        return nameShort;
    }

    public void setNameShort(String nameShort)
    {
        this.nameShort = nameShort;
    }

    @Override
    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    /** 获取行李规则对应的url */
    public String getLuggageUrl()
    {
        return luggageUrl;
    }

    public void setLuggageUrl(String luggageUrl)
    {
        this.luggageUrl = luggageUrl;
    }

    public String getLuggagePortable()
    {
        return luggagePortable;
    }

    public void setLuggagePortable(String luggagePortable)
    {
        this.luggagePortable = luggagePortable;
    }

    public String getLuggageCheck()
    {
        return luggageCheck;
    }

    public void setLuggageCheck(String luggageCheck)
    {
        this.luggageCheck = luggageCheck;
    }

    public String getLuggagePortableBan()
    {
        return luggagePortableBan;
    }

    public void setLuggagePortableBan(String luggagePortableBan)
    {
        this.luggagePortableBan = luggagePortableBan;
    }

    public String getLuggageCheckBan()
    {
        return luggageCheckBan;
    }

    public void setLuggageCheckBan(String luggageCheckBan)
    {
        this.luggageCheckBan = luggageCheckBan;
    }

    public String getAirlinePinyin()
    {
        return airlinePinyin;
    }

    /**
     * The value is trimmed before it is stored, so a null argument throws NullPointerException;
     * getPinyin returns this trimmed value.
     */
    public void setAirlinePinyin(String string)
    {
        // 添加记载拼音
        this.airlinePinyin = string.trim();
    }

    public String getAirlinePinyinShort()
    {
        return airlinePinyinShort;
    }

    /**
     * Trimmed like the full pinyin, so null is rejected with NullPointerException; getPinyinShort
     * returns this value.
     */
    public void setAirlinePinyinShort(String airlinePinyinShort)
    {
        this.airlinePinyinShort = airlinePinyinShort.trim();
    }


    /**
     * The interface's extra field is the luggage rule URL, so code that reads getExtra gets the
     * same value as getLuggageUrl.
     */
    @Override
    public String getExtra()
    {

        return getLuggageUrl();
    }

    @Override
    public String getPinyin()
    {

        return airlinePinyin;
    }

    @Override
    public String getPinyinShort()
    {

        return airlinePinyinShort;
    }

    @Override
    public String getGroupName()
    {

        return groupName;
    }

    @Override
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;

    }

}
