/*
 * Carries one service site record between screens as a Parcelable. It holds text fields,
 * coordinates, a distance and a list of phone numbers. writeToParcel and the Parcel constructor
 * must stay in step, because each reads or writes the fields by position, not by name. CREATOR
 * ties the two together when Android rebuilds an instance. The string overloads of the coordinate
 * setters turn text into doubles and store -1 when the text is missing or can't be parsed.
 */
package com.talletia.handservice.develop.ui.aftersale.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ServiceSiteInfo implements Parcelable {


    /**
     * Flag-like fields such as reciveServiceAble and isVirtual stay as strings, because this class
     * never parses or checks them.
     */
    private String orgId;// 组织id
    private String code;// 编码

    private String name;// 服务站名称

    private String addr;// 地址

    private String province;// 所属省份
    private String city;// 所属城市
    private String district;// 所属区县
    private String phone;// 联系方式
    private String email;// 邮箱
    private String reciveServiceAble;// 是否受理服务
    private String reciveCenterAble;// 是否受理服务中心
    /**
     * These two fields have package access, so other classes in this package can read or set them
     * directly as well as through the getters.
     */
    String enabled;// 有效标识
    String isOperation;// 在营标识
    private String introduce;// 自我介绍
    private String rate;// 自评星级
    private String isVirtual;// 是否虚拟服务站点



    /**
     * Coordinates are 0.0 until set. The string setters store -1 when parsing fails.
     */
    private double longitude;// 经度
    private double latitude;// 纬度
    /**
     * Starts at -1 and keeps that value unless setDistance or a parcel replaces it.
     */
    private double distance = -1;// 距离

    /**
     * Null until set. getPhoneList returns this same list object, so changes made through it reach
     * this instance.
     */
    private ArrayList<CharSequence> phoneList;// 电话列表

    private String businessHours;// 营业时间


    private String object;// 业务范围

    /**
     * Leaves every field at its default, so strings are null, coordinates are 0.0 and distance is
     * -1.
     */
    public ServiceSiteInfo() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch in order or type
     * would shift every later value. A null parcel leaves the defaults, just as the no-argument
     * constructor does.
     */
    public ServiceSiteInfo(Parcel source) {
        if (source != null) {

            orgId = source.readString();
            code = source.readString();
            name = source.readString();
            addr = source.readString();
            province = source.readString();
            city = source.readString();
            district = source.readString();
            phone = source.readString();
            email = source.readString();
            reciveServiceAble = source.readString();
            reciveCenterAble = source.readString();
            enabled = source.readString();
            isOperation = source.readString();
            object = source.readString();
            introduce = source.readString();
            rate = source.readString();
            isVirtual = source.readString();
            businessHours = source.readString();
            // The list comes back raw, read with the class loader of String, which covers the text
            // values writeList stored.
            phoneList = source.readArrayList(String.class.getClassLoader());
            longitude = source.readDouble();
            latitude = source.readDouble();
            distance = source.readDouble();

        }
    }


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String siteName) {
        this.name = siteName;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String siteAddr) {
        this.addr = siteAddr;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String sitePhone) {
        this.phone = sitePhone;
    }


    public ArrayList<CharSequence> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(ArrayList<CharSequence> phoneList) {
        this.phoneList = phoneList;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String siteCode) {
        this.code = siteCode;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String siteObject) {
        this.object = siteObject;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Parses text into longitude: "116.39" gives 116.39, while null, "" or "abc" all give -1,
     * since the parse exception is caught.
     */
    public void setLongitude(String longitude) {
        if (null != longitude && !"".equals(longitude)) {
            try {
                this.longitude = Double.valueOf(longitude);
            } catch (Exception e) {
                this.longitude = -1;
            }
        } else {
            this.longitude = -1;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Follows the same rule as the string longitude setter: null, empty or unparsable text stores
     * -1.
     */
    public void setLatitude(String latitude) {
        if (null != latitude && !"".equals(latitude)) {
            try {
                this.latitude = Double.valueOf(latitude);
            } catch (Exception e) {
                this.latitude = -1;
            }
        } else {
            this.latitude = -1;
        }
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReciveServiceAble() {
        return reciveServiceAble;
    }

    public void setReciveServiceAble(String reciveServiceAble) {
        this.reciveServiceAble = reciveServiceAble;
    }

    public String getReciveCenterAble() {
        return reciveCenterAble;
    }

    public void setReciveCenterAble(String reciveCenterAble) {
        this.reciveCenterAble = reciveCenterAble;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIsOperation() {
        return isOperation;
    }

    public void setIsOperation(String isOperation) {
        this.isOperation = isOperation;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getIsVirtual() {
        return isVirtual;
    }

    public void setIsVirtual(String isVirtual) {
        this.isVirtual = isVirtual;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here fixes the parcel layout: eighteen strings, with object after isOperation
     * rather than in field order, then the phone list, then longitude, latitude and distance.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgId);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(reciveServiceAble);
        dest.writeString(reciveCenterAble);
        dest.writeString(enabled);
        dest.writeString(isOperation);
        dest.writeString(object);
        dest.writeString(introduce);
        dest.writeString(rate);
        dest.writeString(isVirtual);
        dest.writeString(businessHours);
        // writeList accepts null, so a missing phone list comes back as null after the round trip.
        dest.writeList(phoneList);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeDouble(distance);

    }

    public static final Parcelable.Creator<ServiceSiteInfo> CREATOR = new Parcelable.Creator<ServiceSiteInfo>() {
        @Override
        public ServiceSiteInfo createFromParcel(Parcel source) {
            // A null parcel gives a null result rather than an empty object.
            return null == source ? null : new ServiceSiteInfo(source);
        }

        @Override
        public ServiceSiteInfo[] newArray(int size) {
            return new ServiceSiteInfo[size];
        }
    };

    /**
     * Lists every field, but in an order that differs from the parcel layout.
     */
    @Override
    public String toString() {
        return "ServiceSiteInfo [orgId=" + orgId + ", code=" + code + ", name=" + name + ", addr=" + addr
                + ", province=" + province + ", city=" + city + ", district=" + district + ", phone=" + phone
                + ", email=" + email + ", reciveServiceAble=" + reciveServiceAble + ", reciveCenterAble="
                + reciveCenterAble + ", enabled=" + enabled + ", isOperation=" + isOperation + ", longitude=" + longitude
                + ", latitude=" + latitude + ", object=" + object + ", introduce=" + introduce + ", rate=" + rate
                + ", isVirtual=" + isVirtual + ", distance=" + distance + ", phoneList=" + phoneList + ", businessHours="
                + businessHours + "]";
    }
}
