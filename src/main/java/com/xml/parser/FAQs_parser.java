/*
 * Collects the Question text of each child of the "listFAQ" node into a string list, with status
 * "true" when that node has any children and "false" when it has none.
 */
package com.xml.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class FAQs_parser {
	private final String NODE_LIST_ROOT = "listFAQ";	
	private final String NODE_FAQ_QUESTION  = "Question";
	private Map<String, Object>  result = new HashMap<String, Object>();
	/**
	 * Created once per parser instance, so repeated parse calls append to the same list that
	 * earlier calls returned.
	 */
	private ArrayList<String> faq_list = new ArrayList<String>();
	public Map<String, Object> parse(SoapObject parserContent){
		SoapObject listNode = (SoapObject) parserContent.getProperty(NODE_LIST_ROOT);
		int count = listNode.getPropertyCount();
		if(count > 0){
			result.put("status", "true");
		}else{
			result.put("status", "false");
		}
		result.put("result", faq_list);
		for(int i = 0; i < count; i ++){
			SoapObject obj = (SoapObject)listNode.getProperty(i);
			String question_string = obj.getProperty(NODE_FAQ_QUESTION).toString();
			faq_list.add(question_string);
		}
		return  result;
	}
}
