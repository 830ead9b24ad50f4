/*
 * Robolectric tests of VideoViewActivity as the result screen, plus MyCreationActivity and
 * EditAudioActivity. Each test creates an indexed, empty MP3 with mp3 and opens a screen on its
 * path. It then clicks buttons and checks the views, the started intents, the file system, the
 * MediaStore rows and the activity result. The album test links two screens by hand, feeding the
 * result screen's result code and intent back to the album through receiveResult as the system
 * would.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;

import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.MyCreationActivity;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.View.VideoViewActivity;

import connectappzone.videotoaudio.EditAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Jobs 4 to 8: the result screen, share, delete, make ringtone and the album. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    static File mp3(String name) throws Exception {
        // Installs the MediaStore that also deletes by selection, as a phone's does, so the row
        // check after Delete behaves as it would on a device.
        TestMedia.deletesBySelection();
        // index makes only the row and the folder; createNewFile then creates the empty file and
        // fails the assert if the file already exists.
        File file = TestMedia.index(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "VideoToMp3/", name, "audio/mpeg");
        assertTrue(file.createNewFile());
        return file;
    }

    static VideoViewActivity open(Intent intent) {
        // setup takes the activity from create through resume to visible, so its views are laid
        // out.
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    static VideoViewActivity open(File mp3) {
        // The screen reads its file from "videourl"; no "position" is given in this case.
        return open(new Intent().putExtra("videourl", mp3.getPath()));
    }

    /** Taps Delete and answers the question. */
    static void delete(VideoViewActivity screen, int answer) {
        screen.findViewById(R.id.btnDeleteVideo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exact prompt text is checked, so changing the dialog message breaks every test that
        // deletes.
        assertEquals("Delete this MP3?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
        // Moves the main looper clock three seconds forward so work delayed after the answer has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void playsAndPausesTheMp3() throws Exception {
        VideoViewActivity screen = open(mp3("song.mp3"));
        assertEquals(screen.videoPath, screen.pathText.getText().toString());
        assertEquals(R.drawable.audio_thumb_2, shadowOf(screen.imageResult.getDrawable()).getCreatedFromResId());
        // Stands in for the media framework: gives the shadow player a duration, then calls its
        // prepared listener by hand. 125000 ms shows as 02:05 and becomes the seek bar's max.
        shadowOf(screen.videoView).setDuration(125000);
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals("02:05", screen.endTimeText.getText().toString());
        assertEquals(125000, screen.seekBar.getMax());

        // The first tap starts playback and shows the pause icon; the second pauses and restores
        // the play icon.
        screen.imagePlayButton.performClick();
        assertTrue(screen.videoView.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(screen.imagePlayButton.getDrawable()).getCreatedFromResId());
        screen.imagePlayButton.performClick();
        assertFalse(screen.videoView.isPlaying());
        assertEquals(R.drawable.ic_sb_play_circle, shadowOf(screen.imagePlayButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareOffersTheFile() throws Exception {
        File song = mp3("song.mp3");
        VideoViewActivity screen = open(song);
        screen.shareButton.performClick();
        // Sharing must go through a chooser that wraps ACTION_SEND, with the file's URI as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheFileOnlyAfterYes() throws Exception {
        File song = mp3("song.mp3");
        // Position 3 is arbitrary; it only has to come back unchanged in the result so the album
        // can drop that entry.
        VideoViewActivity screen = open(new Intent().putExtra("videourl", song.getPath()).putExtra("position", 3));
        // Answering No must keep both the file and the screen.
        delete(screen, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(song.exists());
        assertFalse(screen.isFinishing());

        delete(screen, DialogInterface.BUTTON_POSITIVE);
        assertFalse(song.exists());
        ShadowActivity shadow = shadowOf(screen);
        // A count of zero proves the MediaStore row went too, not only the file.
        assertEquals(0, screen.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void albumListsOpensAndDropsADeletedMp3() throws Exception {
        // With no MP3s yet, the list is empty and tvEmpty serves as its empty view.
        MyCreationActivity album = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        ListView list = album.findViewById(R.id.lvMyCreation);
        assertEquals(list.getEmptyView(), album.findViewById(R.id.tvEmpty));
        assertEquals(0, list.getCount());

        File first = mp3("a.mp3");
        File second = mp3("b.mp3");
        // A new album is built because the file list is read only in onCreate.
        album = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        list = album.findViewById(R.id.lvMyCreation);
        assertEquals(2, list.getCount());
        // Item 1 is b.mp3, because the album sorts by path.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(second.getPath(), opened.getStringExtra("videourl"));

        VideoViewActivity screen = open(opened);
        delete(screen, DialogInterface.BUTTON_POSITIVE);
        // Hands the album the result code and intent the screen set, as the system would when the
        // screen closes.
        shadowOf(album).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The count drops from 2 to 1, and a.mp3 is left at position 0.
        assertEquals(1, list.getCount());
        assertEquals(first.getPath(), list.getItemAtPosition(0));
    }

    @Test
    public void makeRingtoneOpensTheEditorThatMakesTheFileTheDefaultRingtone() throws Exception {
        File song = mp3("song.mp3");
        VideoViewActivity screen = open(song);
        // Makes starting an activity the manifest does not declare throw, so the click also proves
        // EditAudioActivity is declared.
        shadowOf(screen.getApplication()).checkActivities(true);
        screen.makeRingButton.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditAudioActivity.class.getName(), edit.getComponent().getClassName());

        // The editor is built from the very intent the result screen sent.
        EditAudioActivity editor = Robolectric.buildActivity(EditAudioActivity.class, edit).setup().get();
        editor.findViewById(R.id.btnSetRingtone).performClick();
        // The default ringtone must be the song's own MediaStore row, with IS_RINGTONE read back
        // as 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = editor.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(song.getPath(), row.getString(0));
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void withoutLeaveToWriteSettingsTheEditorAsksForIt() throws Exception {
        // The data URI is a bare path, which the editor turns back into the file.
        EditAudioActivity editor = Robolectric.buildActivity(EditAudioActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(mp3("song.mp3").getPath()))).setup().get();
        // Denies the WRITE_SETTINGS app op, which makes Settings.System.canWrite return false.
        shadowOf(editor.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), editor.getPackageName(), AppOpsManager.MODE_ERRORED);
        editor.findViewById(R.id.btnSetRingtone).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
        // Without leave, no default ringtone is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE));
    }
}
