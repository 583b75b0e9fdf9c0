/*
 * Runs on the IntentService's worker thread, one intent at a time. The item arrives as a
 * parcelable extra, and for asset items the folder extra prefixes its asset path. The ringtone
 * type picks the target directory and the MediaStore flags, and it is echoed in the closing
 * broadcast.
 */
package com.ixlerel.dev483454.app692244;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies it into the shared
 * Ringtones/Notifications/Alarms folder, registers the copy in MediaStore and sets it as the
 * default of that type. Ends with a RINGTONE_SET or ERROR local broadcast.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.ixlerel.dev483454.app692244.SetRingtoneService.";
    public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    public static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // The type defaults to TYPE_RINGTONE when the extra is absent; any type other than
        // notification or alarm is copied into the Ringtones folder.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // The result starts as the ERROR broadcast and is replaced only after MediaStore returns a
        // row uri. Every exit, including an exception, therefore ends with exactly one broadcast.
        Intent result = new Intent(BROADCAST_ERROR);
        try {
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // The mkdirs result is ignored; if the folder can't be made, opening the output stream
            // fails and ERROR is sent.
            dir.mkdirs();
            // The copy is named after the last segment of the item's uri, so tone_b.wav lands at
            // Ringtones/tone_b.wav. FileOutputStream truncates any existing file of that name.
            File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
            // Asset items are opened from the app's assets, under folder/ when the folder is
            // non-empty; all other items are opened as URLs. Both streams are closed when the
            // block ends, even when the copy fails.
            try (InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)
                    : new URL(item.uri).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The copy moves data in chunks of up to 8192 bytes until read returns -1 at the
                // end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // With no title the file name is used, so the MediaStore row always has a title.
            values.put(MediaStore.MediaColumns.TITLE, item.title != null ? item.title : file.getName());
            // The MIME type is guessed from the file extension alone and can be null for an
            // unknown extension.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            // Exactly one of the three sound flags is true for the three known types, and IS_MUSIC
            // is false so the copy is kept out of music listings.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            // A null uri means MediaStore added no row; the default is left unchanged and the
            // ERROR broadcast stands.
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = new Intent(BROADCAST_RINGTONE_SET);
                result.setData(uri);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // A receiver's filter must list CATEGORY_DEFAULT, because a filter matches only if it
        // holds every category the intent carries.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Both outcomes carry the type, so a receiver can tell which kind of sound was set or
        // failed.
        result.putExtra(EXTRA_RINGTONE_TYPE, type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
