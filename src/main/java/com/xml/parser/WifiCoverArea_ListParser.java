/*
 * Turns a SOAP response into a flat list of coverage-area entities inside a result map. parse
 * walks each "airports" group, gets its areas from getList, and stamps each area with the group's
 * name and pinyin fields. If any step of that walk throws, parse instead reads "areas" straight
 * from the root object.
 */
package com.xml.parser;

import com.xml.entity.WifiCoverAreaEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class WifiCoverArea_ListParser {
    private ArrayList<WifiCoverAreaEntity> entityList;
    private WifiCoverAreaEntity entity;
    private final String NODE_AIRPORT_GROUP = "airports";
    private final String NODE_NAME = "name";
    private final String NODE_PINYIN = "pingyin";
    private final String NODE_PINYIN_SHORT = "pingyinshort";
    private final String NODE_AIRPORT_AREAS = "areas";
    /**
     * Kept across calls and never cleared, so a reused parser hands back the same map with the
     * latest values overwritten.
     */
    private Map<String, Object> result = new HashMap<String, Object>();

    public Map<String, Object> parse(SoapObject parserContent) {
        result.put("status", "Success");
        // Stays 0 only if the "airports" lookup fails before the count is taken.
        result.put("record_count", 0);
        try {
            SoapObject soap_groupList = (SoapObject) parserContent
                    .getProperty(NODE_AIRPORT_GROUP);
            entityList = new ArrayList<WifiCoverAreaEntity>();
            result.put("result", entityList);
            int groupCount = soap_groupList.getPropertyCount();
            // Counts groups, not areas: two groups of three areas each give six entities but a
            // record_count of 2.
            result.put("record_count", groupCount);
            String name;
            String pinyin;
            String pinyinShort;
            ArrayList<WifiCoverAreaEntity> list;
            SoapObject soap_group;
            for (int i = 0; i < groupCount; i++) {
                soap_group = (SoapObject) soap_groupList.getProperty(i);
                name = soap_group.getProperty(NODE_NAME).toString();
                pinyin = soap_group.getProperty(NODE_PINYIN).toString();
                pinyinShort = soap_group.getProperty(NODE_PINYIN_SHORT)
                        .toString();
                list = getList(soap_group);
                // Group fields override any name or pinyin values that the area itself set.
                for (WifiCoverAreaEntity entity : list) {
                    entity.setName(name);
                    entity.setPingyin(pinyin);
                    entity.setPingyinshort(pinyinShort);
                    entityList.add(entity);
                }
            }
        } catch (Exception e) {
            // record_count may still hold the group count here, and an exception from this second
            // getList escapes parse.
            e.printStackTrace();
            // No grouped airports: read the areas directly from the root
            result.put("result", getList(parserContent));
        }

        return result;
    }

    private ArrayList<WifiCoverAreaEntity> getList(SoapObject soap_group) {
        SoapObject soap_List = (SoapObject) soap_group
                .getProperty(NODE_AIRPORT_AREAS);
        ArrayList<WifiCoverAreaEntity> entityList = new ArrayList<WifiCoverAreaEntity>();
        int count = soap_List.getPropertyCount();
        for (int j = 0; j < count; j++) {
            // The entity field is reused for each area and is left pointing at the last one built.
            entity = new WifiCoverAreaEntity();
            entityList.add(entity);
            SoapObject soap_entity = (SoapObject) soap_List.getProperty(j);
            SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
        }
        return entityList;
    }
}
