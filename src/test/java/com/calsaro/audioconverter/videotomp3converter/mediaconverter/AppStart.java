/*
 * Robolectric run of the real start path on a video given by the "video" system property. The file
 * is registered in the shadow MediaStore, and ffmpeg extracts its first frame as the stub
 * thumbnail. MainActivity then receives a picker answer for row 1, and the ViewVideo it starts is
 * built and given the video's length as measured by ffprobe. Finally the trim screen is rendered
 * to a PNG and every visible TextView is printed with its id. Needs ffmpeg and ffprobe on the
 * PATH, and NATIVE graphics so drawing produces real pixels.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.MainActivity;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.ViewVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app on a video as a phone would: mvn test -Dtest=AppStart -Dvideo=clip.mp4
 * The phone's parts are played here: a MediaStore with one row for the video and its first frame
 * as thumbnail, the picker's answer, and the player's report of the video's length. Writes
 * target/app-start.png and prints the texts on screen. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The phone's media library holds the video as its one row.
        File given = new File(System.getProperty("video"));
        // index returns the path the MediaStore assigned; copying the video there makes the DATA
        // column point at real bytes.
        File video = TestMedia.index(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", given.getName(), "video/mp4");
        Files.copy(given.toPath(), video.toPath());
        File frame = new File("target/app-start-frame.png");
        // Decodes only the first video frame; -y overwrites the frame from an earlier run.
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", frame.getPath());
        byte[] png = Files.readAllBytes(frame.toPath());
        // Every thumbnail the app asks the MediaStore for becomes this one bitmap.
        ShadowMediaStore.setStubBitmapForThumbnails(BitmapFactory.decodeByteArray(png, 0, png.length));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadowMain = shadowOf(main);
        // Row id 1 is the video, because it is the only row inserted.
        shadowMain.receiveResult(shadowMain.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)));
        ViewVideo trim = Robolectric.buildActivity(ViewVideo.class, shadowMain.getNextStartedActivity()).setup().get();
        // ffprobe reports seconds; the length is rounded to whole milliseconds, e.g. 3.0004
        // becomes 3000.
        int length = (int) Math.round(TestMedia.seconds(video) * 1000);
        TrimAndConvertTest.prepared(trim, length);

        // Runs pending main-thread work so layout and posted updates finish before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = trim.getWindow().getDecorView();
        // The bitmap matches the laid-out window, so drawing the decor view into it captures the
        // whole screen.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/app-start.png; its texts:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Views without an id print only their text; otherwise the resource entry name comes
            // first.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + id + ((TextView) view).getText());
        }
        // Depth-first in child order, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
