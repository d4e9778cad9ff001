/*
 * On the positive button, builds a plain-text report of app and device details from DeviceInfo and
 * opens a send chooser carrying it; any other button does nothing.
 */
package com.pritario.smartwifi.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.pritario.common.PritarioAgent.AgentConfig;
import com.pritario.smartwifi.dialog.DialogClickListener;
import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

/**
 * Listener used for capturing and sending app complaints.
 *
 */
final class ComplaintSendListener implements DialogClickListener {

  /**
   * Calling activity.
   */
  final AdvancedSettings activity;

  /**
   * Ctor.
   *
   * @param activity Calling activity
   */
  ComplaintSendListener(AdvancedSettings activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int result) {
    // Only the positive button acts; a negative or neutral result leaves the dialog outcome
    // unhandled here.
    if (result == DialogInterface.BUTTON_POSITIVE) {
      // display dialog for emailing the complaint report.
      Toast.makeText(this.activity,
                     this.activity.getString(R.string.please_click_to_gmail),
                     Toast.LENGTH_LONG).show();

      // setup the email string to be transmitted.
      String recipients = "support@mail.example";
      // The subject is left empty. The body opens with blank lines for the user's own text, then
      // the postscript string in angle brackets, then one "label: value" line for each device
      // field.
      String subject = "";
      String msg = "\n\n\n<";
      msg += this.activity.getString(R.string.complaint_postscript);
      msg += ">\n\n";
      msg += "app id: ";
      msg += "smartwifipro_googleplay";
      msg += "\n";
      msg += "app version name: ";
      msg += DeviceInfo.versionName;
      msg += "\n";
      msg += "app version code: ";
      msg += DeviceInfo.versionCode;
      msg += "\n";
      msg += "maket type: ";
      msg += "googleplay";
      msg += "\n";
      msg += "manufacturer: ";
      msg += DeviceInfo.manufacturer;
      msg += "\n";
      msg += "model number: ";
      msg += DeviceInfo.model;
      msg += "\n";
      msg += "android version: ";
      msg += DeviceInfo.osVersion;
      msg += "\n";
      msg += "network operator: ";
      msg += DeviceInfo.simOperator;
      msg += "\n";
      msg += "country code: ";
      msg += DeviceInfo.networkCountry;
      msg += "\n";

      // open up a dialog for sending the email.
      final Intent emailIntent = new Intent(
          android.content.Intent.ACTION_SEND);
      // The recipient goes in as a one-element array, as EXTRA_EMAIL expects. createChooser lets
      // the user pick the sending app, and the event is tracked before the chooser opens.
      emailIntent.setType("plain/text");
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
          recipients });
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
      AgentConfig.trackEvent("estimate", "complaint", "click");
      this.activity.startActivity(Intent.createChooser(
          emailIntent, this.activity.getString(R.string.send_compliant)));
    }
  }
}
