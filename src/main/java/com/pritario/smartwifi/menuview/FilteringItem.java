package com.pritario.smartwifi.menuview;

import java.io.Serializable;

/**
 * One filtered SSID (unquoted). Saved networks of a filtered SSID are removed.
 */
public class FilteringItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ssid;

	public FilteringItem() {
	}

	public FilteringItem(String ssid) {
		this.ssid = ssid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FilteringItem && ssid != null && ssid.equals(((FilteringItem) o).ssid);
	}

	@Override
	public int hashCode() {
		return ssid == null ? 0 : ssid.hashCode();
	}

	@Override
	public String toString() {
		return ssid;
	}
}
