/*
 * Asks the server which information categories have changed, parses the reply into a list of
 * Update_Entity, and writes that list to the update-tracking table. Unlike the focus-list handler,
 * the write runs directly inside onSoapDataSuccess on this Handler's thread, and the table helper
 * is opened and closed for each reply.
 */
package com.comm;

import android.content.Context;

import com.calnetra.GetDataBySoap;
import com.util.dal.DataBase_Info_WhichInfo_Update;
import com.xml.entity.Update_Entity;
import com.xml.parser.Update_Info_Parser;

import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SoapDataHandler_Update_Expire  extends SoapDataHandler_SingleRequest{

	public SoapDataHandler_Update_Expire(Context context) {
		super(context);
	}

	@Override
	public Map<String, Object> getSoapData() {
		return GetDataBySoap.GetWhichInfoUpdated();
	}

	@Override
	public Map<String, Object> getParser_Result(Object parser_object) {
		parse_Result=new Update_Info_Parser().parse((SoapObject)parser_object);
		return parse_Result;
	}
	
	@Override
	protected void onSoapDataSuccess() {
		
		// The cast assumes Update_Info_Parser stores an ArrayList of Update_Entity under "result".
		final ArrayList<Update_Entity> updateEntiies = (ArrayList<Update_Entity>)parse_Result.get("result");
		
		final DataBase_Info_WhichInfo_Update dbw=new DataBase_Info_WhichInfo_Update(mContext);
		dbw.updateInfo(updateEntiies);
		dbw.close();
	}
	
}
