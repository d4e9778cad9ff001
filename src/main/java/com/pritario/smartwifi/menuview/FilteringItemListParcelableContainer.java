/*
 * Carries a list of FilteringItem objects through a Parcel by their SSID alone. writeToParcel
 * writes the count, then each ssid string. CREATOR runs readFromParcel on a fresh ArrayList, which
 * rebuilds one FilteringItem per string read.
 */
package com.pritario.smartwifi.menuview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter list (FilteringItem) as it crosses the service's binder.
 */
public class FilteringItemListParcelableContainer implements Parcelable {
	private List items;

	public static final Parcelable.Creator<FilteringItemListParcelableContainer> CREATOR = new Parcelable.Creator<FilteringItemListParcelableContainer>() {
		@Override
		public FilteringItemListParcelableContainer createFromParcel(Parcel parcel) {
			FilteringItemListParcelableContainer container = new FilteringItemListParcelableContainer(new ArrayList());
			container.readFromParcel(parcel);
			return container;
		}

		@Override
		public FilteringItemListParcelableContainer[] newArray(int size) {
			return new FilteringItemListParcelableContainer[size];
		}
	};

	public FilteringItemListParcelableContainer(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(items.size());
		// Every element must be a FilteringItem, or the cast throws ClassCastException. A null
		// ssid is written as a null string and comes back as a FilteringItem whose ssid is null.
		for (Object o : items)
			parcel.writeString(((FilteringItem) o).ssid);
	}

	/** Refills the list in place. */
	public void readFromParcel(Parcel parcel) {
		// Clearing first makes a read replace the list's contents rather than append to them. For
		// example, a list holding 2 items that reads a count of 3 ends with exactly 3 items.
		items.clear();
		int n = parcel.readInt();
		for (int i = 0; i < n; i++)
			items.add(new FilteringItem(parcel.readString()));
	}
}
