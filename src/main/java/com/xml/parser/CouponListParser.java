/*
 * Reads the "Coupons" child of a SOAP response and builds one Coupon per child node, copying its
 * ID, Title, Description and ImageURL text through the matching setters. The list is put into the
 * result map under "result" before it is filled, and "total_count" is set from its final size.
 */
package com.xml.parser;

import com.xml.entity.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CouponListParser{
	private final String COUPON_LIST = "Coupons";
	private final String COUPON_ENTITY = "Coupon";
	private final String NODE_ID = "ID";
	private final String NODE_TITLE = "Title";
	private final String NODE_DESCRIPTION = "Description";
	private final String NODE_IMAGEURL = "ImageURL";
	
	/**
	 * The map is created once per parser instance, so a second parse call overwrites the same keys
	 * in the map the first call returned.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();

	private Coupon coupon;
	private List<Coupon> coupon_list;
	public Map<String, Object> parse(final SoapObject parserContent){
		coupon_list = new ArrayList<Coupon>();
		result.put("result", coupon_list);
		SoapObject soap_couponList = (SoapObject)parserContent
					.getProperty(COUPON_LIST);
		int couponCount = soap_couponList.getPropertyCount();
		for (int i = 0; i < couponCount; i++) {
			coupon = new Coupon();
			coupon_list.add(coupon);
			SoapObject soap_coupon = (SoapObject) soap_couponList.getProperty(i);
			String id = soap_coupon.getProperty(NODE_ID).toString();
			coupon.setID(id);
			String title = soap_coupon.getProperty(NODE_TITLE).toString();
			coupon.setTitle(title);
			String description = soap_coupon.getProperty(NODE_DESCRIPTION).toString();
			coupon.setDescription(description);
			String imageURL = soap_coupon.getProperty(NODE_IMAGEURL).toString();
			coupon.setImageURL(imageURL);
		}
		// total_count equals the number of children under Coupons, e.g. three Coupon nodes give 3.
		result.put("total_count", coupon_list.size());
		return result;
	}




}
