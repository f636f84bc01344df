/*
 * Joins the user data of every part of a received data SMS into one payload and classifies it with
 * a header check. A match wakes SyncService with isSas; anything else is saved as the Default
 * profile's HTTPS session id. Every outcome is reported to analytics as a binary-SMS result, and
 * an empty text payload is discarded with a false result.
 */
package com.cylevan.o3sis.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.sync.AnalyticsTracker;
import app.sync.ConfigRegistry;
import app.sync.ConfigValue;
import app.sync.Logger;
import app.sync.SyncService;

/**
 * Receives the binary SMS that the server sends to the app's port. A SyncML server-alerted
 * notification (OMA DS 1.2 package 0: a 16-byte digest, then a header whose first 10 bits hold
 * the version, 12) starts a background sync. Any other message carries the session id of a
 * seamless sign-in as ASCII text: it is stored, and the read_sms broadcast tells the screens and
 * the sync service that it arrived.
 */
public class SMSSeamlessAuthReceiver extends BroadcastReceiver {
    private static final int SAS_PORT = 2948;

    /** The data-SMS port the server sends to; the manifest's filter names the same port. */
    public static int getSasPort() {
        return SAS_PORT;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Multipart messages arrive as several SmsMessage objects; concatenating their user data
        // in the given order rebuilds the whole payload.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            byte[] part = message.getUserData();
            data.write(part, 0, part.length);
        }
        byte[] payload = data.toByteArray();
        // Initialized before either branch because every path reports to
        // AnalyticsTracker.instance.
        AnalyticsTracker.initialize(context);
        // The 10-bit field is byte 16 shifted left by two, plus the top two bits of byte 17. For
        // example, bytes 0x03 and 0x00 give 3<<2 | 0 = 12, a match. The payload must also exceed
        // 24 bytes.
        if (payload.length > 24 && ((payload[16] & 0xff) << 2 | (payload[17] & 0xff) >> 6) == 12) {
            Logger.writeTrace("SMSSeamlessAuthReceiver: server alerted sync received");
            context.startService(new Intent(context, SyncService.class).putExtra("isSas", true));
            AnalyticsTracker.instance.trackSmsBinaryResult(AnalyticsTracker.BINARY_SMS_TYPE_SAS, true);
            return;
        }
        // Any payload failing the check, including a short one, is read as ASCII. trim drops
        // spaces and control characters at both ends, so padding alone counts as empty.
        String sid = new String(payload, StandardCharsets.US_ASCII).trim();
        if (sid.isEmpty()) {
            Logger.writeTrace("SMSSeamlessAuthReceiver: empty message discarded");
            AnalyticsTracker.instance.trackSmsBinaryResult(AnalyticsTracker.BINARY_SMS_TYPE_SEAMLESS, false);
            return;
        }
        Logger.writeTrace("SMSSeamlessAuthReceiver: session id received");
        ((ConfigValue) ConfigRegistry.getInstance(context).profiles.get("Default")).setHttpsSid(context, sid);
        // The broadcast carries no extras, so a receiver has to read the id back from the profile.
        context.sendBroadcast(new Intent("com.cylevan.o3sis.handler.read_sms"));
        AnalyticsTracker.instance.trackSmsBinaryResult(AnalyticsTracker.BINARY_SMS_TYPE_SEAMLESS, true);
    }
}
