/*
 * Flattens airports and their coupons into one Coupon list. Each airport in "AirportCouponList"
 * supplies its NameShort, szPinyin and szPinyinShort to every coupon under its own "CounponList"
 * then "Coupons" node, and the reflection helper fills the rest of each coupon. The status is
 * fixed and "total_count" is the number of coupons produced, so an airport with no coupons adds
 * nothing.
 */
package com.xml.parser;

import com.xml.entity.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AirportCouponParser {

	private final String AIRPORT_COUPON_LIST = "AirportCouponList";

	private final String NAMESHORT = "NameShort";
	private final String PINYIN = "szPinyin";
	private final String PINYIN_SHORT = "szPinyinShort";

	private final String COUPON_LIST = "CounponList";
	private final String COUPONS = "Coupons";

	private Map<String, Object> result;

	public AirportCouponParser() {
		result = new HashMap<String, Object>();
	}

	public Map<String, Object> parse(SoapObject parserContent) {
		SoapObject root = parserContent;

		ArrayList<Coupon> arrayList = new ArrayList<Coupon>();
		result.put("status", "Success"); // always success
		result.put("result", arrayList);

		SoapObject soapAirportWithCouponList = (SoapObject) root.getProperty(AIRPORT_COUPON_LIST);
		int airportWithCouponCount = soapAirportWithCouponList.getPropertyCount();
		for (int i = 0; i < airportWithCouponCount; i++) {
			SoapObject soap_airportCoupon = (SoapObject) soapAirportWithCouponList.getProperty(i);

			String airportNameShort = soap_airportCoupon.getProperty(NAMESHORT).toString();
			String airportPinyin = soap_airportCoupon.getProperty(PINYIN).toString();
			String airportPinyinShort = soap_airportCoupon.getProperty(PINYIN_SHORT).toString();

			SoapObject soap_couponList = (SoapObject) soap_airportCoupon.getProperty(COUPON_LIST);
			// Coupons sit two levels below the airport. If either level is missing, the lookup or
			// cast throws out of parse, and any coupons already gathered are not returned.
			SoapObject soap_coupons = (SoapObject) soap_couponList.getProperty(COUPONS);
			int couponCount = soap_coupons.getPropertyCount();
			for (int j = 0; j < couponCount; j++) {
				Coupon coupon = new Coupon();
				coupon.setNameShort(airportNameShort);
				coupon.setszPinyin(airportPinyin);
				coupon.setszPinyinShort(airportPinyinShort);

				SoapObject soap_entity = (SoapObject) soap_coupons.getProperty(j);
				// The reflection helper runs after the airport setters, so a field both touch
				// keeps the coupon node's value.
				SetEntityValue_By_Reflect.setEntityValue(soap_entity, coupon);

				arrayList.add(coupon);
			}

		}
		// Set last, and it equals the list size: for example, 3 airports holding 2, 0 and 5
		// coupons give 7.
		result.put("total_count", arrayList.size());

		return result;
	}
}
