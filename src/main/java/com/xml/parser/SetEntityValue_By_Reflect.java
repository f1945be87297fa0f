/*
 * Copies the text children of a ksoap2 SoapObject into a plain entity object by reflection, making
 * one setter call per child in property order.
 */
package com.xml.parser;

import java.lang.reflect.Method;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SetEntityValue_By_Reflect {

	/**
	 * Primitive (text) children call a String setter named "set" plus the exact node name. Nested objects,
	 * null children and names without a setter are skipped; reflection errors are printed.
	 */
	public static void setEntityValue(SoapObject soap_entity, Object entity) {
		int propertyCount = soap_entity.getPropertyCount();
		for (int i = 0; i < propertyCount; i++) {
			Object node = soap_entity.getProperty(i);
			if (node == null || node instanceof SoapObject) {
				continue;
			}
			PropertyInfo propertyInfo = new PropertyInfo();
			soap_entity.getPropertyInfo(i, propertyInfo);
			try {
				// getDeclaredMethod sees only methods declared on the entity's own class, not
				// inherited ones, and matches case-sensitively. For example, a node named ID needs
				// a method named exactly setID, as Coupon declares.
				Method method = entity.getClass()
						.getDeclaredMethod("set" + propertyInfo.getName(), String.class);
				method.invoke(entity, node.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
