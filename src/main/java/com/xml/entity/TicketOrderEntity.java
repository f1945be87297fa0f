/*
 * Models one flight ticket order and moves it between three forms: a server JSON object read by
 * the constructor, a JSON request string built by toJsonString, and an Android Parcel. The JSON
 * constructor fills the scalar fields, turns date strings into Date values, builds the flight
 * tickets and sorts them by departure, and builds the passengers and an optional post address
 * through their own factories. createTicketOrderListByJson applies that constructor to each
 * element of a JSON array. toJsonString sends passengers only as IDs and sends neither ID nor the
 * stored dates, while the parcel methods write and read every field in one fixed order.
 */
package com.xml.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrara.Address;
import com.cyleza.passenger.PassengerEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：机票订单类，包含订单信息
 */
public class TicketOrderEntity implements Parcelable
{
	private String ID = "00000000-0000-0000-0000-000000000000";
	
	private String UserPhoneNo; // 用户账号（ 手机号 ）

	private String OrderNo = ""; // 订单号

	/**
	 * Defaults to 1 for orders built with the no-argument constructor; the JSON constructor
	 * replaces it with the server's value.
	 */
	private int OrderStatus = 1; // 订单状态

	private int TicketCount; //票数量

	private String ContactName; // 联系人姓名

	private String ContactPhone; // 联系手机

	private double PayAmount;// 支付金额
	
	private boolean IsNeedtripSchedule; // 是否需要行程单

	private boolean IsInsurance; // 是否保险

	private Date PaymentDate;
	
	private Date ExpireDate;
	
	private Date createDate; // 下单时间 
	
    private Address address; // 收货地址
	
	private ArrayList<FlightTicket> ticketInfos; // 机票集合
	
    private ArrayList<PassengerEntity> passengerEntities; // 乘机人集合
	
	
	/**
	 * 用JSON创建TicketOrderEntity
	 * @param jsonObject
	 */
	public TicketOrderEntity(JSONObject jsonObject)
	{
		// Any missing key or wrong type throws JSONException, which is only printed: fields read
		// before it keep their values and the rest keep their defaults, so the caller still gets
		// an object, possibly with null lists.
		try
		{
			ID = jsonObject.getString("ID");
			
			UserPhoneNo = jsonObject.getString("UserPhoneNo");
			
			OrderNo = jsonObject.getString("OrderNo");
			
			OrderStatus = jsonObject.getInt("OrderStatus");
			
			TicketCount = jsonObject.getInt("TicketCount");
			
			ContactName = jsonObject.getString("ContactName");
			
			ContactPhone = jsonObject.getString("ContactPhone");
			
			PayAmount = jsonObject.getDouble("PayAmount");
			
			IsNeedtripSchedule = jsonObject.getBoolean("IsNeedtripSchedule");
			
			IsInsurance = jsonObject.getBoolean("IsInsurance");
            
            // The first signed number is parsed as epoch milliseconds, so "/Date(1400000000000+0800)/"
            // gives 1400000000000. A JSON null reads as "null", which holds no number, so the date
            // stays null.
            String date = jsonObject.getString("PaymentDate").replaceAll("^[^-\\d]*(-?\\d*).*", "$1");
			// An empty capture means the text held no number, so the date stays null; a capture of
			// just "-" would still reach parseLong and throw NumberFormatException, which this
			// constructor does not catch.
			if (date != null && !date.equals(""))
            {
                PaymentDate = new Date(Long.parseLong(date));
            }
            
            date = jsonObject.getString("ExpireDate").replaceAll("^[^-\\d]*(-?\\d*).*", "$1");
			if (date != null && !date.equals(""))
            {
                ExpireDate = new Date(Long.parseLong(date));
            }
            
            date = jsonObject.getString("CreateDate").replaceAll("^[^-\\d]*(-?\\d*).*", "$1");
			if (date != null && !date.equals("") )
            {
                createDate = new Date(Long.parseLong(date));
            }
            
			// 订单详情JSON数据
            JSONArray dataJsonArray = jsonObject.getJSONArray("OrderDetails");
            // Sized to the array length; an empty OrderDetails array gives an empty list rather
            // than null.
            ticketInfos = new ArrayList<FlightTicket>(dataJsonArray.length());
            
            for(int i = 0; i < dataJsonArray.length(); ++ i)
            {
                JSONObject curObj = dataJsonArray.getJSONObject(i);
                
                FlightTicket ticket = new FlightTicket(curObj);
                ticketInfos.add(ticket);
            }
            
            // 排序
            if(ticketInfos.size() >= 2)
            {
                // Tickets are ordered by FlightComparator, so the earliest departure comes first,
                // e.g. the outbound leg of a round trip.
                Collections.sort(ticketInfos, new FlightComparator());
            }
            
			// 乘机人信息
            dataJsonArray = jsonObject.getJSONArray("Passengers");
            passengerEntities = new ArrayList<PassengerEntity>(dataJsonArray.length());
            
            for(int i = 0; i < dataJsonArray.length(); ++ i)
            {
                JSONObject curObj = dataJsonArray.getJSONObject(i);
                
                // Each passenger object is turned back into a string and handed to
                // PassengerEntity's string factory.
                PassengerEntity passengerEntity = PassengerEntity.createPassengerEntityByJson(curObj.toString());
                passengerEntities.add(passengerEntity);
            }
            
            String addressString = jsonObject.getString("PostAddress");
            // Rejects the literal text "null" so a missing post address leaves address null, which
            // toJsonString then writes as a null PostAddressID.
            if (addressString != null && !addressString.equals("null"))
            {
                address = Address.createAddressByJson(addressString);
            }
            
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据JSON字符串创建机票订单信息列表
	 * @param object
	 * @return
	 */
	public static ArrayList<TicketOrderEntity> createTicketOrderListByJson(String object)
	{
	    // Returns null, not an empty list, when the text is not a JSON array or an element is not
	    // an object; an empty array gives an empty list. A bad single order does not fail the
	    // list, since its constructor swallows its own errors.
	    ArrayList<TicketOrderEntity> result = null;
		try
		{
		    JSONArray jsonArray = new JSONArray(object);
		    int count = jsonArray.length();
		    result = new ArrayList<TicketOrderEntity>(count);
		    
		    for(int i = 0; i < count; ++ i)
		    {
		        JSONObject jsonObj = jsonArray.getJSONObject(i);
		        TicketOrderEntity orderEntity = new TicketOrderEntity(jsonObj);
		        
		        result.add(orderEntity);
		    }
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 转换成JSON字符串
	 * @return
	 */
	public String toJsonString()
	{
        // Built by string concatenation in the order below; text values are placed between quotes
        // as they are, so a null contact name is sent as the text "null" in quotes.
        StringBuilder json = new StringBuilder("{");
        json.append("\"UserPhoneNo\":\"" + UserPhoneNo +  "\",");
        json.append("\"OrderNo\":\"" + OrderNo +  "\",");
        json.append("\"OrderStatus\":" + OrderStatus +  ",");
        json.append("\"TicketCount\":" + TicketCount +  ",");
        json.append("\"PayAmount\":" + PayAmount +  ",");
        json.append("\"IsNeedtripSchedule\":" + IsNeedtripSchedule +  ",");
        if (address == null)
        {
            // With no address a JSON null is sent; otherwise only the address ID is sent, as a
            // string.
            json.append("\"PostAddressID\":"  +  null  +  ",");
        } 
        else
        {
            json.append("\"PostAddressID\":\"" + address.getID()  +  "\",");
        }
        
        json.append("\"IsInsurance\":" + IsInsurance +  ",");
        // Payment and expiry dates are always sent as null, whatever the fields hold.
        json.append("\"PaymentDate\":" + null +  ",");
        json.append("\"ExpireDate\":" + null  +  ",");
        
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd");
        // CreateDate is the current date formatted yyyy-MM-dd at call time; the createDate field
        // is not used.
        json.append("\"CreateDate\":\"" +  simpleDataFormat.format(new java.util.Date()) + "\",");
        json.append("\"ContactName\":\"" + ContactName +  "\",");
        json.append("\"ContactPhone\":\"" + ContactPhone +  "\",");
        
        // 订单详情
        StringBuilder ticketInfoJson = new StringBuilder("[");
        // ticketInfos and passengerEntities must be non-null here; after the no-argument
        // constructor they stay null until set, and this line would throw NullPointerException. A
        // comma follows every element but the last, so one ticket gives [x] and none gives [].
        int ticketCount = ticketInfos.size();
        for(int i = 0; i < ticketCount; ++ i)
        {
            ticketInfoJson.append(ticketInfos.get(i).toJsonString() + (i != ticketCount - 1 ? "," : ""));
        }
        ticketInfoJson.append("]");
        json.append("\"OrderDetails\":" + ticketInfoJson.toString() + ",");
        
        // 乘机人
        StringBuilder passengerIDs = new StringBuilder("[");
        int passengerCount = passengerEntities.size();
        for(int i = 0; i < passengerCount; ++ i)
        {
            // Only each passenger's ID is sent, quoted, under the key PassengersID rather than as
            // full passenger objects.
            passengerIDs.append ("\"" + passengerEntities.get(i).getID() + "\"" + (i != passengerCount - 1 ? "," : ""));
        }
        passengerIDs.append("]");
        json.append("\"PassengersID\":" + passengerIDs.toString());
        
        json.append("}");
        
        return json.toString();
	}
	
	public TicketOrderEntity()
	{
	    
	}
    
    public String getID()
    {
    
        return ID;
    }
    
    public void setID(String iD)
    {
    
        ID = iD;
    }
	
    public String getUserPhoneNo()
    {
    
        return UserPhoneNo;
    }
	
    public void setUserPhoneNo(String userPhoneNo)
    {
    
        UserPhoneNo = userPhoneNo;
    }
	
    public String getOrderNo()
    {
    
        return OrderNo;
    }
	
    public void setOrderNo(String orderNo)
    {
    
        OrderNo = orderNo;
    }
	
    public int getOrderStatus()
    {
    
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus)
    {
    
        OrderStatus = orderStatus;
    }
	
    public int getTicketCount()
    {
    
        return TicketCount;
    }
	
    public void setTicketCount(int ticketCount)
    {
    
        TicketCount = ticketCount;
    }
	
    public double getPayAmount()
    {
    
        return PayAmount;
    }
	
    public void setPayAmount(double payAmount)
    {
    
        PayAmount = payAmount;
    }
    
    public Address getAddress()
    {
    
        return address;
    }
    
    public void setAddress(Address address)
    {
    
        this.address = address;
    }
	
    public String getContactName()
    {
    
        return ContactName;
    }
	
    public void setContactName(String contactName)
    {
    
        ContactName = contactName;
    }
	
    public String getContactPhone()
    {
    
        return ContactPhone;
    }
	
    public void setContactPhone(String contactPhone)
    {
    
        ContactPhone = contactPhone;
    }
    
    public boolean isIsNeedtripSchedule()
    {
    
        return IsNeedtripSchedule;
    }
    
    public void setIsNeedtripSchedule(boolean isNeedtripSchedule)
    {
    
        IsNeedtripSchedule = isNeedtripSchedule;
    }
	
    public boolean isIsInsurance()
    {
    
        return IsInsurance;
    }
	
    public void setIsInsurance(boolean isInsurance)
    {
    
        IsInsurance = isInsurance;
    }

    public ArrayList<FlightTicket> getTicketInfos()
    {
    
        return ticketInfos;
    }

    public void setTicketInfos(ArrayList<FlightTicket> ticketInfos)
    {
    
        this.ticketInfos = ticketInfos;
    }

    public ArrayList<PassengerEntity> getPassengerEntities()
    {
    
        return passengerEntities;
    }
    
    public void setPassengerEntities(ArrayList<PassengerEntity> passengerEntities)
    {
    
        this.passengerEntities = passengerEntities;
    }
    
    @Override
    public int describeContents()
    {
    
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // These writes and the CREATOR's reads must follow the same order and types, since a
        // Parcel has no field names; a new field has to be added at the same position on both
        // sides.
        dest.writeString(ID);
        dest.writeString(UserPhoneNo);
        dest.writeString(OrderNo);
        dest.writeInt(OrderStatus);
        dest.writeInt(TicketCount);
        dest.writeString(ContactName);
        dest.writeString(ContactPhone);
        dest.writeDouble(PayAmount);
        // Booleans travel as the strings "true" or "false" and are read back with the
        // Boolean(String) constructor, which yields true only for "true", ignoring case.
        dest.writeString(new Boolean(IsNeedtripSchedule).toString());
        dest.writeString(new Boolean(IsInsurance).toString());
        // Dates are written as Serializable, so null dates survive the round trip as null.
        dest.writeSerializable(PaymentDate);
        dest.writeSerializable(ExpireDate);
        dest.writeSerializable(createDate);
        // Both list element types must be Parcelable, since the reader rebuilds them with
        // FlightTicket.CREATOR and PassengerEntity.CREATOR.
        dest.writeTypedList(ticketInfos);
        dest.writeTypedList(passengerEntities);
        dest.writeParcelable(address, 0);
    }

    public static final Parcelable.Creator<TicketOrderEntity> CREATOR = new
            Parcelable.Creator<TicketOrderEntity>()
            {
                @Override
                public TicketOrderEntity createFromParcel(Parcel source)
                {
                    TicketOrderEntity tte = new TicketOrderEntity();
                    // readTypedList fills an existing list rather than creating one, so both lists
                    // are allocated before reading.
                    tte.ticketInfos = new ArrayList<FlightTicket>();
                    tte.passengerEntities = new ArrayList<PassengerEntity>();
                    
                    tte.ID = source.readString();
                    tte.UserPhoneNo = source.readString();
                    tte.OrderNo = source.readString();
                    tte.OrderStatus = source.readInt();
                    tte.TicketCount = source.readInt();
                    tte.ContactName = source.readString();
                    tte.ContactPhone = source.readString();
                    tte.PayAmount = source.readDouble();
                    tte.IsNeedtripSchedule = new Boolean(source.readString());
                    tte.IsInsurance = new Boolean(source.readString());
                    tte.PaymentDate = (Date)source.readSerializable();
                    tte.ExpireDate = (Date)source.readSerializable();
                    tte.createDate = (Date)source.readSerializable();
                    source.readTypedList(tte.ticketInfos, FlightTicket.CREATOR);
                    source.readTypedList(tte.passengerEntities, PassengerEntity.CREATOR);
                    // The Address class loader is passed so that class's CREATOR can be found
                    // while the parcel is read.
                    tte.address = source.readParcelable(Address.class.getClassLoader());
                    
                    return tte;
                }
                
                @Override
                public TicketOrderEntity[] newArray(int size)
                {
                    return null;
                }
            };
            
    public Date getCreateDate()
    {
    
        return createDate;
    }
    
    public void setCreateDate(Date createDate)
    {
    
        this.createDate = createDate;
    }
    
    /**
     * Compares departure date and time joined as strings, so the order is textual: it matches time
     * order only when both parts have a fixed width, for example "08:30" sorts before "13:05" but
     * "8:30" would sort after it.
     */
    private class FlightComparator implements Comparator<FlightTicket>
    {
        
        @Override
        public int compare(FlightTicket object1, FlightTicket object2)
        {
            String date1 = object1.getDepartureDate()+object1.getDepartureTime();
            String date2 = object2.getDepartureDate()+object2.getDepartureTime();
            return date1.compareTo(date2);
        }
        
    }
}
