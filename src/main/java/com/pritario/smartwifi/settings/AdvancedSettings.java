/*
 * Shows the app's advanced settings as a preference screen backed by the shared AppPreferences
 * object. The static initialize method must supply that object, the donkey client and the service
 * client before the screen starts; onCreate ends the activity otherwise. onResume reloads every
 * widget from the stored values. onPreferenceChange writes each edit back, forwards some of them
 * to the service client or the donkey client, records them through AgentConfig and saves. Clicks
 * on the restore, complaint, donkey and shared-AP entries open confirm dialogs or
 * SharedApSettings, and the listener classes call back into this activity.
 */
package com.pritario.smartwifi.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.dialog.ConfirmDialog;
import com.pritario.smartwifi.geo.ApConnectionManager;
import com.pritario.smartwifi.log.AppUtils;
import com.pritario.smartwifi.log.Logger;
import com.pritario.smartwifi.smartwifipro_googleplay.R;
import com.pritario.smartwifi.smartwifipro_googleplay.AppPreferences;
import com.pritario.smartwifi.smartwifipro_googleplay.ServiceClient;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

/**
 * Activity defining the user's app preferences.
 *
 */
public class AdvancedSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Preferences.
     */
    private ListPreference notificationModePref;
    /**
     * Each widget is looked up by its key in onCreate and refilled in loadPreferenceValues, so all
     * of them stay null when onCreate ends the activity early.
     */
    private CheckBoxPreference channelInterferencePref;
    private CheckBoxPreference autoWifiOnPref;
    private CheckBoxPreference networkAlarmPref;
    private CheckBoxPreference keepAlivePref;
    /**
     * The restore and complaint entries hold no stored value; onPreferenceTreeClick matches them,
     * like the shared-AP entry, by object identity.
     */
    private Preference restorePref;
    private Preference complaintPref;
    private CheckBoxPreference donkeyPref;
    private CheckBoxPreference autoDisconnectPref;
    private ListPreference redirectionPref;
    private ListPreference languagePref;
    private ListPreference autoWifiOffPref;
    private Preference sharedApPref;

    /**
     * Used to return results to the parent activity.
     */
    Intent resultIntent = new Intent();

    /**
     * Default widget layouts.
     */
    CheckBoxPreference dummyCheckBox;
    /**
     * The dummies are plain preferences built at the end of onCreate, so their widget layout
     * resource is the framework default that loadPreferenceValues copies onto four of the widgets.
     */
    ListPreference dummyListPref;

    /**
     * Is activity initialized yet?
     */
    private static boolean initialized = false;

    /**
     * Shared object references.
     */
    static AppPreferences appSettings;
    /**
     * These references are static, so they outlive any one instance of the activity; appSettings
     * is package-visible because RestoreDefaultListener resets it directly.
     */
    private static ApConnectionManager donkeyClient;
    private static ServiceClient serviceClient;

    /**
     * Setup static references to shared objects.
     *
     * @param settings Reference to preferences
     * @param donkey Reference to donkey client
     * @param client Reference to the service client
     */
    public static void initialize(AppPreferences settings, ApConnectionManager donkey, ServiceClient client) {
        // This is the only place that sets initialized; calling it again just replaces the
        // references.
        appSettings = settings;
        donkeyClient = donkey;
        serviceClient = client;
        initialized = true;
    }

    /**
     * Load the stored values into the preference widgets.
     */
    final void loadPreferenceValues() {
        // List preferences hold strings, so int settings go in through Integer.toString and come
        // back out through Integer.parseInt in onPreferenceChange. This runs on every onResume and
        // again after a restore to defaults, and each run also re-applies the Wi-Fi sleep policy
        // from the stored keep-alive flag.
        notificationModePref.setValue(Integer.toString(appSettings.getAppNotiMode()));
        channelInterferencePref.setChecked(appSettings.getChannelInterference());
        donkeyPref.setChecked(appSettings.getUseWifiDonkey());
        autoDisconnectPref.setChecked(appSettings.getAutoDisconnect());
        autoWifiOffPref.setValue(Integer.toString(appSettings.getAutoWifiOff()));
        keepAlivePref.setChecked(appSettings.getKeepAlive());
        autoWifiOnPref.setChecked(appSettings.getAutoWifiOn());
        networkAlarmPref.setChecked(appSettings.getNetworkAlarm());
        redirectionPref.setValue(Integer.toString(appSettings.getRedirectionSetting()));
        languagePref.setValue(appSettings.getAppLanguage());

        /**
         * Populate the language options.
         */
        String codes[] = getResources().getStringArray(R.array.support_languagecode);
        // The names array runs in parallel with codes, one entry per code, so position i of the
        // entries matches position i of the entry values.
        String names[] = new String[codes.length];
        String chNames[] = getResources().getStringArray(R.array.chinese_language_names);
        int index = 0;

        Locale locale;
        // A one-argument Locale takes the whole code as a language, so the two Chinese variants
        // take their names from the first two entries of chNames, which must hold at least two.
        // Any other code is named in its own language; for example, "de" shows as "Deutsch".
        for (String code : codes)
          if (code.equalsIgnoreCase("zh_cn")) {
            names[index++] = chNames[0];
          } else if (code.equalsIgnoreCase("zh_tw")) {
            names[index++] = chNames[1];
          } else {
            locale = new Locale(code);
            names[index++] = locale.getDisplayLanguage(locale);
          }

        languagePref.setEntries(names);
        // The entry values come from the same resource array as codes, which keeps each name
        // beside its code.
        languagePref.setEntryValues(R.array.support_languagecode);

        // set the keep-alive mode.
        Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
            appSettings.getKeepAlive() ? Settings.System.WIFI_SLEEP_POLICY_NEVER :
            Settings.System.WIFI_SLEEP_POLICY_DEFAULT);

        // use the default widget layouts.
        autoDisconnectPref.setWidgetLayoutResource(dummyCheckBox.getWidgetLayoutResource());
        // This relies on the dummies created in onCreate, so it can only run after onCreate has
        // finished, which onResume guarantees.
        autoWifiOffPref.setWidgetLayoutResource(dummyListPref.getWidgetLayoutResource());
        keepAlivePref.setWidgetLayoutResource(dummyCheckBox.getWidgetLayoutResource());
        redirectionPref.setWidgetLayoutResource(dummyListPref.getWidgetLayoutResource());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // Without shared preferences there is no language to apply, so the screen closes.
      // super.onCreate still runs first because an activity must call it before returning.
      if (appSettings == null) {
        super.onCreate(savedInstanceState);
        finish();
        return;
      }

      // The locale is set before super.onCreate and before the preferences are inflated, so their
      // titles load in the chosen language.
      AppUtils.setLocale(this, appSettings.getAppLanguage());

      super.onCreate(savedInstanceState);

      if (!initialized) {
        finish();
        return;
      }

      // Every key below must exist in this resource, because findPreference returns null for an
      // unknown key and the listener call that follows would then throw.
      addPreferencesFromResource(R.layout.settings);

      notificationModePref = (ListPreference) findPreference("app_notification_mode");
      notificationModePref.setOnPreferenceChangeListener(this);

      channelInterferencePref = (CheckBoxPreference) findPreference("channel_interference");
      channelInterferencePref.setOnPreferenceChangeListener(this);

      donkeyPref = (CheckBoxPreference) findPreference("use_wifi_donkey");
      donkeyPref.setOnPreferenceChangeListener(this);

      redirectionPref = (ListPreference) findPreference("manage_redirection");
      redirectionPref.setOnPreferenceChangeListener(this);

      // These three entries take the change listener too, but the work for them happens in
      // onPreferenceTreeClick.
      restorePref = findPreference("restore_setting");
      restorePref.setOnPreferenceChangeListener(this);

      complaintPref = findPreference("send_complaint");
      complaintPref.setOnPreferenceChangeListener(this);

      sharedApPref = findPreference("shared_ap_settings");
      sharedApPref.setOnPreferenceChangeListener(this);

      languagePref = (ListPreference) findPreference("change_language");
      languagePref.setOnPreferenceChangeListener(this);

      autoDisconnectPref = (CheckBoxPreference) findPreference("auto_disconnect");
      autoDisconnectPref.setOnPreferenceChangeListener(this);

      autoWifiOffPref = (ListPreference) findPreference("auto_wifi_off");
      autoWifiOffPref.setOnPreferenceChangeListener(this);

      keepAlivePref = (CheckBoxPreference) findPreference("keep_alive");
      keepAlivePref.setOnPreferenceChangeListener(this);

      autoWifiOnPref = (CheckBoxPreference) findPreference("auto_wifi_on");
      autoWifiOnPref.setOnPreferenceChangeListener(this);

      networkAlarmPref = (CheckBoxPreference) findPreference("network_alarm");
      networkAlarmPref.setOnPreferenceChangeListener(this);

      // creates dummies
      dummyCheckBox = new CheckBoxPreference( this );
      // Created last, so loadPreferenceValues, reached from onResume, finds them set.
      dummyListPref = new ListPreference( this );
    }

    @Override
    protected void onPause() {
    	// This ends the session that onResume starts.
    	AgentConfig.endSession();
    	super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the framework store the new value, and false keeps the old one. An
        // entry with no key is accepted, while a key not handled below returns false and skips
        // setResult.
        boolean returnBool = false;
        boolean languageChanged = false;

        String key = preference.getKey();
        if (key == null) {
            returnBool = true;
        } else {
            if (key.equals("channel_interference")) {
                // A CheckBoxPreference delivers a Boolean here, and each ListPreference delivers
                // the chosen entry value as a String.
                boolean channelInterference = (Boolean) newValue;
                appSettings.setChannelInterference(channelInterference);
                returnBool = true;
                AgentConfig.recordFlag("interch", channelInterference);
            } else if (key.equals("use_wifi_donkey")) {
                boolean useWifiDonkey = (Boolean) newValue;
                // This setting goes to the donkey client, not into appSettings.
                donkeyClient.setUseWifiDonkey(useWifiDonkey);
                returnBool = true;
                AgentConfig.recordFlag("donkey", useWifiDonkey);
            } else if (key.equals("auto_disconnect")) {
                boolean autoDisconnect = (Boolean) newValue;
                appSettings.setAutoDisconnect(autoDisconnect);
                serviceClient.sendStringFlag("AutoDisconnect", autoDisconnect);
                returnBool = true;
                // The notice dialog and the warning toast appear only when the option is turned
                // on; turning it off just saves and reports it.
                if( autoDisconnect ) {
                	final ConfirmDialog dia = new ConfirmDialog(this);
                    dia.setTitle(R.string.auto_disconnect);
                    dia.setMessage( getString(R.string.auto_disconnect_dialog_comment) );
                	dia.setButtons( getString(R.string.ok), null, null, new NoOpDialogListener(this));
                	dia.show();

                	final String toast_wait = this.getString( R.string.background_funcation_caution );
                    Toast.makeText( this, toast_wait, Toast.LENGTH_LONG ).show();
                }
                AgentConfig.recordFlag("autodis", autoDisconnect);
            } else if (key.equals("auto_wifi_off")) {
                // The list value is parsed back to an int; "0" saves and sends without a toast,
                // and any other number also shows the battery warning.
                int val = Integer.parseInt( (String)newValue );
                appSettings.setAutoWifiOff(val);
                serviceClient.sendStringInt("AutoWifiOff_1.7.0", val);

                /**
                 * Notify user of potential battery drain.
                 */
                if( val != 0 ) {
                	final String toast_wait = this.getString( R.string.background_funcation_caution );
                    Toast.makeText( this, toast_wait, Toast.LENGTH_LONG ).show();
                }

                returnBool = true;
                AgentConfig.recordInt("autooff", val);
            } else if (key.equals("keep_alive")) {
                // Beyond saving the flag, the system Wi-Fi sleep policy changes at once: checked
                // sets never, unchecked sets the default.
                boolean keepAlive = (Boolean) newValue;
                appSettings.setKeepAlive(keepAlive);
                Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
                                       keepAlive ? Settings.System.WIFI_SLEEP_POLICY_NEVER :
                                           Settings.System.WIFI_SLEEP_POLICY_DEFAULT);

                /**
                 * Notify user of potential battery drain.
                 */
                if( keepAlive == true ) {
                	final String toast_wait = this.getString( R.string.background_funcation_caution );
                    Toast.makeText( this, toast_wait, Toast.LENGTH_LONG ).show();
                }
                returnBool = true;
                AgentConfig.recordFlag("keepalive", keepAlive);
            } else if (key.equals("manage_redirection")) {
                final int redirection = Integer.parseInt((String) newValue);
                appSettings.setRedirectionSetting(redirection);
                returnBool = true;
                AgentConfig.recordInt("redirection", redirection);
            } else if (key.equals("change_language")) {
                String value = (String) newValue;
                // A language is only marked as changed when it differs from the stored one, so
                // picking the current language again brings no restart prompt.
                if ((value != null) && !value.equals(appSettings.getAppLanguage())) {
                    appSettings.setAppLanguage(value);
                    AgentConfig.recordString("language", value);
                    languageChanged = true;
                }
                returnBool = true;
            } else if (key.equals("app_notification_mode")) {
                int notiMode = Integer.parseInt((String) newValue);
                appSettings.setAppNotiMode(notiMode);
                returnBool = true;
                AgentConfig.recordInt("appnoti", notiMode);
                serviceClient.sendStringInt("AppNotiMode", notiMode);
            } else if (key.equals("network_alarm")) {
              boolean networkAlarm = (Boolean) newValue;
              appSettings.setNetworkAlarm(networkAlarm);
              serviceClient.sendStringFlag("NetworkAlarm", networkAlarm);
              returnBool = true;
              AgentConfig.recordFlag("netalarm", networkAlarm);
            } else if (key.equals("auto_wifi_on")) {
                // This flag is saved but is neither sent to the service nor recorded.
                final boolean autoWifiOn = (Boolean) newValue;
                appSettings.setAutoWifiOn(autoWifiOn);
                returnBool = true;
            }

            // RESULT_OK with the shared resultIntent tells the caller a setting changed;
            // RestartConfirmListener may later replace it with code 999.
            if (returnBool == true)
                setResult(RESULT_OK, resultIntent);

            // The save runs after every change under a non-null key, whether or not it was
            // accepted.
            appSettings.saveDirtyPreferences();

            Logger.debug("AAA", Logger.callerInfo());

            // a new language takes effect after a restart.
            if (languageChanged) {
              // The prompt opens after the save, so the new language is already stored. Confirming
              // goes through RestartConfirmListener, which returns code 999 and finishes this
              // activity.
              final ConfirmDialog dia = new ConfirmDialog(this);
              dia.setTitle(R.string.restart_app);
              dia.setMessage( getString(R.string.restart_spp_comment) );
              dia.setButtons( getString(R.string.ok), 
                              getString(R.string.cancel), 
                              null, 
                              new RestartConfirmListener(this));
              dia.show();
            }
        }

        return returnBool;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The tap is matched against the references found in onCreate, not against keys.
        if (preference == restorePref) {
        	ConfirmDialog dia = new ConfirmDialog(this);
            dia.setMessage( getString(R.string.q_restore_default) );
            dia.setButtons( getString(R.string.yes), getString(R.string.no), null, new RestoreDefaultListener(this));
            dia.show();
        }	    
        else if (preference == complaintPref) {
        	ConfirmDialog dia = new ConfirmDialog(this);
            dia.setTitle(R.string.send_compliant);
            dia.setMessage( getString(R.string.send_compliant_dialog_comment) );            
            dia.setButtons( getString(R.string.send), getString(R.string.cancel), null, new ComplaintSendListener(this));
            dia.show();
        }
        else if (preference == donkeyPref) {            
        	// The info dialog appears only when the box reads checked at this point; its single OK
        	// button has no listener.
        	if (donkeyPref.isChecked() == true) {
                final ConfirmDialog di = new ConfirmDialog(this);
                di.setTitle(getString(R.string.wifi_donkey_popup_title));
                di.setMessage(getString(R.string.wifi_donkey_popup_description));
                di.setButtons(getString(R.string.ok), null, null, null);
                di.show();
            }
        }
        else if (preference == sharedApPref) {
        	// SharedApSettings needs these references before it starts, because its onCreate
        	// closes without them.
        	SharedApSettings.initialize(appSettings, donkeyClient);
            Intent sharedApIntent = new Intent(this, SharedApSettings.class);
            startActivityForResult(sharedApIntent, 0);        	
        }

        Logger.debug("AAA", Logger.callerInfo());
        // Every tap still goes to the framework after the branches above.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        // The session starts before the values reload, which makes it the counterpart of
        // endSession in onPause.
        AgentConfig.startSession();

        loadPreferenceValues();

        super.onResume();
    }

    @Override
    protected void onStart() {
      super.onStart();
      // Activity start and stop are reported in pairs from onStart and onStop.
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
}
