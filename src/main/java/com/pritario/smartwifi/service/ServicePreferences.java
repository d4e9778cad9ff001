/*
 * Overrides two AppPreferences getters and setters with fields that the constructor fills once.
 */
package com.pritario.smartwifi.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;

/**
 * Service-side preferences: the distance level and the main AWD server id
 * are read from the service's own preference file.
 */
public final class ServicePreferences extends AppPreferences {
	private int mainAwdServerId;
	private int distanceLevel;

	public ServicePreferences(Context context) {
		super(context);
		SharedPreferences servicePreferences = this.context.getSharedPreferences("SERVICE_USER_PREFERENCE", Context.MODE_PRIVATE);
		// A missing key falls back to the inherited getter's value. super is named because the
		// overridden getters would return these still-unset fields.
		this.distanceLevel = servicePreferences.getInt("DistanceLevel", super.getDistanceLevel());
		this.mainAwdServerId = servicePreferences.getInt("MainAwdServerId", super.getMainAwdServerId());
	}

	@Override
	public final void setDistanceLevel(int value) {
		// The setters change only the field and mark generalDirty, and nothing in this class
		// writes SERVICE_USER_PREFERENCE.
		generalDirty = true;
		this.distanceLevel = value;
	}

	@Override
	public final void setMainAwdServerId(int value) {
		generalDirty = true;
		this.mainAwdServerId = value;
	}

	@Override
	public final int getDistanceLevel() {
		return this.distanceLevel;
	}

	@Override
	public final int getMainAwdServerId() {
		return this.mainAwdServerId;
	}
}
