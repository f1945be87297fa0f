/*
 * Feeds hand-built ksoap2 trees to two list parsers and checks how values reach the entities. Text
 * children with a known name are set, while unknown names and nested objects are passed over. A
 * field whose setter fails does not stop the fields that follow it.
 */
package com.xml.parser;

import static org.junit.Assert.assertEquals;

import com.xml.entity.BusEntity;
import com.xml.entity.HelpEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SetEntityValue_By_ReflectTest {

	private SoapObject node(String name) {
		return new SoapObject("", name);
	}

	@Test
	public void helpsTakeTextChildrenAndSkipNestedOnes() {
		// The second Answer is an object, not a primitive; the assert on getAnswer shows it must
		// not overwrite the text Answer before it.
		SoapObject help = node("Help")
				.addProperty("Question", new SoapPrimitive("如何登录？"))
				.addProperty("Unknown", new SoapPrimitive("x"))
				.addProperty("Answer", new SoapPrimitive("输入手机号和密码"))
				.addProperty("Answer", node("Answer").addProperty("Answer", new SoapPrimitive("nested")));
		SoapObject root = node("GetHelpsResult").addProperty("listHelp", node("listHelp").addProperty("Help", help));

		// The parser returns a map whose "result" entry holds the entity list; the cast is
		// unchecked.
		ArrayList<HelpEntity> list = (ArrayList<HelpEntity>) new AppHelp_ListParser().parse(root).get("result");
		assertEquals(1, list.size());
		assertEquals("如何登录？", list.get(0).getQuestion());
		assertEquals("输入手机号和密码", list.get(0).getAnswer());
	}

	@Test
	public void aSetterThatThrowsDoesNotStopTheRest() {
		// nTrafficType is empty, which the test expects to make its setter throw; szLineName and
		// nRank after it must still be set, nRank converted to the number 2.
		SoapObject bus = node("tb_AirportBus")
				.addProperty("nTrafficType", new SoapPrimitive(""))
				.addProperty("szLineName", new SoapPrimitive("机场大巴1线"))
				.addProperty("nRank", new SoapPrimitive("2"));
		SoapObject root = node("GetAirportBusResult")
				.addProperty("Note", new SoapPrimitive("Success"))
				.addProperty("TotalCount", new SoapPrimitive("1"))
				.addProperty("Rcount", new SoapPrimitive("1"))
				.addProperty("BusInfos", node("BusInfos").addProperty("tb_AirportBus", bus));

		ArrayList<BusEntity> list = (ArrayList<BusEntity>) new BusListParser().parse(root).get("result");
		assertEquals("机场大巴1线", list.get(0).getszLineName());
		assertEquals(2, list.get(0).getnRank());
	}
}
