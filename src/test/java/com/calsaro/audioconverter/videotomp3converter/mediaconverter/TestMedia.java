/*
 * Test fakes for what a phone supplies. index inserts a row into Robolectric's MediaStore and
 * returns the DATA path the store gives it, with the parent folder created. deletesBySelection
 * wraps the registered provider. clip and seconds run ffmpeg and ffprobe through run. Callers
 * index first and then write the file at the returned path, so the row and the file match.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

/** What the phone gives the app: a clip made with ffmpeg, and files its media scanner has indexed. */
public final class TestMedia {
    private TestMedia() {
    }

    /** A row for a new file in relativePath, as the media scanner makes; returns the path it gives the file. */
    public static File index(Uri table, String relativePath, String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Queries the new row through the URI that insert returned, to read back the DATA path the
        // store assigned.
        try (Cursor row = resolver.query(resolver.insert(table, values), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // Only the folder is made; the caller writes the file itself.
            file.getParentFile().mkdirs();
            return file;
        }
    }

    /** The host's MediaStore deletes by row URI alone; a phone's also deletes the rows that a selection finds. */
    public static void deletesBySelection() {
        // Captures the provider registered at this moment; the wrapper forwards query, getType,
        // insert and update to it unchanged.
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Registered under the MediaStore authority, so it serves the video and audio tables
        // alike.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return store.query(uri, projection, selection, args, order);
            }

            @Override
            public String getType(Uri uri) {
                return store.getType(uri);
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return store.insert(uri, values);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return store.update(uri, values, selection, args);
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                int deleted = 0;
                // Finds the matching ids with the given selection, deletes each one by its row URI
                // (which the wrapped store handles), and returns the total. A null selection
                // matches every row in the table.
                try (Cursor rows = store.query(uri, new String[]{MediaStore.MediaColumns._ID}, selection, args, null)) {
                    while (rows.moveToNext()) {
                        deleted += store.delete(ContentUris.withAppendedId(uri, rows.getLong(0)), null, null);
                    }
                }
                return deleted;
            }
        });
    }

    /** An indexed clip in Movies/, with or without a sound track. */
    public static File clip(int seconds, boolean sound) throws Exception {
        // The clip is written at the path index returns, so its row and file agree.
        File clip = index(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip.mp4", "video/mp4");
        // A lavfi test pattern at 160x120 and 10 frames per second, lasting the given number of
        // seconds.
        String picture = "testsrc=duration=" + seconds + ":size=160x120:rate=10";
        if (sound) {
            // -shortest ends the output with the shorter input; both inputs last the same number
            // of seconds.
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", picture,
                    "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", clip.getPath());
        } else {
            run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", picture, clip.getPath());
        }
        return clip;
    }

    public static double seconds(File media) throws Exception {
        // ffprobe prints only the container duration in seconds, e.g. 3.000000, which is parsed as
        // a double.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media.getPath()));
    }

    static String run(String... cmd) throws Exception {
        // stderr is merged into stdout, so an error message becomes the exception text.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a chatty process cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        if (process.waitFor() != 0) {
            throw new IllegalStateException(out);
        }
        return out;
    }
}
