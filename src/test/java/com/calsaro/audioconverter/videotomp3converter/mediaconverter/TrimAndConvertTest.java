/*
 * Robolectric tests that drive the ViewVideo trim screen, its VideoSliceSeekBar range bar,
 * TrimState, the ffmpeg progress parser and FfmpegLoader. open() builds the activity from an
 * intent carrying the video path and then fakes the player's prepared callback, so the screen
 * knows the duration without decoding anything. convert() taps Convert, then pumps the main looper
 * while ffmpeg works, until the progress dialog closes or 60 s pass. It returns the screen that
 * was started, if any. The remaining tests work on the bar or on plain objects without a screen.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;


import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.ViewVideo;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.View.VideoSliceSeekBar;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.FfmpegLoader;
import unnamed.PathUtils;
import unnamed.TrimState;

/** Jobs 2 and 3: the trim screen and converting its range to an MP3. */
@RunWith(RobolectricTestRunner.class)
public class TrimAndConvertTest {
    static ActivityController<ViewVideo> open(String video, int durationMs) {
        ActivityController<ViewVideo> controller = Robolectric.buildActivity(ViewVideo.class,
                new Intent().putExtra("videofilename", video)).setup();
        // This must come after setup(), because the prepared listener it fires is the one the
        // activity registered while being created.
        prepared(controller.get(), durationMs);
        return controller;
    }

    /** What the phone's player reports once it has read the video. */
    static void prepared(ViewVideo activity, int durationMs) {
        // Setting the shadow's duration and the MediaPlayer passed to onPrepared to the same value
        // means the activity sees one duration, whichever of the two it reads.
        shadowOf(activity.videoView).setDuration(durationMs);
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return durationMs;
            }
        });
    }

    /** Taps Convert and waits for ffmpeg; gives the screen that the conversion opened, if any. */
    static Intent convert(ViewVideo activity) throws InterruptedException {
        activity.findViewById(R.id.trimbut).performClick();
        // This is null if the click opened no dialog, so convert() only suits cases that really
        // start a conversion.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The sleep lets ffmpeg's own thread run, and idle() runs the callbacks it posted to the
        // main thread. On timeout the loop simply ends and the method still returns whatever
        // screen was started.
        for (long end = SystemClock.uptimeMillis() + 60000; progress.isShowing() && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This gives null when nothing was started, which the failing-conversion test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int imageOf(ImageView view) {
        // Gives the resource id the drawable was built from, so the play button's icon can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void convertsTheSelectedRangeToAnMp3AndOpensIt() throws Exception {
        // External storage must read as mounted, because the thumbnail checked at the end is
        // written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File clip = TestMedia.clip(4, true);
        // Thumbnail requests get a real 8x8 bitmap rather than nothing, so a non-empty JPEG can be
        // written.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ViewVideo activity = open(clip.getPath(), 4000).get();
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        activity.seekBar.setLeftProgress(1000);
        activity.seekBar.setRightProgress(3000);
        // The labels are in mm:ss, so 1000 ms shows as "00:01" and 3000 ms as "00:03".
        assertEquals("00:01", activity.leftPointer.getText().toString());
        assertEquals("00:03", activity.rightPointer.getText().toString());
        Intent result = convert(activity);
        String mp3 = PathUtils.getRealPath(clip.getPath());
        assertEquals(mp3, result.getStringExtra("videourl"));
        // The range runs from 1000 to 3000 ms, so the MP3 should last 2.0 s, give or take 0.3 s.
        assertEquals(2.0, TestMedia.seconds(new File(mp3)), 0.3);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mp3));
        // The thumbnail shares the MP3's name with .jpg in place of .mp3, for example clip.mp3
        // gives clip.jpg. A missing file has length 0 and fails.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "/" + new File(mp3).getName().replace(".mp3", ".jpg")).length() > 0);
    }

    @Test
    public void aVideoWithoutSoundOpensNoResult() throws Exception {
        ViewVideo activity = open(TestMedia.clip(2, false).getPath(), 2000).get();
        assertNull(convert(activity));
        assertEquals("Conversion failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyRangeStartsNoConversion() {
        ViewVideo activity = open("/sdcard/clip.mp4", 4000).get();
        // With the left handle at 4000 ms, equal to the duration, the range is empty.
        activity.seekBar.setLeftProgress(4000);
        activity.findViewById(R.id.trimbut).performClick();
        // Nothing is awaited here, because convert() would fail on the null dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previewPlaysFromTheLeftHandleToTheRightOneAndATapPauses() {
        ViewVideo activity = open("/sdcard/clip.mp4", 4000).get();
        activity.seekBar.setLeftProgress(1000);
        activity.seekBar.setRightProgress(3000);
        activity.playButton.performClick();
        assertTrue(activity.videoView.isPlaying());
        // Preview starts at the left handle, not at 0.
        assertEquals(1000, activity.videoView.getCurrentPosition());
        assertEquals(R.drawable.pause, imageOf(activity.playButton));

        activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(activity.videoView.isPlaying());
        assertEquals(R.drawable.ic_sb_play_circle, imageOf(activity.playButton));

        activity.playButton.performClick();
        // 3000 ms is the right handle. Within 100 ms of main-looper time, reaching it must stop
        // playback and restore the play icon.
        activity.videoView.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.videoView.isPlaying());
        assertEquals(R.drawable.ic_sb_play_circle, imageOf(activity.playButton));
    }

    @Test
    public void aRotatedScreenKeepsItsVideo() {
        // recreate() imitates a rotation, and the new activity must reload the same path.
        ViewVideo activity = open("/sdcard/clip.mp4", 4000).recreate().get();
        assertEquals("/sdcard/clip.mp4", shadowOf(activity.videoView).getVideoPath());
    }

    @Test
    public void rangeBarClampsKeepsTheGapAndFollowsADrag() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        TrimState range = new TrimState();
        bar.setSeekBarChangeListener((min, max) -> {
            range.setStartMs(min);
            range.setEndMs(max);
        });
        bar.setMaxValue(10000);
        // 20000 is clamped to the 10000 maximum and -5 to 0.
        bar.setRightProgress(20000);
        bar.setLeftProgress(-5);
        assertEquals(0, range.getStartMs());
        assertEquals(10000, range.getEndMs());
        bar.setProgressMinDiff(1000);
        bar.setLeftProgress(9800);
        // The left handle is held at least 1000 ms below the right one, so 9800 becomes 10000 -
        // 1000 = 9000.
        assertEquals(9000, range.getStartMs());
        bar.setLeftProgress(2000);
        bar.setRightProgress(2500);
        // Here the right handle is pushed instead, so 2500 becomes 2000 + 1000 = 3000.
        assertEquals(3000, range.getEndMs());

        // 1000 px of track between two 12 px thumb radii: 10 ms a pixel.
        bar.layout(0, 0, 1024, 48);
        // The left thumb at 2000 ms sits at x = 12 + 2000/10 = 212, so this press selects thumb 1.
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 212, 24, 0)));
        assertEquals(1, bar.getSelectedThumb());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 112, 24, 0));
        // x = 112 maps to (112 - 12) * 10 = 1000 ms, and lifting the finger clears the selection
        // to 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 112, 24, 0));
        assertEquals(1000, range.getStartMs());
        assertEquals(0, bar.getSelectedThumb());

        bar.setPlayProgress(1500);
        // x = 312 is the right thumb at 3000 ms. After setPlayProgress the bar refuses the touch
        // until setSliceBlocked(false).
        assertFalse(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 312, 24, 0)));
        bar.setSliceBlocked(false);
        assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 312, 24, 0)));
        assertEquals(2, bar.getSelectedThumb());
    }

    @Test
    public void progressFollowsFfmpegTimeLines() {
        ViewVideo activity = open("/sdcard/clip.mp4", 200000).get();
        // The duration is 200 s, and 00:01:40 is 100 s, giving 50 %. A line without time= keeps
        // the last value, and 150 s gives 75.
        assertEquals(50, activity.parseProgress("size= 16kB time=00:01:40.00 bitrate= 66.1kbits/s"));
        assertEquals(50, activity.parseProgress("Output #0, mp3, to 'clip.mp3':"));
        assertEquals(75, activity.parseProgress("size= 24kB time=00:02:30.00 bitrate= 66.1kbits/s"));
    }

    @Test
    public void trimStateIsReadyWithAVideoAndARange() {
        TrimState state = new TrimState();
        state.setEndMs(1000);
        assertFalse(state.isReady());
        state.setVideoPath("/sdcard/clip.mp4");
        assertTrue(state.isReady());
        state.setStartMs(1000);
        // Ready needs a path and an end after the start. Here start 1000 equals end 1000, so it is
        // not ready.
        assertFalse(state.isReady());
    }

    @Test(expected = FFmpegNotSupportedException.class)
    public void withoutAnFfmpegAssetTheLoaderRefuses() throws Exception {
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // Resources.getSystem() holds only framework resources, so the app's assets, the
                // ffmpeg one among them, cannot be found.
                return Resources.getSystem().getAssets();
            }
        };
        FfmpegLoader.getInstance(noAssets).load(null);
    }
}
