/*
 * Holds one ticket price entry: six string fields, four numeric values, an attached
 * TicketRulerEntity and an integer index. It implements Android's Parcelable so it can be passed
 * between components. The numeric setters take text and parse it into doubles. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, or every value read
 * back after a mismatch lands in the wrong field.
 */
package com.xml.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketPrice implements Parcelable{

	private String ID;
	private String Seat;
	private String Code;
	private String TradeID;
	private String TRID;
	private String Type;
	private double F;
	private double R;
	private double X;
	private double A;
	
	private TicketRulerEntity rulers;
	private int index;
	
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
	public String getSeat() {
		return Seat;
	}
	public void setSeat(String seat) {
		Seat = seat;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getTradeID() {
		return TradeID;
	}
	public void setTradeID(String tradeID) {
		TradeID = tradeID;
	}
	public String getTRID() {
		return TRID;
	}
	public void setTRID(String tRID) {
		TRID = tRID;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public double getF() {
		return F;
	}
	/**
	 * Parses the text with Double.parseDouble, so "12.5" is stored as 12.5. A null argument throws
	 * NullPointerException and non-numeric text throws NumberFormatException, leaving the old
	 * value in place; setR, setX and setA behave the same way.
	 */
	public void setF(String f) {
		F = Double.parseDouble(f);
	}
	public double getR() {
		return R;
	}
	public void setR(String r) {
		R = Double.parseDouble(r);
	}
	public double getX() {
		return X;
	}
	public void setX(String x) {
		X = Double.parseDouble(x);
	}
	public double getA() {
		return A;
	}
	public void setA(String a) {
		A = Double.parseDouble(a);
	}
	public TicketRulerEntity getRulers() {
		return rulers;
	}
	public void setRulers(TicketRulerEntity rulers) {
		this.rulers = rulers;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Six strings, then four doubles, then the nested entity, then the index; createFromParcel
		// reads them back in this order.
		dest.writeString(this.ID);
		dest.writeString(this.Seat);
		dest.writeString(this.Code);
		dest.writeString(this.TradeID);
		dest.writeString(this.TRID);
		dest.writeString(this.Type);
		dest.writeDouble(this.F);
		dest.writeDouble(this.R);
		dest.writeDouble(this.X);
		dest.writeDouble(this.A);
		// writeParcelable also records the nested object's class, so a null rulers field is
		// written and later read back as null.
		dest.writeParcelable(this.rulers, 0);
		dest.writeInt(this.index);
	}
	public static final Parcelable.Creator<TicketPrice> CREATOR = new Parcelable.Creator<TicketPrice>() {
        @Override
        public TicketPrice[] newArray(int size) {
            return new TicketPrice[size];
        }

        @Override
        public TicketPrice createFromParcel(Parcel source) {
            // Fields are assigned directly rather than through the setters, because the numeric
            // setters expect text while the parcel already holds doubles.
            TicketPrice tickPrice = new TicketPrice();
            tickPrice.ID = source.readString();
            tickPrice.Seat = source.readString();
            tickPrice.Code = source.readString();
            tickPrice.TradeID = source.readString();
            tickPrice.TRID = source.readString();
            tickPrice.Type = source.readString();
            tickPrice.F = source.readDouble();
            tickPrice.R = source.readDouble();
            tickPrice.X = source.readDouble();
            tickPrice.A = source.readDouble();
            // Uses TicketRulerEntity's class loader so the nested object can be rebuilt through
            // its own CREATOR.
            tickPrice.rulers = source.readParcelable(TicketRulerEntity.class.getClassLoader());
            tickPrice.index = source.readInt();
            return tickPrice;
        }
    };
}
