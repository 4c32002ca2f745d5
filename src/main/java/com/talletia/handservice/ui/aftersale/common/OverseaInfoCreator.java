/*
 * Lets a Parcel rebuild OverseaInfo objects by handing it to the OverseaInfo(Parcel) constructor.
 */
package com.talletia.handservice.ui.aftersale.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds OverseaInfo entries back from a Parcel.
 */
final class OverseaInfoCreator implements Parcelable.Creator<OverseaInfo> {
	@Override
	public OverseaInfo createFromParcel(Parcel source) {
		return new OverseaInfo(source);
	}

	@Override
	public OverseaInfo[] newArray(int size) {
		// Returns an array of the given size whose slots are all null.
		return new OverseaInfo[size];
	}
}
