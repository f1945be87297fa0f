/*
 * Holds four strings with plain getters and setters, and implements Parcelable so a TicketPrice
 * can write it inside its own parcel. Fields are written and read in the same fixed order, and
 * each field may be null.
 */
package com.xml.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketRulerEntity implements Parcelable {

	private String TRID;
	private String Refund;
	private String Endorsment;
	private String Change;
	public String getTRID() {
		return TRID;
	}
	public void setTRID(String tRID) {
		TRID = tRID;
	}
	public String getRefund() {
		return Refund;
	}
	public void setRefund(String refund) {
		Refund = refund;
	}
	public String getEndorsment() {
		return Endorsment;
	}
	public void setEndorsment(String endorsment) {
		Endorsment = endorsment;
	}
	public String getChange() {
		return Change;
	}
	public void setChange(String change) {
		Change = change;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order TRID, Refund, Endorsment, Change must match the reads in createFromParcel
		// below.
		dest.writeString(this.TRID);
		dest.writeString(this.Refund);
		dest.writeString(this.Endorsment);
		dest.writeString(this.Change);
	}
	public static final Parcelable.Creator<TicketRulerEntity> CREATOR = new Parcelable.Creator<TicketRulerEntity>() {
        @Override
        public TicketRulerEntity[] newArray(int size) {
            return new TicketRulerEntity[size];
        }

        @Override
        public TicketRulerEntity createFromParcel(Parcel source) {
            // Reads back in the same order the fields were written; reordering either side would
            // swap values between fields.
            TicketRulerEntity ruler = new TicketRulerEntity();
            ruler.TRID = source.readString();
            ruler.Refund = source.readString();
            ruler.Endorsment = source.readString();
            ruler.Change = source.readString();
            return ruler;
        }
    };
}
