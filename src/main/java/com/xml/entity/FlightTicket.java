/*
 * Models one bookable flight that is filled from a JSON object, carries a list of TicketPrice
 * fares, and is passed between Android components as a Parcelable. The JSON constructor splits the
 * flight number, turns millisecond date fields into yyyy-MM-dd text, and reads airports, times,
 * price and rules. getTheLowestIndex scans the fares for the smallest getA value and records it as
 * both index and index_selected. toJsonString writes the flight back as JSON and takes any missing
 * cabin or rule fields from the fare at index_selected.
 */
package com.xml.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightTicket implements Parcelable {
	/**
	 * Position of the cheapest fare in ticketPrices as found by getTheLowestIndex, and 0 when
	 * there are no fares.
	 */
	private int index;
	private String ID;
	private String FlightID;
	private String Carrier;
	private String FlightNo;
	private String ShareCarrier;
	private String BoardPoint;
	private String BoardPointAT; // 起飞航站楼
	private String OffPoint;
	private String OffPointAT; // 降落航站楼
	private String DepartureDate;
	private String DepartureTime;
	private String ArrivalDate;
	private String ArrivalTime;
	private String Aircraft;
	private String Meal;
	private String ViaPort;
	private String ASR;
	private String LinkLevel;

	private String CarrierName;
	private String ShareCarrierName;
	private String BoardPointName;
	private String OffPointName;
	private String AircraftName;
	private String MealName;

	/**
	 * Parsed from the JSON "UnitPrice" text. The two tax fields below are filled only through
	 * their string setters or from a parcel.
	 */
	private double YPrice;
	private double AirportTax;
	private double FuelSurTax;
	private String Mileage;
	private String IsLowestPrice;
	private String Cabin; //舱位码
	private String CabinType; //舱位id
	private String RefundRule; //退票规则
	private String RuleID; //运价id
	private String EndorsementRule; //改签规则
	/**
	 * Set by getTheLowestIndex to the getA value of the chosen fare, or to 0 for an empty list.
	 */
	private double lowestPrice; // 最低价格

	/**
	 * Created up front so createFromParcel can read straight into it, and getTheLowestIndex sees a
	 * list unless setTicketPrices stores null.
	 */
	private ArrayList<TicketPrice> ticketPrices = new ArrayList<>();
	/**
	 * Fare position toJsonString falls back to when Cabin or RuleID is empty. At that point it
	 * must be a valid position in ticketPrices, or get throws IndexOutOfBoundsException.
	 */
	private int index_selected;

	/**
	 * Used by the parcel creator, which then assigns the private fields directly.
	 */
	public FlightTicket() {
	}

	/**
	 * Any failure while reading the JSON is only printed, so the object can stay partly filled.
	 * Fields assigned before the failing key keep their values, and the rest stay null or 0.
	 */
	public FlightTicket(JSONObject json) {
		try {
			generateFlightTickerByJson(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getString throws JSONException for any absent key, which stops the fill at that key.
	 */
	private void generateFlightTickerByJson(JSONObject json) throws JSONException {
		String carrier_no = json.getString("FlightNo");
		// Splits the combined number by character class: "AB123" gives Carrier "AB" (digits
		// removed) and FlightNo "123" (non-digits removed).
		Carrier = carrier_no.replaceAll("\\d", "");
		FlightNo = carrier_no.replaceAll("\\D", "");
		CarrierName = json.getString("AirlineName");
		Cabin = json.getString("Cabin");
		CabinType = json.getString("CabinType");
		// Date
		String flightDate = json.getString("FlightDate").replaceAll("^[^-\\d]*(-?\\d*).*", "$1");
		Date date = new Date(Long.parseLong(flightDate));
		// Formats in the device's default time zone, so the offset dropped by the regex plays no
		// part in the resulting day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DepartureDate = sdf.format(date);
		DepartureTime = json.getString("Deptime");
		ArrivalTime = json.getString("Destime");
		String arrivalDate = json.getString("DesDate").replaceAll("^[^-\\d]*(-?\\d*).*", "$1");
		date = new Date(Long.parseLong(arrivalDate));
		ArrivalDate = sdf.format(date);
		BoardPointName = json.getString("DepAirportName");
		OffPointName = json.getString("DesAirportName");
		BoardPoint = json.getString("DepAirportCode");
		OffPoint = json.getString("DesAirportCode");
		ViaPort = json.getString("ViaPort");
		Aircraft = json.getString("Aircraft");
		// A non-numeric price throws NumberFormatException, which the constructor catches like the
		// JSON errors.
		YPrice = Double.parseDouble(json.getString("UnitPrice"));
		RuleID = json.getString("RuleID");
		RefundRule = json.getString("RefundRule");
		EndorsementRule = json.getString("EndorsementRule");
	}

	/**
	 * Writes fields back under the keys the constructor reads, but both date keys get the
	 * yyyy-MM-dd text rather than the millisecond form. Values are placed between quotes as they
	 * are, so a null field appears as the text "null". Filling the cabin and rule fields from the
	 * selected fare also changes this object, so later calls keep those values.
	 */
	public String toJsonString(){
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"FlightNo\":\"" + Carrier + FlightNo + "\",");
		sb.append("\"AirlineName\":\"" + CarrierName + "\",");
		// A null or empty Cabin takes code and ID from the fare at index_selected, which needs at
		// least one fare in the list.
		if(Cabin == null || Cabin.equals("")){//未指定舱位时采用选中运价的舱位
			TicketPrice tp = getTicketPrices().get(index_selected);
			Cabin = tp.getCode();
			CabinType = tp.getID();
		}
		sb.append("\"Cabin\":\"" + Cabin + "\",");
		sb.append("\"CabinType\":\"" + CabinType + "\",");
		sb.append("\"FlightDate\":\"" + DepartureDate + "\",");
		sb.append("\"DepDate\":\"" + DepartureDate + "\",");
		sb.append("\"DesDate\":\"" + ArrivalDate + "\",");
		sb.append("\"Deptime\":\"" + DepartureTime + "\",");
		sb.append("\"Destime\":\"" + ArrivalTime + "\",");
		sb.append("\"DepAirportName\":\"" + BoardPointName + "\",");
		sb.append("\"DesAirportName\":\"" + OffPointName + "\",");
		sb.append("\"DepAirportCode\":\"" + BoardPoint + "\",");
		sb.append("\"DesAirportCode\":\"" + OffPoint + "\",");
		sb.append("\"Aircraft\":\"" + Aircraft + "\",");
		sb.append("\"ViaPort\":\"" + ViaPort + "\",");
		// Same fallback for the three rule fields, read from the selected fare's rulers object.
		if(RuleID == null || RuleID.equals("")){//未指定规则时采用选中运价的规则
			TicketRulerEntity rulers = getTicketPrices().get(index_selected).getRulers();
			RuleID = rulers.getTRID();
			RefundRule = rulers.getRefund();
			EndorsementRule = rulers.getEndorsment();
		}

		sb.append("\"RuleID\":\"" + RuleID + "\",");
		sb.append("\"RefundRule\":\"" + RefundRule + "\",");
		// The last pair has no trailing comma, so the closing brace completes a well-formed
		// object.
		sb.append("\"EndorsementRule\":\"" + EndorsementRule + "\"");

		sb.append("}");
		return sb.toString();
	}

	public int getIndex_selected() {
		return index_selected;
	}

	public void setIndex_selected(int index_selected) {
		this.index_selected = index_selected;
	}

	public double getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(double lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getFlightID() {
		return FlightID;
	}

	public void setFlightID(String flightID) {
		FlightID = flightID;
	}

	public String getCarrier() {
		return Carrier;
	}

	public void setCarrier(String carrier) {
		Carrier = carrier;
	}

	public String getFlightNo() {
		return FlightNo;
	}

	public void setFlightNo(String flightNo) {
		FlightNo = flightNo;
	}

	public String getShareCarrier() {
		return ShareCarrier;
	}

	public void setShareCarrier(String shareCarrier) {
		ShareCarrier = shareCarrier;
	}

	public String getBoardPoint() {
		return BoardPoint;
	}

	public void setBoardPoint(String boardPoint) {
		BoardPoint = boardPoint;
	}

	public String getBoardPointAT() {
		return BoardPointAT;
	}

	public void setBoardPointAT(String boardPointAT) {
		BoardPointAT = boardPointAT;
	}

	public String getOffPoint() {
		return OffPoint;
	}

	public void setOffPoint(String offPoint) {
		OffPoint = offPoint;
	}

	public String getOffPointAT() {
		return OffPointAT;
	}

	public void setOffPointAT(String offPointAT) {
		OffPointAT = offPointAT;
	}

	public String getDepartureDate() {
		return DepartureDate;
	}

	public void setDepartureDate(String departureDate) {
		DepartureDate = departureDate;
	}

	public String getDepartureTime() {
		return DepartureTime;
	}

	public void setDepartureTime(String departureTime) {
		DepartureTime = departureTime;
	}

	public String getArrivalDate() {
		return ArrivalDate;
	}

	public void setArrivalDate(String arrivalDate) {
		ArrivalDate = arrivalDate;
	}

	public String getArrivalTime() {
		return ArrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		ArrivalTime = arrivalTime;
	}

	public String getAircraft() {
		return Aircraft;
	}

	public void setAircraft(String aircraft) {
		Aircraft = aircraft;
	}

	public String getMeal() {
		return Meal;
	}

	public void setMeal(String meal) {
		Meal = meal;
	}

	public String getASR() {
		return ASR;
	}

	public void setASR(String aSR) {
		ASR = aSR;
	}

	public String getLinkLevel() {
		return LinkLevel;
	}

	public void setLinkLevel(String linkLevel) {
		LinkLevel = linkLevel;
	}

	public String getCarrierName() {
		return CarrierName;
	}

	public void setCarrierName(String carrierName) {
		CarrierName = carrierName;
	}

	public String getShareCarrierName() {
		return ShareCarrierName;
	}

	public void setShareCarrierName(String shareCarrierName) {
		ShareCarrierName = shareCarrierName;
	}

	public String getBoardPointName() {
		return BoardPointName;
	}

	public void setBoardPointName(String boardPointName) {
		BoardPointName = boardPointName;
	}

	public String getOffPointName() {
		return OffPointName;
	}

	public void setOffPointName(String offPointName) {
		OffPointName = offPointName;
	}

	public String getAircraftName() {
		return AircraftName;
	}

	public void setAircraftName(String aircraftName) {
		AircraftName = aircraftName;
	}

	public String getMealName() {
		return MealName;
	}

	public void setMealName(String mealName) {
		MealName = mealName;
	}

	public double getYPrice() {
		return YPrice;
	}

	/**
	 * Double.parseDouble throws on null or non-numeric text instead of keeping the old value. The
	 * two tax setters below behave the same way.
	 */
	public void setYPrice(String YPrice) {
		this.YPrice = Double.parseDouble(YPrice);
	}

	public double getAirportTax() {
		return AirportTax;
	}

	public void setAirportTax(String airportTax) {
		AirportTax = Double.parseDouble(airportTax);
	}

	public double getFuelSurTax() {
		return FuelSurTax;
	}

	public void setFuelSurTax(String fuelSurTax) {
		FuelSurTax = Double.parseDouble(fuelSurTax);
	}

	public String getMileage() {
		return Mileage;
	}

	public void setMileage(String mileage) {
		Mileage = mileage;
	}

	public String getIsLowestPrice() {
		return IsLowestPrice;
	}

	public void setIsLowestPrice(String isLowestPrice) {
		IsLowestPrice = isLowestPrice;
	}

	public String getViaPort() {
		return ViaPort;
	}

	public void setViaPort(String viaPort) {
		ViaPort = viaPort;
	}

	public ArrayList<TicketPrice> getTicketPrices() {
		return ticketPrices;
	}

	public void setTicketPrices(ArrayList<TicketPrice> ticketPrices) {
		this.ticketPrices = ticketPrices;
	}

	/**
	 * Finds the cheapest fare by a linear scan that keeps the first smallest getA value, because
	 * only a strictly lower price replaces it. For example, prices 900, 700, 700 select position 1
	 * with lowestPrice 700. Each fare also receives its list position through setIndex. An empty
	 * list sets index and lowestPrice to 0 and leaves index_selected unchanged.
	 */
	public void getTheLowestIndex() {
		double price = 0;
		int index = 0;
		if (ticketPrices.size() == 0) {
			// 没有运价时索引为0
			setIndex(0);
			lowestPrice = 0;
		} else {
			for (int i = 0; i < ticketPrices.size(); i++) {
				TicketPrice tp = ticketPrices.get(i);
				tp.setIndex(i);
				// The first fare seeds the running minimum, so no sentinel price is needed.
				if (i == 0) {
					price = tp.getA();
				} else {
					double locat_price = tp.getA();
					if (locat_price < price) {
						price = locat_price;
						index = i;
					}
				}
			}
			// Both indexes move together, making the cheapest fare the default selection that
			// toJsonString falls back to.
			setIndex(index);
			setIndex_selected(index);
			lowestPrice = ticketPrices.get(index).getA();
		}
	}

	public String getCabin() {
		return Cabin;
	}

	public void setCabin(String cabin) {
		Cabin = cabin;
	}

	public String getCabinType() {
		return CabinType;
	}

	public void setCabinType(String cabinType) {
		CabinType = cabinType;
	}

	public String getRefundRule() {
		return RefundRule;
	}

	public void setRefundRule(String refundRule) {
		RefundRule = refundRule;
	}

	public String getRuleID() {
		return RuleID;
	}

	public void setRuleID(String ruleID) {
		RuleID = ruleID;
	}

	public String getEndorsementRule() {
		return EndorsementRule;
	}

	public void setEndorsementRule(String endorsementRule) {
		EndorsementRule = endorsementRule;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A Parcel is read back by position only, so this order must match createFromParcel exactly. A
	 * field added here needs the same slot there, or every later value lands in the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(FlightID);
		dest.writeString(Carrier);
		dest.writeString(FlightNo);
		dest.writeString(ShareCarrier);
		dest.writeString(BoardPoint);
		dest.writeString(BoardPointAT);
		dest.writeString(OffPoint);
		dest.writeString(OffPointAT);
		dest.writeString(DepartureDate);
		dest.writeString(DepartureTime);
		dest.writeString(ArrivalDate);
		dest.writeString(ArrivalTime);
		dest.writeString(Aircraft);
		dest.writeString(Meal);
		dest.writeString(ViaPort);
		dest.writeString(ASR);
		dest.writeString(LinkLevel);
		dest.writeString(CarrierName);
		dest.writeString(ShareCarrierName);
		dest.writeString(BoardPointName);
		dest.writeString(OffPointName);
		dest.writeString(AircraftName);
		dest.writeString(MealName);
		dest.writeDouble(YPrice);
		dest.writeDouble(AirportTax);
		dest.writeDouble(FuelSurTax);
		dest.writeString(Mileage);
		dest.writeString(IsLowestPrice);
		// Each fare is written by its own Parcelable code and read back with TicketPrice.CREATOR,
		// in the middle of this stream.
		dest.writeTypedList(ticketPrices);
		dest.writeInt(index);
		dest.writeDouble(lowestPrice);
		dest.writeInt(index_selected);
		dest.writeString(Cabin);
		dest.writeString(CabinType);
		dest.writeString(RefundRule);
		dest.writeString(RuleID);
		dest.writeString(EndorsementRule);
	}

	/**
	 * Required by the Parcelable contract. It builds an empty ticket with the no-arg constructor
	 * and assigns fields in write order.
	 */
	public static final Parcelable.Creator<FlightTicket> CREATOR = new Parcelable.Creator<FlightTicket>() {
		public FlightTicket createFromParcel(Parcel source) {
			FlightTicket mFlightTicket = new FlightTicket();
			mFlightTicket.ID = source.readString();
			mFlightTicket.FlightID = source.readString();
			mFlightTicket.Carrier = source.readString();
			mFlightTicket.FlightNo = source.readString();
			mFlightTicket.ShareCarrier = source.readString();
			mFlightTicket.BoardPoint = source.readString();
			mFlightTicket.BoardPointAT = source.readString();
			mFlightTicket.OffPoint = source.readString();
			mFlightTicket.OffPointAT = source.readString();
			mFlightTicket.DepartureDate = source.readString();
			mFlightTicket.DepartureTime = source.readString();
			mFlightTicket.ArrivalDate = source.readString();
			mFlightTicket.ArrivalTime = source.readString();
			mFlightTicket.Aircraft = source.readString();
			mFlightTicket.Meal = source.readString();
			mFlightTicket.ViaPort = source.readString();
			mFlightTicket.ASR = source.readString();
			mFlightTicket.LinkLevel = source.readString();
			mFlightTicket.CarrierName = source.readString();
			mFlightTicket.ShareCarrierName = source.readString();
			mFlightTicket.BoardPointName = source.readString();
			mFlightTicket.OffPointName = source.readString();
			mFlightTicket.AircraftName = source.readString();
			mFlightTicket.MealName = source.readString();
			mFlightTicket.YPrice = source.readDouble();
			mFlightTicket.AirportTax = source.readDouble();
			mFlightTicket.FuelSurTax = source.readDouble();
			mFlightTicket.Mileage = source.readString();
			mFlightTicket.IsLowestPrice = source.readString();
			// Fills the list created by the field initializer.
			source.readTypedList(mFlightTicket.ticketPrices,
					TicketPrice.CREATOR);
			mFlightTicket.index = source.readInt();
			mFlightTicket.lowestPrice = source.readDouble();
			mFlightTicket.index_selected = source.readInt();
			mFlightTicket.Cabin = source.readString();
			mFlightTicket.CabinType = source.readString();
			mFlightTicket.RefundRule = source.readString();
			mFlightTicket.RuleID = source.readString();
			mFlightTicket.EndorsementRule = source.readString();
			return mFlightTicket;
		}

		public FlightTicket[] newArray(int size) {
			return new FlightTicket[size];
		}
	};

	@Override
	public String toString() {
		return "ID:" + ID + "\n" + "FlightID:" + FlightID + "\n" + "Carrier: "
				+ Carrier + " \n" + "FlightNo: " + FlightNo + "\n"
				+ "ShareCarrier: " + ShareCarrier + "\n" + "BoardPoint: "
				+ BoardPoint + "\n" + "BoardPointAT" + BoardPointAT + "\n"
				+ "OFFPoint:" + OffPoint + "\n" + "OffPointAT:" + OffPointAT
				+ "\n" + "DepartureDate:" + DepartureDate + "\n"
				+ "DepartureTime:" + DepartureTime + "\n" + "ArrivalDate:"
				+ ArrivalDate + "\n" + "ArrivalTime:" + ArrivalTime + "\n"
				+ "Aircraft:" + Aircraft + "\n" + "Meal:" + Meal + "\n"
				+ "ASR:" + ASR + "\n" + "LinkLevel:" + LinkLevel + "\n"
				+ "CarrierName:" + CarrierName + "\n" + "ShareCarrierName:"
				+ ShareCarrierName + "\n" + "BoardPointName:" + BoardPointName
				+ "\n" + "OffPointName:" + OffPointName + "\n"
				+ "AircraftName:" + AircraftName + "\n" + "MealName:"
				+ MealName + "\n" + "YPrice:" + YPrice + "\n" + "AirportTax:"
				+ AirportTax + "\n" + "FuelSurTax:" + FuelSurTax + "\n"
				+ "Mileage:" + Mileage + "\n" + "IsLowestPrice:"
				+ IsLowestPrice + "\n" + "TicketPrices:" + ticketPrices + "\n"
				+ "index:" + index + "\n" + "lowestPrice:" + lowestPrice + "\n"
				+ "index_selected: " + index_selected;
	}
}
