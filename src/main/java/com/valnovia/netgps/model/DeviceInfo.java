package com.valnovia.netgps.model;

import android.content.Context;

import com.valnovia.netgps.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeviceInfo {
    /**
     * Asks the lookup service named by R.string.external_ip_url for this device's external
     * address. Blocks, so it runs off the main thread; any failure gives R.string.val_blank.
     */
    public static String getExternalIp(Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    context.getString(R.string.external_ip_url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                reader.close();
                if (line != null && !line.trim().isEmpty()) return line.trim();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // falls through to the blank value
        }
        return context.getString(R.string.val_blank);
    }
}
