/*
 * Turns a question-and-answer history from a SOAP response into a flat list of FeedBackMessage
 * chat entries. The "note" value is stored as status, and only "success" (any case) leads to
 * walking "listQA". Each QA child yields up to two messages, the question before the answer, each
 * only when its date node is a primitive value.
 */
package com.xml.parser;

import com.calnezo.settings.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class FeedBack_V2_Messages_Parser {
	private final String NODE_STATUS = "note";
	private final String NODE_LIST = "listQA";
	private final String NODE_QA = "QA";
	private final String NODE_QUESTION = "question";
	private final String NODE_QUESTION_DATE = "qDate";
	private final String NODE_ANSWER = "answer";
	private final String NODE_ANSWER_DATE = "aDate";
	private final String NODE_QUESTION_ID = "qID";
	private final String NODE_ANSWER_ID = "aID";
	
	/**
	 * Shared across calls like result, so each parse appends to the list returned earlier.
	 */
	private ArrayList<FeedBackMessage> result_list = new ArrayList<FeedBackMessage>();
	
	private Map<String, Object> result = new HashMap<String, Object>();
	public Map<String, Object> parse(SoapObject parserContent){
		String status = parserContent.getProperty(NODE_STATUS).toString();
		result.put("status", status);
		result.put("result", result_list);
		if(!("success".equalsIgnoreCase(status))){
			return result;
		}else{
			// get list
			SoapObject list_node = (SoapObject)parserContent.getProperty(NODE_LIST);
			int count = list_node.getPropertyCount();
			for(int i = 0; i < count; i ++){
				SoapObject qa_node = (SoapObject)list_node.getProperty(i);
				String question_date = qa_node.getProperty(NODE_QUESTION_DATE).toString();
				String questionID = qa_node.getProperty(NODE_QUESTION_ID).toString();
				// A question date that comes back as a nested SoapObject rather than a primitive
				// means no question message is built for this QA.
				if(!(qa_node.getProperty(NODE_QUESTION_DATE) instanceof SoapObject)){
					FeedBackMessage message = new FeedBackMessage();
					// The date text is split on spaces: the first part becomes the message date
					// and the second its time.
					String[] date = question_date.split(" ");
					message.setMsg_date( date[0]);
					message.setMsg_time( date[1]); 
					String messag_body = qa_node.getProperty(NODE_QUESTION).toString();
					message.setMsg_body(messag_body);
					// Questions are flagged as sent by the user and answers as from the server;
					// both are marked as already sent.
					message.setIsfromServer(false);
					message.setSendSuccess(true);
					if(questionID != null){
						message.setQuestionID(questionID);
					}
					result_list.add(message);
				}
				String answerID = qa_node.getProperty(NODE_ANSWER_ID).toString();
				String answer_date = qa_node.getProperty(NODE_ANSWER_DATE).toString();
				if(!(qa_node.getProperty(NODE_ANSWER_DATE) instanceof SoapObject)){
					FeedBackMessage message = new FeedBackMessage();
					String[] date = answer_date.split(" ");
					message.setMsg_date( date[0]);
					message.setMsg_time( date[1]);
					String messag_body = qa_node.getProperty(NODE_ANSWER).toString();
					message.setMsg_body(messag_body);
					message.setIsfromServer(true);
					message.setSendSuccess(true);
					if(answerID != null){
						// The answer's ID is stored with the same setQuestionID setter that
						// questions use.
						message.setQuestionID(answerID);
					}
					result_list.add(message);
				}
			}
			return result;
		}
	}
	
}
