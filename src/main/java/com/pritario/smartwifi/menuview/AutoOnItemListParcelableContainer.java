/*
 * Carries a list of AutoOnItem objects through a Parcel. writeToParcel writes the item count, then
 * each item as a Java-serialized object. CREATOR builds a container on a fresh empty ArrayList and
 * lets readFromParcel read the items back in the same order.
 */
package com.pritario.smartwifi.menuview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-on list (AutoOnItem) as it crosses the service's binder.
 */
public class AutoOnItemListParcelableContainer implements Parcelable {
	private List items;

	public static final Parcelable.Creator<AutoOnItemListParcelableContainer> CREATOR = new Parcelable.Creator<AutoOnItemListParcelableContainer>() {
		@Override
		public AutoOnItemListParcelableContainer createFromParcel(Parcel parcel) {
			// readFromParcel clears and appends to the list the container holds, so that list must
			// be mutable; the new empty ArrayList gives it one.
			AutoOnItemListParcelableContainer container = new AutoOnItemListParcelableContainer(new ArrayList());
			container.readFromParcel(parcel);
			return container;
		}

		@Override
		public AutoOnItemListParcelableContainer[] newArray(int size) {
			return new AutoOnItemListParcelableContainer[size];
		}
	};

	public AutoOnItemListParcelableContainer(List items) {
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
		for (Object o : items)
			parcel.writeSerializable((AutoOnItem) o);
	}

	/** Refills the list in place. */
	public void readFromParcel(Parcel parcel) {
		items.clear();
		// The count written first says how many serialized items follow. Reading must mirror
		// writeToParcel's order exactly, or every later value in the parcel comes out misaligned.
		int n = parcel.readInt();
		for (int i = 0; i < n; i++)
			items.add(parcel.readSerializable());
	}
}
