/*
 * Each helper builds an intent from a tel, mailto, web or geo URI and starts it. Every helper
 * except openUrl goes through start.
 */
package com.ixlerel.dev483454.app692244;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number, address, web page or place to the app that handles it. Only openUrl lets
 * ActivityNotFoundException through, for callers that tell the user; the others do nothing when
 * no app can take the request.
 */
public class IntentUtils {

    public static void dialPhone(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        // SENDTO with a mailto URI limits the choice to apps that send email; subject and body
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** coordinates is "lat,lng"; the label names the pin. */
    public static void showMapAtCoordinates(Context context, String coordinates, String label) {
        // Spaces are removed, so "51.5, -0.1" becomes "51.5,-0.1". The coordinates serve both as
        // the map centre and as the query that places the labelled pin.
        String c = coordinates.replace(" ", "");
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + c + "?q=" + c + "(" + Uri.encode(label) + ")")));
    }

    public static void showMapAtAddress(Context context, String address, String label) {
        // A centre of 0,0 with a q= query asks the maps app to search for the address, which is
        // URI-encoded so spaces and commas survive.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity still
     * reaches the caller.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this request on the device
        }
    }
}
