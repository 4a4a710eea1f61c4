/*
 * Builds an email to the support address and opens it through a chooser. The subject carries the
 * device id and a paid marker, and two exported database archives are attached. The device id and
 * the licensing snapshot each come from the remote service under their own guard, so a remote
 * failure drops only that detail and the email is still sent.
 */
package com.valnovia.netgps.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.valnovia.netgps.ApplicationMain;
import com.valnovia.netgps.R;
import com.valnovia.netgps.RemoteService;

import java.util.ArrayList;

public class SupportMailer {
    private static final Logger log = ApplicationMain.getLogger();
    public static final boolean debug = ApplicationMain.isEmulator;

    public static void sendSupportEmail(Context context, RemoteService service) {
        // Stays "unknown" if the device id call fails.
        String deviceId = "unknown";
        try {
            deviceId = service.getDeviceId();
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        // SEND_MULTIPLE is needed because the attachments travel as a list of URIs; the rfc822
        // type steers the chooser toward mail apps.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});

        // " PAID" is appended when the snapshot sets either flag, giving for example "NetGPS abc
        // PAID". A null snapshot is raised as a RemoteException and caught below, which leaves the
        // subject without the suffix.
        StringBuilder subject = new StringBuilder("NetGPS " + deviceId);
        boolean isPrem;
        boolean isPatron;
        try {
            Bundle licensingBundle = null;

            licensingBundle = service.getSnapshot();
            if (licensingBundle != null) {
                isPrem = licensingBundle.getBoolean("key_prem", false);
                isPatron = licensingBundle.getBoolean("key_patron", false);
                if (isPrem || isPatron) {
                    subject.append(" PAID");
                }

            } else {
                throw new RemoteException("licensingStateBundle NULL");
            }
        } catch (RemoteException re) {
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.support_email_body));

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("content://com.valnovia.netgps.exportProvider/logs.db.zip"));
        uris.add(Uri.parse("content://com.valnovia.netgps.exportProvider/data.db.zip"));

        intent.putExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs; without this flag it could not open the
        // attachments.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Send mail..."));
    }

}
