/*
 * Passenger record that moves between screens as a Parcelable and to and from the server as JSON
 * through Gson. Gson maps annotated fields to the keys named in @SerializedName and the other
 * fields to their own names, and uses UtilDateSerializer for every Date field. Because the class
 * has a no-arg constructor, Gson runs the field initializers, so their defaults remain when the
 * JSON omits a key. writeToParcel and CREATOR handle the same thirteen values in the same order.
 */
package com.cyleza.passenger;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class PassengerEntity implements Parcelable {

    /**
     * 成人
     */
    public static final int TICKET_ADULT = 0;
    /**
     * 儿童
     */
    public static final int TICKET_CHILD = 2;

    private String ID = "00000000-0000-0000-0000-000000000000";

    private String UserPhoneNo = "";

    @SerializedName("Name")
    private String name;
    /**
     * 成人 儿童
     */
    private int PassengerType = TICKET_ADULT;
    /**
     * 身份证/护照
     */
    @SerializedName("IdentityType")
    private int credentialsType = 0;

    @SerializedName("IdentityNo")
    private String credentialsNumber;

    private int Nationality = 211;

    /**
     * 男 女
     */
    @SerializedName("Sex")
    private int gender = 0;

    /**
     * This default stays in place when the JSON has no Birthday key or a caller never sets one.
     */
    @SerializedName("Birthday")
    private Date birthdate = new Date("1900/01/01 00:00:00");

    private String PhoneNo = "";

    private boolean IsDefault = true;

    private Date CreateDate = new Date("2012/03/05");

    private Date ModifyDate = new Date("2012/03/05");

    /**
     * 根据json创建乘客
     */
    public static PassengerEntity createPassengerEntityByJson(String json) {
        // The single-object parser sets the "yyyy-MM-dd" pattern alongside the registered Date
        // adapter.
        UtilDateSerializer ds = new UtilDateSerializer();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, ds)
                .setDateFormat("yyyy-MM-dd").create();
        return gson.fromJson(json, PassengerEntity.class);
    }

    /**
     * 根据json创建list
     */
    public static ArrayList<PassengerEntity> createPassengerListByJson(String json) {
        // Unlike the single-object parser, this builder sets no date pattern and relies on the
        // registered UtilDateSerializer alone.
        UtilDateSerializer ds = new UtilDateSerializer();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, ds)
                        .create();
        // The anonymous TypeToken keeps the generic element type, so Gson builds each element as a
        // PassengerEntity.
        Type listType = new TypeToken<ArrayList<PassengerEntity>>() {
        }.getType();
        return gson.fromJson(json, listType);
    }

    public String toJsonString() {
        UtilDateSerializer ds = new UtilDateSerializer();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, ds)
                .setDateFormat("yyyy-MM-dd").create();
        return gson.toJson(this);
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserPhoneNo() {
        return UserPhoneNo;
    }

    public void setUserPhoneNo(String userPhoneNo) {
        UserPhoneNo = userPhoneNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(int passengerType) {
        PassengerType = passengerType;
    }

    public int getCredentialsType() {
        return credentialsType;
    }

    public void setCredentialsType(int credentialsType) {
        this.credentialsType = credentialsType;
    }

    public String getCredentialsNumber() {
        return credentialsNumber;
    }

    public void setCredentialsNumber(String credentialsNumber) {
        this.credentialsNumber = credentialsNumber;
    }

    public int getNationality() {
        return Nationality;
    }

    public void setNationality(int nationality) {
        Nationality = nationality;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhoneNo() {
        return PhoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        PhoneNo = phoneNo;
    }

    public boolean isIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        IsDefault = isDefault;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel; a new field has to
        // go at the same position in both.
        dest.writeString(ID);
        dest.writeString(UserPhoneNo);
        dest.writeString(name);
        dest.writeInt(PassengerType);
        dest.writeInt(credentialsType);
        dest.writeString(credentialsNumber);
        dest.writeInt(Nationality);
        dest.writeInt(gender);
        dest.writeSerializable(birthdate);
        dest.writeString(PhoneNo);
        // The boolean is written as the text "true" or "false" and parsed back in CREATOR.
        dest.writeString(new Boolean(IsDefault).toString());
        dest.writeSerializable(CreateDate);
        dest.writeSerializable(ModifyDate);

    }

    public static final Parcelable.Creator<PassengerEntity> CREATOR = new Parcelable.Creator<PassengerEntity>() {

        @Override
        public PassengerEntity createFromParcel(Parcel source) {
            // Starts from a default instance, then overwrites every field from the parcel in write
            // order.
            PassengerEntity entity = new PassengerEntity();
            entity.ID = source.readString();
            entity.UserPhoneNo = source.readString();

            entity.name = source.readString();
            entity.PassengerType = source.readInt();
            entity.credentialsType = source.readInt();
            entity.credentialsNumber = source.readString();
            entity.Nationality = source.readInt();
            entity.gender = source.readInt();
            entity.birthdate = (Date) source.readSerializable();
            entity.PhoneNo = source.readString();
            // new Boolean(String) yields true only for "true" in any letter case, which
            // round-trips the text written by writeToParcel.
            entity.IsDefault = new Boolean(source.readString());

            entity.CreateDate = (Date) source.readSerializable();
            entity.ModifyDate = (Date) source.readSerializable();

            return entity;
        }

        @Override
        public PassengerEntity[] newArray(int size) {
            return new PassengerEntity[size];
        }

    };

}
