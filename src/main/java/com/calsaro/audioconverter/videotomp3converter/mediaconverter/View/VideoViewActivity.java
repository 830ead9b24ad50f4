/*
 * Plays back a media file whose path comes from the launching intent, shows a cached thumbnail for
 * it, and offers share, delete, edit-in-editor and open-album actions next to a banner ad and an
 * interstitial ad. One main-thread Handler runs two delayed tasks: a 200 ms polling runnable that
 * copies the player position onto the seek bar and time label, and a finish runnable posted after
 * a deletion. The playing flag is flipped by the play toggle and cleared by the share and delete
 * pauses and by the completion reset. The seek bar's range is the player's duration in
 * milliseconds, known only once the player is prepared. onDestroy drops every pending callback.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity.MyCreationActivity;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

@SuppressLint({"NewApi"})
public class VideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    // Loaded in onCreate and shown only when the album button is tapped, through
    // showLoadedInterstitial.
    public InterstitialAd interstitialAd;
    public ImageView backButton;
    public ImageView deleteButton;
    public Bitmap thumbnail;
    public File file;
    // Created during field initialisation on the main thread, so the posted runnables run on the
    // UI thread and may touch views directly.
    public Handler handler = new Handler();
    public ImageView imagePlayButton;
    public ImageView imageResult;
    public TextView makeRingButton;
    public TextView pathText;
    public ImageView shareButton;
    public SeekBar seekBar;
    public TextView startTimeText;
    public TextView endTimeText;
    public VideoView videoView;
    public final String tag = VideoViewActivity.class.getSimpleName();
    // Replaced in onCreate by the "videourl" extra, which must be present because onCreate cuts
    // the path into a file name right away.
    public String videoPath = "";
    // Player length in milliseconds. It stays 0 until onPrepared sets it, and it is also the seek
    // bar maximum.
    public int duration = 0;
    // Whether the user has asked for playback. The play toggle reads it to choose pause or start,
    // then flips it.
    public boolean playing = false;
    public ProgressDialog progressDialog = null;
    // Received as the "position" extra and handed back unchanged in the result after a deletion.
    public int resultPosition = 0;
    public Runnable finishRunnable = new FinishRunnable();
    public Runnable progressRunnable = new ProgressUpdater();
    public View.OnClickListener shareListener = new ShareClickListener();
    public View.OnClickListener deleteListener = new DeleteClickListener();
    public View.OnClickListener playListener = new PlayToggleListener();
    public RelativeLayout videoFrame;

    // Minutes come from the whole millisecond value and seconds are the remainder. For example,
    // 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05". Minutes do not wrap at an
    // hour: 3700000 ms becomes "61:40".
    public static String formatTime(long j) {
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(j)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(j) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(j))));
    }

    // Builds the interstitial from a string resource and starts an asynchronous load with
    // callbacks that do nothing. Whether the load succeeded is checked only when showing.
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital2));
        InterstitialAdListener interstitialAdListener=new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());

    }


    // Removes the file and then its row in the external audio MediaStore table whose _data column
    // equals the path. When the file is already missing, neither step runs. The row is deleted
    // whatever file.delete() returns.
    public void deleteAudioFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data =?", new String[]{path});
        }
    }


    // Posted 2 s after a confirmed deletion. It closes the "Deleting..." dialog, hands the caller
    // RESULT_OK with the original position, and closes this screen.
    public class FinishRunnable implements Runnable {
        FinishRunnable() {
        }

        public void run() {
            // The dialog is non-null here because the only code that posts this runnable creates
            // and shows the dialog first.
            VideoViewActivity.this.progressDialog.dismiss();
            VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.finishRunnable);
            Intent intent = new Intent();
            intent.putExtra("position", VideoViewActivity.this.resultPosition);
            VideoViewActivity.this.setResult(RESULT_OK, intent);
            VideoViewActivity.this.finish();
        }
    }

    // Shared by the play button and the video frame, so a tap on either pauses or resumes.
    public class PlayToggleListener implements View.OnClickListener {
        PlayToggleListener() {
        }

        public void onClick(View view) {
            // Pausing also stops the polling loop, so the seek bar freezes at the paused position.
            if (VideoViewActivity.this.playing) {
                VideoViewActivity.this.videoView.pause();
                VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
                VideoViewActivity.this.imagePlayButton.setVisibility(View.VISIBLE);
                VideoViewActivity.this.imageResult.setVisibility(View.VISIBLE);
                VideoViewActivity.this.imagePlayButton.setImageResource(R.drawable.ic_sb_play_circle);

            } else {
                // Resumes from the seek bar position, so a drag made while paused is honoured.
                // Progress is in milliseconds because the bar's max is the duration.
                VideoViewActivity.this.videoView.seekTo(VideoViewActivity.this.seekBar.getProgress());
                VideoViewActivity.this.videoView.start();
                // The first poll runs 200 ms after start. ProgressUpdater then reposts itself for
                // as long as the player is playing.
                VideoViewActivity.this.handler.postDelayed(VideoViewActivity.this.progressRunnable, 200);
                VideoViewActivity.this.videoView.setVisibility(View.VISIBLE);
                VideoViewActivity.this.imagePlayButton.setVisibility(View.VISIBLE);
                VideoViewActivity.this.imagePlayButton.setImageResource(R.drawable.pause);
            }

            // The flip comes after the branch so that the branch above acts on the state as it was
            // before the tap.
            VideoViewActivity.this.playing = !VideoViewActivity.this.playing;

        }
    }


    // Polls every 200 ms. At a position of 65300 ms, the bar moves to 65300 and the label shows
    // "01:05". A position that lands exactly on the duration resets the bar and label to zero and
    // stops polling.
    public class ProgressUpdater implements Runnable {
        ProgressUpdater() {
        }

        public void run() {
            if (VideoViewActivity.this.videoView.isPlaying()) {
                int currentPosition = VideoViewActivity.this.videoView.getCurrentPosition();
                VideoViewActivity.this.seekBar.setProgress(currentPosition);
                VideoViewActivity.this.startTimeText.setText("" + VideoViewActivity.formatTime((long)currentPosition));
                if (currentPosition == VideoViewActivity.this.duration) {
                    VideoViewActivity.this.seekBar.setProgress(0);
                    VideoViewActivity.this.startTimeText.setText("00:00");
                    VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
                    return;
                }
                // Reposting is the only thing that keeps the loop alive; any path that returns
                // without it ends the polling.
                VideoViewActivity.this.handler.postDelayed(VideoViewActivity.this.progressRunnable, 200);
                return;
            }
            // Reached when a poll finds the player stopped, such as after it ran to the end. The
            // bar and label jump to the full duration and polling ends.
            VideoViewActivity.this.seekBar.setProgress(VideoViewActivity.this.duration);
            VideoViewActivity.this.startTimeText.setText("" + VideoViewActivity.formatTime((long) VideoViewActivity.this.duration));
            VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
        }
    }

    public class DeleteClickListener implements View.OnClickListener {
        DeleteClickListener() {
        }

        @SuppressLint({"NewApi"})
        public void onClick(View view) {
            // Pauses first and resets the flag and icon, so the next play tap takes the start
            // branch.
            if (VideoViewActivity.this.videoView.isPlaying()) {
                VideoViewActivity.this.videoView.pause();
                VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
                VideoViewActivity.this.imagePlayButton.setImageResource(R.drawable.ic_sb_play_circle);
                VideoViewActivity.this.playing = false;
            }
            // Both buttons get a ConfirmDeleteListener, which tells them apart by the button code
            // it receives.
            new AlertDialog.Builder(view.getContext()).setMessage("Delete this MP3?").setPositiveButton("Yes", new ConfirmDeleteListener()).setNegativeButton("No", new ConfirmDeleteListener()).show();
        }

        public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            ConfirmDeleteListener() {
            }

            public void onClick(DialogInterface dialogInterface, int which) {
                // Only "Yes" deletes; "No" falls through and does nothing.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // The file is removed at once. The progress dialog and the 2000 ms wait only delay
                // closing the screen.
                VideoViewActivity.this.deleteAudioFile(VideoViewActivity.this.videoPath);
                VideoViewActivity.this.progressDialog = new ProgressDialog(VideoViewActivity.this);
                VideoViewActivity.this.progressDialog.setMessage("Deleting...");
                VideoViewActivity.this.progressDialog.show();
                VideoViewActivity.this.handler.postDelayed(VideoViewActivity.this.finishRunnable, 2000);
            }
        }
    }

    // Pauses like delete does, then offers the file to any app that accepts a SEND intent, through
    // the system chooser.
    public class ShareClickListener implements View.OnClickListener {
        ShareClickListener() {
        }

        public void onClick(View view) {
            if (VideoViewActivity.this.videoView.isPlaying()) {
                VideoViewActivity.this.videoView.pause();
                VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
                VideoViewActivity.this.imagePlayButton.setImageResource(R.drawable.ic_sb_play_circle);
                VideoViewActivity.this.playing = false;
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.SUBJECT", "Video To MP3");
            intent.setType("video/*");
            // Uri.fromFile gives a file-scheme URI built from the same path that is played.
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(VideoViewActivity.this.videoPath)));
            intent.putExtra("android.intent.extra.TEXT", "video");
            VideoViewActivity.this.startActivity(Intent.createChooser(intent, "Where to Share?"));
        }
    }
    // Creates a 50 dp high banner from a string resource, starts loading it, and adds the view to
    // the given container at once, whatever the outcome of the load.
    public void loadBannerAd(Activity activity, LinearLayout linearLayout) {
        AdView fbBanner = new AdView(activity, activity.getString(R.string.fb_banner2), AdSize.BANNER_HEIGHT_50);
        fbBanner.loadAd();
        fbBanner.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        linearLayout.addView(fbBanner);
    }


    // Pauses before finishing. No result is set on this path, so the caller receives
    // RESULT_CANCELED.
    public void onBackPressed()
    {
        if (this.videoView != null && this.videoView.isPlaying())
        {
            this.videoView.pause();
        }
        finish();
    }

    // Views and listeners are wired here before any callback can fire. Ads are requested first,
    // then the player, the thumbnail and the buttons are set up.
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // keep the screen on while this activity is shown
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_video_view);
        loadInterstitialAd();
        loadBannerAd(VideoViewActivity.this, (LinearLayout) findViewById(R.id.banner_container));
        Intent intent = getIntent();
        this.videoPath = intent.getStringExtra("videourl");
        // The position extra defaults to 0 when the caller leaves it out.
        this.resultPosition = intent.getIntExtra("position", 0);
        intent.getBooleanExtra("isfrommain", false);
        this.videoView = (VideoView) findViewById(R.id.vvScreen);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.startTimeText = (TextView) findViewById(R.id.tvStartVideo);
        this.endTimeText = (TextView) findViewById(R.id.tvEndVideo);
        this.shareButton = (ImageView) findViewById(R.id.btnShareVideo);
        this.shareButton.setOnClickListener(this.shareListener);
        this.deleteButton = (ImageView) findViewById(R.id.btnDeleteVideo);
        this.deleteButton.setOnClickListener(this.deleteListener);
        this.backButton = (ImageView) findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(new BackClickListener());
        this.videoView.setVideoPath(this.videoPath);
        // Places the player 100 ms in before any playback. The play toggle later seeks to the seek
        // bar's progress anyway.
        this.videoView.seekTo(100);
        // For "/sdcard/Music/song.mp3", fileName is "song.mp3" and baseName is "song". A name with
        // no dot makes lastIndexOf return −1, so the substring call throws; this happens outside
        // the try block.
        String fileName = this.videoPath.substring(this.videoPath.lastIndexOf("/") + 1);
        String baseName = fileName.substring(0, fileName.lastIndexOf("."));
        this.imageResult = (ImageView) findViewById(R.id.ivScreen);
        try {
            // The thumbnail is "<baseName>.jpg", taken from Android/data/<package> on external
            // storage when that is mounted, otherwise from the app's internal files directory.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                this.file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), baseName + ".jpg");
            } else {
                this.file = new File(getFilesDir(), baseName + ".jpg");
            }

            if (this.file.exists()) {
                this.thumbnail = BitmapFactory.decodeFile(this.file.getAbsolutePath());
                // decodeFile returns null for a file it cannot read, and then the image view keeps
                // whatever the layout gave it.
                if (this.thumbnail != null) {
                    this.imageResult.setImageBitmap(this.thumbnail);
                }
            } else {
                // A missing thumbnail file falls back to a bundled drawable. Any exception in this
                // block is swallowed, leaving the layout's image.
                this.imageResult.setImageResource(R.drawable.audio_thumb_2);
            }
        } catch (Exception e) {
        }
        this.videoView.setOnErrorListener(new ErrorListener());
        this.videoView.setOnPreparedListener(new PreparedListener());
        this.videoView.setOnCompletionListener(new CompletionListener());
        this.imagePlayButton = (ImageView) findViewById(R.id.btnPlayVideo);
        this.videoView.setOnCompletionListener(new ResetOnCompletionListener());
        this.videoFrame = (RelativeLayout) findViewById(R.id.flVideoView);
        File file = new File(this.videoPath);
        if (file.exists()) {
            file.getName().split("_", 2);
        }
        this.imagePlayButton.setOnClickListener(this.playListener);
        // Tapping the video area behaves exactly like the play button.
        this.videoFrame.setOnClickListener(this.playListener);

        this.makeRingButton = (TextView) findViewById(R.id.btn_makering);
        this.makeRingButton.setOnClickListener(new RingtoneClickListener());

        ((TextView) findViewById(R.id.btn_visit_my_album)).setOnClickListener(new AlbumClickListener());
        this.pathText = (TextView) findViewById(R.id.txt_path);
        // Shows the full path exactly as it was received.
        this.pathText.setText(this.videoPath);
    }

    public void onDestroy() {
        // A null token removes every callback and message on this handler, so neither the polling
        // loop nor the pending finish runs after destruction.
        this.handler.removeCallbacksAndMessages(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags by the user seek the player. The ProgressUpdater's own setProgress calls
        // arrive with fromUser false, so they do not seek back into the player.
        if (fromUser) {
            this.videoView.seekTo(progress);
            this.startTimeText.setText("" + formatTime(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar2) {
    }

    public void onStopTrackingTouch(SeekBar seekBar2) {
    }

    public class RingtoneClickListener implements View.OnClickListener {
        RingtoneClickListener() {
        }

        public void onClick(View view) {
            VideoViewActivity.this.openEditActivity();
        }
    }

    // Uri.parse on a plain path yields a URI without a scheme. The editor is addressed by class
    // name inside this package; any failure to start it is swallowed.
    public final void openEditActivity() {
        try {
            Uri uri = Uri.parse(this.videoPath);
            Intent intent = new Intent("android.intent.action.EDIT", uri);
            // The extra is passed as false along with the EDIT action and the parsed path.
            intent.putExtra("was_get_content_intent", false);
            intent.setClassName(getPackageName(), "connectappzone.videotoaudio.EditAudioActivity");
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    // Runs once the player is ready. From here on, seek bar values, labels and polling all use the
    // real duration.
    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        PreparedListener() {
        }

        public void onPrepared(MediaPlayer mp) {
            VideoViewActivity.this.duration = VideoViewActivity.this.videoView.getDuration();
            // Setting the max to the duration makes each seek bar unit one millisecond, so
            // progress goes straight to seekTo and formatTime.
            VideoViewActivity.this.seekBar.setMax(VideoViewActivity.this.duration);
            VideoViewActivity.this.startTimeText.setText("00:00");
            VideoViewActivity.this.endTimeText.setText("" + formatTime((long) VideoViewActivity.this.duration));
            // A tap on play before this point found the player not yet playing and stopped
            // polling, so polling starts again here.
            if (VideoViewActivity.this.playing) {
                VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
                VideoViewActivity.this.handler.postDelayed(VideoViewActivity.this.progressRunnable, 200);
            }
        }
    }

    public class AlbumClickListener implements View.OnClickListener {
        AlbumClickListener() {
        }

        /**
         * The interstitial is requested after finish(). The activity is not destroyed
         * synchronously, so the call still runs and the ad appears over the album screen.
         */
        public void onClick(View view) {
            // An existing album screen is brought forward instead of being stacked again.
            VideoViewActivity.this.startActivity(new Intent(VideoViewActivity.this, MyCreationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            VideoViewActivity.this.finish();
            showInterstitialAd(VideoViewActivity.this);


        }
    }

    public class ErrorListener implements MediaPlayer.OnErrorListener {
        ErrorListener() {
        }

        /**
         * Returning true marks the error as handled, so VideoView shows none of its own error
         * dialog and does not call the completion listener; only the toast appears.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(VideoViewActivity.this.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        /**
         * Routes through onBackPressed so the button and the system back key pause and close the
         * same way.
         */
        public void onClick(View view) {
            VideoViewActivity.this.onBackPressed();
        }
    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        CompletionListener() {
        }

        public void onCompletion(MediaPlayer mp) {
            VideoViewActivity.this.videoView.setVisibility(View.GONE);
            VideoViewActivity.this.imageResult.setVisibility(View.VISIBLE);
            VideoViewActivity.this.imagePlayButton.setImageResource(R.drawable.ic_sb_play_circle);
            VideoViewActivity.this.imagePlayButton.setVisibility(View.VISIBLE);
            VideoViewActivity.this.videoView.seekTo(0);
            VideoViewActivity.this.seekBar.setProgress(0);
            VideoViewActivity.this.startTimeText.setText("00:00");
            VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
        }
    }

    // Runs when playback reaches the end. It hides the video, shows the thumbnail, rewinds the
    // player and bar to zero, stops polling, and clears playing so the next tap starts again from
    // the beginning.
    public class ResetOnCompletionListener implements MediaPlayer.OnCompletionListener {
        ResetOnCompletionListener() {
        }

        public void onCompletion(MediaPlayer mp) {
            VideoViewActivity.this.videoView.setVisibility(View.GONE);
            VideoViewActivity.this.imageResult.setVisibility(View.VISIBLE);
            VideoViewActivity.this.imagePlayButton.setImageResource(R.drawable.ic_sb_play_circle);
            VideoViewActivity.this.videoView.seekTo(0);
            VideoViewActivity.this.seekBar.setProgress(0);
            VideoViewActivity.this.startTimeText.setText("00:00");
            VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressRunnable);
            VideoViewActivity.this.playing = false;
        }
    }

    // Shows the ad only when it is loaded and not invalidated. Otherwise it does nothing and
    // starts no new load.
    public final void showLoadedInterstitial() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            if (this.interstitialAd.isAdInvalidated()) {
                return;
            }
            this.interstitialAd.show();
        }
    }

    // Static entry point that calls the instance method, used by the album listener.
    public static void showInterstitialAd(VideoViewActivity videoActivity) {
        videoActivity.showLoadedInterstitial();
    }

    // Returns the tag, the class's simple name, for callers that hold an instance.
    public static String getTag(VideoViewActivity videoActivity) {
        return videoActivity.tag;
    }

    // Static entry point to openEditActivity, matching how the ringtone button starts the editor.
    public static void startEditActivity(VideoViewActivity videoActivity) {
        videoActivity.openEditActivity();
    }
}
