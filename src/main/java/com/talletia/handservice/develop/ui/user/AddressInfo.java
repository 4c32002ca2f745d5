/*
 * Holds one address as strings, with getters, setters and a one-line form for display.
 */
package com.talletia.handservice.develop.ui.user;

/**
 * One shipping address of the user. Fields start as "" so an unset one is sent empty.
 * isDefault is "1" for the default address.
 */
public class AddressInfo
{
    /**
     * Each field starts as "", so a new address reads as empty strings rather than null until set.
     */
    private String mId = "";
    private String mName = "";
    private String mPhone = "";
    private String mProvince = "";
    private String mCity = "";
    private String mArea = "";
    private String mAddress = "";
    /**
     * Kept as text like the rest, so the default mark is compared as a string.
     */
    private String mIsDefault = "";

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        mPhone = phone;
    }

    public String getProvince()
    {
        return mProvince;
    }

    public void setProvince(String province)
    {
        mProvince = province;
    }

    public String getCity()
    {
        return mCity;
    }

    public void setCity(String city)
    {
        mCity = city;
    }

    public String getArea()
    {
        return mArea;
    }

    public void setArea(String area)
    {
        mArea = area;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getIsDefault()
    {
        return mIsDefault;
    }

    public void setIsDefault(String isDefault)
    {
        mIsDefault = isDefault;
    }

    /** Province, city, area and street in one line. */
    public String detailAddress()
    {
        // Joined with no separators: "P", "C", "A" and "12 Road" give "PCA12 Road"; all fields
        // unset give ""; a field set to null adds the text "null".
        return mProvince + mCity + mArea + mAddress;
    }
}
