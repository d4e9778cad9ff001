package com.pritario.smartwifi.menuview;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An access point (SSID, BSSID, the user's name for it) with the cells around it: entering the
 * area of an auto-on item turns Wi-Fi on, leaving the area of an auto-off item turns it off.
 */
public class AutoOnItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A cell: its cell id and area code (LAC, or the CDMA network id). */
	public static class CellIds implements Serializable {
		private static final long serialVersionUID = 1L;

		public int cellId;
		public int areaCode;

		public CellIds(int cellId, int areaCode) {
			this.cellId = cellId;
			this.areaCode = areaCode;
		}

		public boolean matches(CellIds other) {
			return other != null && other.cellId == cellId && other.areaCode == areaCode;
		}

		@Override
		public String toString() {
			return cellId + "/" + areaCode;
		}
	}

	private final long id;
	private final String ssid;
	private final String bssid;
	private String name;
	private boolean autoOn = true;
	private boolean autoOff = true;
	private boolean addCell = true;
	private ArrayList<CellIds> cellIds = new ArrayList<CellIds>();

	public AutoOnItem(String ssid, String bssid, String name) {
		this.id = System.currentTimeMillis();
		this.ssid = ssid;
		this.bssid = bssid;
		this.name = name;
	}

	/** The cell of a location, or null when the phone type gives none. */
	public static CellIds toCellIds(CellLocation location, int phoneType) {
		if (location instanceof GsmCellLocation && phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation gsm = (GsmCellLocation) location;
			if (gsm.getCid() == -1)
				return null;
			return new CellIds(gsm.getCid(), gsm.getLac());
		}
		if (location instanceof CdmaCellLocation && phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			CdmaCellLocation cdma = (CdmaCellLocation) location;
			if (cdma.getBaseStationId() == -1)
				return null;
			return new CellIds(cdma.getBaseStationId(), cdma.getNetworkId());
		}
		return null;
	}

	public long getId() {
		return id;
	}

	/** The SSID. */
	public String getTitle() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public boolean hasBssid(String other) {
		return bssid != null && bssid.equalsIgnoreCase(other);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAutoOn() {
		return autoOn;
	}

	public void setAutoOn(boolean autoOn) {
		this.autoOn = autoOn;
	}

	public boolean isAutoOff() {
		return autoOff;
	}

	public void setAutoOff(boolean autoOff) {
		this.autoOff = autoOff;
	}

	/** Cells seen while connected to this access point are added. */
	public boolean isAddCell() {
		return addCell;
	}

	public void setAddCell(boolean addCell) {
		this.addCell = addCell;
	}

	public ArrayList<CellIds> getCellIds() {
		return cellIds;
	}

	public boolean containsCell(CellIds cell) {
		for (CellIds c : cellIds) {
			if (c.matches(cell))
				return true;
		}
		return false;
	}

	public void addCell(CellIds cell) {
		if (cell != null && !containsCell(cell))
			cellIds.add(cell);
	}
}
