/*
 * Holds one record of text fields plus a sort position and carries it between Android components
 * through a Parcel. writeToParcel and the Parcel constructor must use the same field order
 * (sortOrder, country, title, content, mode, brand, type), because Parcel reads are positional.
 * The copy constructor copies every field through the getters, and toString prints only country,
 * type, title and content.
 */
package com.talletia.handservice.ui.aftersale.common;

import android.os.Parcel;
import android.os.Parcelable;

public class OverseaInfo implements Parcelable{
	/**
	 * The framework rebuilds instances from a Parcel through this object, and Parcelable requires
	 * a static field with exactly this name.
	 */
	public static final Parcelable.Creator<OverseaInfo> CREATOR = new OverseaInfoCreator();
	  private String title;
	  private String country;// 国家
	  private String type;// 类型
	  private String content;// 内容
	  private String mode;
	  private String brand;// 品牌
	  private int sortOrder;//排序
	
	  /**
	   * Sets non-null defaults: empty strings for the text fields, "NONE" for mode and type, and 0
	   * for sortOrder, so the getters of a new object never return null.
	   */
	  public OverseaInfo() {
		this.sortOrder = 0;
		this.country = "";
		this.title = "";
		this.content = "";
		this.mode = "NONE";
		this.brand = "Acme";
		this.type = "NONE";
	  }
	
	 /**
	  * Copies field by field through the getters, and a null info throws NullPointerException.
	  */
	 public OverseaInfo(OverseaInfo info){
	 	this.sortOrder = info.getSortOrder();
	 	this.country = info.getCountry();
		this.title = info.getTitle();
		this.content = info.getContent();
		this.mode = info.getMode();
		this.brand = info.getBrand();
		this.type = info.getType();
	 }
	
	/**
	 * When parcel is null, every field keeps its Java default (null strings and sortOrder 0), not
	 * the values the no-argument constructor sets. The reads must mirror the write order in
	 * writeToParcel exactly.
	 */
	public OverseaInfo(Parcel parcel){
		if (parcel != null) {
			this.sortOrder = parcel.readInt();
			this.country = parcel.readString();
			this.title = parcel.readString();
		  	this.content = parcel.readString();
		  	this.mode = parcel.readString();
		  	this.brand = parcel.readString();
		  	this.type = parcel.readString();		
		}
	}
	
	public void setSortOrder(int sortOrder){
		this.sortOrder = sortOrder;
	}
	
	public String getCountry() {
	    return this.country;
	  }

	public String getBrand() {
	    return this.brand;
	  }

	public int getSortOrder(){
		return this.sortOrder;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}
	
	public String getType() {
		return this.type;
	}

	/**
	 * Leaves out mode, brand and sortOrder.
	 */
	public String toString() {
		return "country:" + country + ",type:" + type + ",title:" + title
				+ ",content:" + content;
	}

	@Override
  	public int describeContents() {
		// Returns 0 because no special contents such as file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format read back by the Parcel constructor, so a new field has to
		// be added at the same position in both methods.
		dest.writeInt(sortOrder);
		dest.writeString(country);
		dest.writeString(title);
	  	dest.writeString(content);
	  	dest.writeString(mode);
	  	dest.writeString(brand);
	  	dest.writeString(type);
	  	
	}
	
	public String getContent() {
		return this.content;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getMode() {
		return this.mode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
