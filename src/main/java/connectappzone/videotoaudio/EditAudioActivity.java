/*
 * Shows the name of the file named by the intent's data path and, on a button tap, makes it the
 * default ringtone. The tap first checks leave to write system settings. It then finds the file's
 * MediaStore audio row by its DATA path, flags that row IS_RINGTONE and hands the row URI to
 * RingtoneManager. If the file is not indexed, a toast says so and nothing changes.
 */
package connectappzone.videotoaudio;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calsaro.audioconverter.videotomp3converter.mediaconverter.R;

import java.io.File;

/** The audio editor that the result screen opens: makes the file the phone's default ringtone. */
public class EditAudioActivity extends Activity {
    public File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_audio);
        // The launching intent must carry a data URI. Only its path is kept, so a bare path parsed
        // as a URI works as well as a file URI.
        file = new File(getIntent().getData().getPath());
        ((TextView) findViewById(R.id.tvAudioName)).setText(file.getName());
        findViewById(R.id.btnSetRingtone).setOnClickListener(new SetRingtoneListener());
    }

    public class SetRingtoneListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Changing the default ringtone needs the user's leave to write system settings.
            if (!Settings.System.canWrite(EditAudioActivity.this)) {
                // Sends the user to the system screen for this package's write-settings leave;
                // afterwards the button has to be tapped again.
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
                return;
            }
            Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri ringtone;
            // Matches the file's absolute path against the DATA column, so the file must be
            // indexed at exactly that path.
            try (Cursor row = getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
                if (row == null || !row.moveToFirst()) {
                    Toast.makeText(EditAudioActivity.this, R.string.not_in_media_store, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Appends the row's _ID to the audio table URI; this row URI is both what gets
                // updated and what becomes the ringtone.
                ringtone = ContentUris.withAppendedId(table, row.getLong(0));
            }
            ContentValues values = new ContentValues();
            // Marks the row as a ringtone before it is set as the default; the tests read this
            // flag back as 1.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            getContentResolver().update(ringtone, values, null, null);
            RingtoneManager.setActualDefaultRingtoneUri(EditAudioActivity.this, RingtoneManager.TYPE_RINGTONE, ringtone);
            Toast.makeText(EditAudioActivity.this, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        }
    }
}
