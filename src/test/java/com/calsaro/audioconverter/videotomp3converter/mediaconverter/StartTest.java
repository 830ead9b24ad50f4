/*
 * Robolectric tests of the launch path. The package's launcher intent must resolve to
 * MainActivity, which at once asks the picker for a video. launch builds the activity from that
 * intent, keeps the pick request and clears the started-activity queue, so later checks see only
 * what MainActivity starts after receiveResult. One test answers with MediaStore row 1 and expects
 * ViewVideo with that row's path; the other cancels and expects nothing started.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;

import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.MainActivity;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.ViewVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Job 1: the app's icon asks for a video and opens the trim screen on it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set by launch and read by the tests afterwards, so every test calls launch first.
     */
    private MainActivity activity;

    /** Taps the app's icon; gives what MainActivity asks for. */
    private ShadowActivity.IntentForResult launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest's launcher entry, so this also checks the
        // manifest.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick was queued as a started activity too; clearing the queue makes
        // getNextStartedActivity return only what follows the result.
        shadowOf(activity).clearNextStartedActivities();
        return pick;
    }

    @Test
    public void thePickedVideoOpensTheTrimScreen() {
        // Indexed before launch so the video is row 1 when the picker answers.
        File video = TestMedia.index(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "clip.mp4", "video/mp4");
        ShadowActivity.IntentForResult pick = launch();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // The MediaStore's first row is the video.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)));
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideo.class.getName(), trim.getComponent().getClassName());
        assertEquals(video.getPath(), trim.getStringExtra("videofilename"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledPickStartsNothing() {
        Intent pick = launch().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancel with null data must start nothing and still finish.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
