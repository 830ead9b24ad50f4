/*
 * Opens the system video picker as soon as the activity is created. onActivityResult then looks up
 * the picked row's file path in the MediaStore DATA column and starts ViewVideo with it in the
 * "videofilename" extra. The activity finishes on every outcome, whether the pick was cancelled,
 * carried no data or matched no row.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/** The start: asks for a video, then opens the trim screen on it. */
public class MainActivity extends Activity {
    /**
     * Request code that lets onActivityResult tell the picker's answer apart from other results.
     */
    public static final int PICK_VIDEO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // try-with-resources accepts a null cursor and skips closing it; the null check below
            // catches that case.
            try (Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    startActivity(new Intent(this, ViewVideo.class).putExtra("videofilename",
                            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))));
                }
            }
        }
        // Runs on every path, including a cancelled pick, so this screen never stays behind the
        // trim screen.
        finish();
    }
}
