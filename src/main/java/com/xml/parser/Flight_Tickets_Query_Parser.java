/*
 * Parses a ticket-query SOAP response into FlightTicket objects, each with its TicketPrice list,
 * and links each price to a TicketRulerEntity. Only a statusCode of "0" leads to parsing; any
 * other value returns the status alone. Three passes follow: flights and prices from "ListFlight",
 * rules from "Rules" indexed by TRID, then each price looks up its rule. The field
 * ticketsPriceList carries prices out of setEntityValue back to parse.
 */
package com.xml.parser;

import android.content.Context;

import com.xml.entity.FlightTicket;
import com.xml.entity.TicketPrice;
import com.xml.entity.TicketRulerEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Flight_Tickets_Query_Parser {
	private final String STATUS  = "statusCode";
	private final String NODE_FLIGHT_LIST = "ListFlight";
	private final String NODE_RULER_LIST = "Rules";
	
	private Map<String, TicketRulerEntity> ticketRulers;
	private ArrayList<TicketPrice> ticketsPriceList;
	private Context context;
	private Map<String, Object> result = new HashMap<String, Object>();
	public Flight_Tickets_Query_Parser(Context context){
		this.context = context;
	}
	private ArrayList<FlightTicket> entityList;
	public Map<String, Object> parse(SoapObject parserContent){
		String status = parserContent.getProperty(STATUS).toString();
		result.put("status", status);
		if(!(status.equalsIgnoreCase("0"))){
			return result;
		}else{
			entityList = new ArrayList<FlightTicket>();
			ticketRulers = new HashMap<String, TicketRulerEntity>();
			result.put("result", entityList);
			// putting data to object
			SoapObject soap_flightList = (SoapObject)parserContent
						.getProperty(NODE_FLIGHT_LIST);
			int count = soap_flightList.getPropertyCount();
			for(int i = 0; i < count; i ++){
				 FlightTicket entity = new FlightTicket();
				 entityList.add(entity);
				 SoapObject soap_entity = (SoapObject)soap_flightList.getProperty(i);
				 // setEntityValue replaces ticketsPriceList whenever it meets a TicketPrices node.
				 // A flight without one gets an empty list.
				 ticketsPriceList = new ArrayList<TicketPrice>();
				 setEntityValue(soap_entity, entity);
				 entity.setTicketPrices(ticketsPriceList);
			}
			/* get ticket rulers */
			SoapObject soap_rulers = (SoapObject)parserContent.getProperty(NODE_RULER_LIST);
			int ruleCount = soap_rulers.getPropertyCount();
			for(int i = 0; i < ruleCount; i ++){
				 TicketRulerEntity entity = new TicketRulerEntity();
				 SoapObject soap_entity = (SoapObject)soap_rulers.getProperty(i);
				 SetEntityValue_By_Reflect.setEntityValue(soap_entity, entity);
				 // Rules that share a TRID overwrite each other in the map, so the last one in the
				 // list wins.
				 ticketRulers.put(entity.getTRID(), entity);
			}
			/* associate ticket with rulers */
			for(FlightTicket flight : entityList){
				for(TicketPrice ticket : flight.getTicketPrices()){
					// A price whose TRID matches no rule gets null from the map and so is given a
					// null rule.
					TicketRulerEntity entity = ticketRulers.get(ticket.getTRID());
					ticket.setRulers(entity);
				}
			}
			
			return result;
		}
	}
	/**
	 * Copies each child of a SOAP node onto an entity: a nested node named "TicketPrices" replaces
	 * ticketsPriceList with reflection-filled TicketPrice objects, other nested nodes are ignored,
	 * and each primitive child is passed as a string to a setter named "set" plus the node name.
	 */
	public void setEntityValue(SoapObject soap_entity, Object entity){
			int propertyCount = soap_entity.getPropertyCount();
			for(int i = 0; i < propertyCount; i ++){
				PropertyInfo propertyInfo = new PropertyInfo();
				soap_entity.getPropertyInfo(i, propertyInfo);
				if(soap_entity.getProperty(i) instanceof SoapObject){//TicketPrices
					if(propertyInfo.getName().equalsIgnoreCase("TicketPrices")){
						SoapObject priceList = (SoapObject)soap_entity.getProperty(i);
						int count = priceList.getPropertyCount();
						ticketsPriceList = new ArrayList<TicketPrice>();
						for(int j = 0; j < count; j ++){
							TicketPrice ticketsPrice = new TicketPrice();
							ticketsPriceList.add(ticketsPrice);
							SoapObject soap_entity_sub = (SoapObject)priceList.getProperty(j);
							SetEntityValue_By_Reflect.setEntityValue(soap_entity_sub, ticketsPrice);
						}
					}
				}else{
					SoapPrimitive soap_entity_node = (SoapPrimitive)soap_entity.getProperty(i);
					if(soap_entity_node != null){
						try {
							Method method = entity.getClass()
									.getDeclaredMethod("set"+propertyInfo.getName(), String.class);
							method.invoke(entity, soap_entity_node.toString());
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			}

		
	}
	private void parserTicketPrices(){
		
	}
	

}
