/*
 * A serializable postal address record that moves between JSON and Android Parcels. The static
 * factories build one address or a list from JSON with Gson, and tojsonString turns an instance
 * back into JSON. writeToParcel and CREATOR write and read the same eleven fields in one fixed
 * order, so the two must always be changed together. getAddress joins the region parts and the
 * street line into one display string.
 */
package com.elrara;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Address implements Parcelable {
    private String ID;
    private String UserPhoneNo;
    /**
     * Province, City and District start empty rather than null, so a new address gives getAddress
     * only the detail text, not "null" prefixes.
     */
    private String Province="";
    private String City="";
    private String District="";
    private String DetailAddress;
    private String ConsigneeName;
    private String ConsigneePhone;
    private String PostCode;
    /**
     * New addresses start as the default; the editor's toggle shows this value.
     */
    private boolean IsDefault=true;
    private String Creatdate;


    /**
     * Gson maps JSON keys straight onto these field names, such as "ID" and "ConsigneeName", so
     * renaming a field changes the wire format.
     */
    public static Address createAddressByJson(String jsonString) {
        Gson gson = new Gson();

        return gson.fromJson(jsonString, Address.class);
    }

    public static ArrayList<Address> createAddressListByJson(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Address> type at runtime,
        // which a plain class literal would lose.
        Type lisType = new TypeToken<ArrayList<Address>>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(jsonString, lisType);

    }

    /**
     * Default Gson leaves null fields out of the output, so an unsaved address without an ID sends
     * no "ID" key.
     */
    public String tojsonString() {
        Gson gson = new GsonBuilder().create();

        return gson.toJson(this);
    }




    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getUserPhoneNo() {
        return UserPhoneNo;
    }

    public void setUserPhoneNo(String userPhoneNo) {
        UserPhoneNo = userPhoneNo;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String  getConsigneeName() {
        return ConsigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        ConsigneeName = consigneeName;
    }

    public String  getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getDetailAddress() {
        return DetailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        DetailAddress = detailAddress;
    }

    /**
     * Plain concatenation with no separators: "A" + "B" + "C" + "12 Road" gives "ABC12 Road". A
     * null DetailAddress appears as the text "null".
     */
    public String getAddress() {
        return Province + City + District + DetailAddress;
    }

    public String getConsigneePhone() {
        return ConsigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        ConsigneePhone = consigneePhone;
    }


    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    public boolean getIsDefault() {
        return IsDefault;
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setIsDefault(Boolean isDefault) {
        IsDefault = isDefault;
    }

    public String getCreatdate() {
        return Creatdate;
    }

    public void setCreatdate(String creatdate) {
        Creatdate = creatdate;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(UserPhoneNo);
        dest.writeString(Province);
        dest.writeString(City);
        dest.writeString(District);
        dest.writeString(DetailAddress);
        dest.writeString(ConsigneeName);
        dest.writeString(ConsigneePhone);
        dest.writeString(PostCode);
        // The flag travels as the text "true" or "false" and is read back with new
        // Boolean(String).
        dest.writeString(new Boolean(IsDefault).toString());
        dest.writeString(Creatdate);

    }

    public static final Parcelable.Creator<Address> CREATOR = new Creator<Address>() {

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }

        @Override
        public Address createFromParcel(Parcel source) {
            Address address = new Address();
            address.ID = source.readString();
            address.UserPhoneNo = source.readString();
            address.Province = source.readString();
            address.City = source.readString();
            address.District = source.readString();
            address.DetailAddress = source.readString();
            address.ConsigneeName = source.readString();
            address.ConsigneePhone = source.readString();
            address.PostCode = source.readString();
            // new Boolean(String) gives true only for "true", ignoring case, so any other text
            // reads as false.
            address.IsDefault = new Boolean(source.readString());
            address.Creatdate = source.readString();
            return address;
        }
    };


}
