/*
 * Shows a chosen video in a VideoView with a range seek bar, lets the user play the selected
 * slice, and runs ffmpeg in a background task to write that range with its video streams dropped
 * (-vn). onCreate takes the video path either from the TrimState kept across a configuration
 * change or from the intent extra "videofilename", shows a MediaStore thumbnail, and wires the
 * listeners. Once the player is prepared, PreparedListener sizes the seek bar to the clip, and its
 * range callback writes start and end milliseconds into trimData. ProgressHandler polls playback
 * so play stops at the right thumb. ProcessVideoTask turns ffmpeg's time= stamps into a percent
 * for the loading view, and on success requests media scans and opens the result screen.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.R;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.View.VideoSliceSeekBar;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FfmpegLoadCallback;
import unnamed.FfmpegLoader;
import unnamed.FfmpegPaths;
import unnamed.PathUtils;
import unnamed.ProcessUtils;
import unnamed.TrimState;

public class ViewVideo extends Activity {
    /**
     * Written only by updateProgress on the main thread, as a percentage of videoDurationSeconds
     * plus 15, capped at 100.
     */
    public double progressPercent = 0;
    public final String TAG;
    public TextView leftPointer, rightPointer;
    /**
     * Last percent returned by parseProgress for a line containing time=; it is returned again for
     * other lines so the loading view does not fall back.
     */
    public int lastPercent;
    /**
     * Whole seconds of the clip, refreshed by parseProgress from videoView.getDuration() before
     * updateProgress divides by it.
     */
    public double videoDurationSeconds;
    /**
     * Starts as the input video path, which setupVideoView plays; ProcessVideoTask replaces it
     * with the PathUtils.getRealPath result, which becomes ffmpeg's output file, the scanned path
     * and the "videourl" extra.
     */
    public String outputPath;
    public boolean playing;
    public ImageView playButton;
    public ProgressHandler progressHandler;
    public PowerManager.WakeLock wl;
    public ImageView screenshotView;
    public PowerManager pm;
    public VideoSliceSeekBar seekBar;
    public String startTimeText, endTimeText;
    public String timePattern;
    public InterstitialAd interstitialAd;
    public String videoName;
    /**
     * Holds the video path and the start and end milliseconds; returned from
     * onRetainNonConfigurationInstance so a recreated activity keeps the selected range.
     */
    public TrimState trimData;
    public VideoView videoView;
    public ImageView backButton;
    {
        lastPercent = 0;
        outputPath = null;
        playing = false;
        // Matches ffmpeg progress tokens such as time=00:01:23.45, two digits for each field.
        timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        trimData = new TrimState();
        progressHandler = new ProgressHandler();
        TAG = VideoView.class.getSimpleName();
    }

    /**
     * Creates the interstitial with the placement id from resources and starts an asynchronous
     * load. Every listener callback is empty, so showInterstitialAd decides on its own, through
     * isAdLoaded, whether anything is shown.
     */
    public void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital1));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Splits milliseconds into hours, total minutes and leftover seconds. For example, 125,000 ms
     * with isCeil gives hours 0 giving "00:", minutes 2 padded to "02:", and seconds (125,000 -
     * 120,000) / 1000 = 5 padded to "05", so "00:02:05". Seconds are padded to two digits even
     * without isCeil.
     */
    public static String formatTimeWithHours(int duration, boolean isCeil) {


        int hours = duration / (1000 * 60 * 60);
        int minutes = (duration / (1000 * 60));
        int seconds = (duration - minutes * 60 * 1000) / 1000;

        String secondsString = "";
        String hoursString = "";
        String minutesString = "";

        if (isCeil && hours < 10) {
            hoursString = "0";
        }
        hoursString += hours + ":";

        if (isCeil && minutes < 10) {
            minutesString = "0";
        }
        minutesString += (minutes % 60) + ":";


        if (seconds < 10) {
            secondsString = "0";
        }
        secondsString += seconds;


        return hoursString + minutesString + secondsString;
    }

    public File thumbnailFile;

    /**
     * Writes the bitmap as a JPEG at quality 90 to name.jpg. The file goes under
     * Android/data/<package> on external storage when that is mounted, and in the app's internal
     * files directory otherwise. An existing file of that name is deleted first. Any exception is
     * printed and swallowed, so the caller cannot tell whether the write succeeded.
     */
    public final void saveThumbnail(Bitmap bitmap,String name) {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {



            thumbnailFile = new File(
                    Environment.getExternalStorageDirectory()+
                            "/Android/data/" +
                            this.getPackageName(),
                    name+".jpg");

        } else {
            thumbnailFile = new File(this.getFilesDir(), name+".jpg");
        }
        // FileOutputStream does not create folders, so the parent directory is made here first.
        thumbnailFile.getParentFile().mkdirs();

        if (thumbnailFile.exists()) {
            thumbnailFile.delete();
        }
        try {

            FileOutputStream out = new FileOutputStream(thumbnailFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Queries MediaStore videos whose DATA path contains y, ordered newest id first, and saves
     * each match's MINI_KIND thumbnail under the same name. Because saveThumbnail deletes and
     * rewrites that file for every row, after several matches the file holds the last row's
     * thumbnail, which is the one with the lowest id. When no row matches, nothing is written.
     */
    public  void saveThumbnails(Context ctx , String y, String name) {
        Uri crudProvider = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        String selection = MediaStore.Video.Media.DATA + "  like ?";

        // y is wrapped in % so it matches as a substring anywhere in the path; any % or _ inside y
        // also act as LIKE wildcards.
        String[] selectionArgs = new String[]{"%" + y + "%"};

        // managedQuery hands the cursor's lifecycle to the activity, so the cursor is not closed
        // here.
        Cursor cursor = managedQuery(crudProvider, projection, selection, selectionArgs, MediaStore.Video.Media._ID + " DESC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int lastImageIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int totalImages = cursor.getCount();

            for (int i = 0; i < totalImages; i++) {




                long id = cursor.getLong(lastImageIndex);


                Bitmap imgcontain = MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);


                saveThumbnail(imgcontain,name);


                cursor.moveToNext();
            }
        }
    }
    /**
     * Runs the same MediaStore query as saveThumbnails, but puts each matching thumbnail into
     * screenshotView. The image left showing comes from the last row, which is the match with the
     * lowest id. onCreate calls this inside a try that ignores exceptions, so a failed lookup does
     * not stop setup.
     */
    public void loadThumbnail(Context ctx , String y) {
        Uri crudProvider = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        String selection = MediaStore.Video.Media.DATA + "  like ?";

        String[] selectionArgs = new String[]{"%" + y + "%"};

        Cursor cursor = managedQuery(crudProvider, projection, selection, selectionArgs, MediaStore.Video.Media._ID + " DESC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            int lastImageIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int totalImages = cursor.getCount();

            for (int i = 0; i < totalImages; i++) {




                long id = cursor.getLong(lastImageIndex);



                Bitmap imgvideo= MediaStore.Video.Thumbnails.getThumbnail(this.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);



                screenshotView.setImageBitmap(imgvideo);


                cursor.moveToNext();
            }
        }
    }
    /**
     * Turns one ffmpeg stderr line into a percent of the clip. For example, time=00:00:30.00 on a
     * 120,000 ms video gives totalSecond 30 and a duration of 120 s, so progress = 3000 / 120 =
     * 25. If a line holds several matches, each one overwrites progress and calls updateProgress,
     * and the last match wins.
     */
    public final int parseProgress(String line) {
        String time = "";
        int progress = 0;

        Pattern progressPtrn = Pattern.compile(timePattern);
        Matcher mtch = progressPtrn.matcher(line);
        float totalSecond = 0;
        // Empty lines and lines without time= return lastPercent unchanged, so the determinate
        // view does not reset between progress lines.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (mtch.find()) {
                time = mtch.group();
                time = time.substring(time.lastIndexOf('=') + 1);

                String temp[] = time.split(":");
                totalSecond = Float.valueOf(temp[0]) * 3600 + Float.valueOf(temp[1]) * 60 + Float.valueOf(temp[2]);
                progress = (int) ((totalSecond * 100) / Integer.parseInt(String.valueOf(videoView.getDuration() / 1000)));
                videoDurationSeconds = Integer.parseInt(String.valueOf(videoView.getDuration() / 1000));

                updateProgress(totalSecond);
            }

            // If the line contains time= but no full timestamp matches, progress stays 0, and that
            // 0 is stored and returned.
            lastPercent = progress;
            return progress;
        } else {
            return lastPercent;
        }

    }

    /**
     * Order matters here: the content view must be set before any findViewById call. The wake lock
     * must also be created before onResume acquires it. A FFmpegNotSupportedException from
     * initFfmpeg is only printed, and setup continues.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cut_view);
        loadInterstitialAd();
        LinearLayout lay_container = (LinearLayout) findViewById(R.id.banner_container);
        loadBannerAd(ViewVideo.this, lay_container);
        /* Check for FFMPEG support */
        try {

            initFfmpeg();
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

        leftPointer = findViewById(R.id.left_pointer);
        rightPointer = findViewById(R.id.right_pointer);

        backButton = findViewById(R.id.btnBack);


        backButton.setOnClickListener(new BackClickListener());

        playButton = findViewById(R.id.buttonply);
        screenshotView = findViewById(R.id.ivScreen);

        seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired in onResume and released in onPause, so the screen is kept on, dimmed, while
        // the activity is in the foreground.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        // restore old state data
        Object savedState;
        // Returns whatever onRetainNonConfigurationInstance handed over, which is trimData, when
        // the activity is recreated after a configuration change; otherwise it is null.
        savedState = getLastNonConfigurationInstance();
        //get the VideoView
        videoView = (VideoView) findViewById(R.id.videoView);

        if (savedState != null) {
            trimData = (TrimState) savedState;
            outputPath = videoName = trimData.getVideoPath();

        } else {
            // On a fresh start, the launching intent must carry an extras bundle with
            // "videofilename"; that path seeds trimData, outputPath and videoName alike.
            Bundle extras = getIntent().getExtras();
            trimData.setVideoPath(extras.getString("videofilename"));
            outputPath = extras.getString("videofilename");
videoName=extras.getString("videofilename");



        }
        try {
            loadThumbnail(getApplicationContext(),
                    videoName);
        }
        catch (Exception c)
        {

        }
        // Must run after outputPath is set, because it plays that path.
        setupVideoView();

        //cut video button

        TextView cutVideoTextView = (TextView) findViewById(R.id.trimbut);
        cutVideoTextView.setOnClickListener(createTrimClickListener());

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    public Dialog onCreateDialog(int id) {
        final ProgressDialog progressDialog;
        Log.i(TAG, "In on create dialog");
        switch (id) {
            case 1:
                progressDialog = ProgressDialog.show(this, "", "Video To MP3 Converting...", true, true);
                progressDialog.setCancelable(false);
                return progressDialog;

            default:
                return null;
        }
    }

    @Override
    public void onPause() {
        // Each release here pairs with the acquire in onResume; a wake lock is reference-counted
        // by default, so the two calls must stay balanced.
        wl.release();
        super.onPause();
        Log.i(TAG, "In on pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        wl.acquire();
        Log.i(TAG, "In on resume");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.i(TAG, "In on retain");
        return trimData;
    }

    /**
     * Loads outputPath into the VideoView and attaches the error, completion, touch and prepared
     * listeners. Seek bar setup waits for PreparedListener, because the duration is known only
     * after preparation.
     */
    public final void setupVideoView() {

        videoView.setVideoPath(outputPath);

        // Any exception from this early seek is ignored, so the listener setup below still runs.
        try {
            videoView.seekTo(200);

        } catch (Exception ignore) {
        }

        videoView.setOnErrorListener(new ErrorListener());

        videoView.setOnCompletionListener(new CompletionListener());

        videoView.setOnTouchListener(new VideoTouchListener());

        // listener for displaying video view
        videoView.setOnPreparedListener(new PreparedListener());

        formatTimeWithHours(videoView.getDuration(), true);


    }
/**
 * Returning true marks the error as handled, so VideoView neither shows its own error dialog nor
 * calls the completion listener.
 */
public class ErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public boolean onError(MediaPlayer mp, int wht, int extra) {
        Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
        return true;
    }
}

    /**
     * Pauses any running playback and resets the play icon before converting. A conversion starts
     * only when trimData.isReady() is true; otherwise the tap does nothing.
     */
    public class TrimClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.ic_sb_play_circle);
                playing = false;
            }
            if (trimData.isReady()) {
                new ProcessVideoTask().execute();
            }

        }
    }


    /**
     * Creates a 50 dp high banner with the placement id from resources, starts loading it, and
     * adds the view to the given layout.
     */
    public void loadBannerAd(final Activity mInterfaceActivity, LinearLayout lay_adview) {
        com.facebook.ads.AdView adView;
        adView = new com.facebook.ads.AdView(mInterfaceActivity, mInterfaceActivity.getString(R.string.fb_banner2), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        com.facebook.ads.AdListener adListener;
        adListener =
                new com.facebook.ads.AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
        adView.buildLoadAdConfig().withAdListener(adListener);
        lay_adview.addView(adView);
    }




    /**
     * method to setup listener for loading ffmpeg library
     *
     * @return void
     */
    public final void initFfmpeg() throws FFmpegNotSupportedException {


        // Every callback of FfmpegLoadListener is empty, so the loader's outcome is not observed
        // here.
        FfmpegLoader.getInstance(this).load(new FfmpegLoadListener());
    }


    /**
     * When playing, this pauses, unblocks slicing and clears the play marker; callers set playing
     * to false themselves on that path. Otherwise it seeks to the left thumb, starts playback,
     * places the marker there and starts the ProgressHandler polling loop.
     */
    public final void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            seekBar.setSliceBlocked(false);
            seekBar.clearPlayProgress();
        } else {
            videoView.seekTo(seekBar.getLeftProgress());
            videoView.start();
            playing = true;
            playButton.setImageResource(R.drawable.pause);
            seekBar.setPlayProgress(seekBar.getLeftProgress());

            progressHandler.scheduleUpdate();
        }


    }

    /**
     * Shows the interstitial only when it is loaded and not invalidated; in any other state it
     * silently does nothing.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            // Show the ad
            interstitialAd.show();
        }
    }


    public final View.OnClickListener createTrimClickListener() {
        return new TrimClickListener();
    }


    /**
     * Created in the instance initializer, so it is bound to the looper of the thread that builds
     * the activity. It drives a polling loop: handleMessage posts updateRunnable after 50 ms, run
     * calls scheduleUpdate, and scheduleUpdate sends the next message. The loop ends once playback
     * stops or reaches the right thumb.
     */
    public class ProgressHandler extends Handler {
        public boolean scheduled = false;
        public Runnable updateRunnable = new UpdateRunnable();

        /**
         * The scheduled flag keeps this from sending a new message while one it already sent is
         * still pending.
         */
        public final void scheduleUpdate() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so the delayed runnable's scheduleUpdate can send the next message.
            scheduled = false;

            seekBar.setPlayProgress(videoView.getCurrentPosition());

            // For example, with the right thumb at 30,000 ms, a position of 30,020 ms fails this
            // test, so playback is paused and the marker is cleared.
            if (videoView.isPlaying()
                    && videoView.getCurrentPosition()
                    < seekBar.getRightProgress()) {

                postDelayed(updateRunnable, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playing = false;
                    playButton.setImageResource(R.drawable.ic_sb_play_circle);
                }
                seekBar.setSliceBlocked(false);
                seekBar.clearPlayProgress();

            }
        }

        /**
         * Re-enters through scheduleUpdate rather than calling handleMessage directly, so the
         * scheduled flag still applies.
         */
        public class UpdateRunnable implements Runnable {
            @Override
            public void run() {
                scheduleUpdate();
            }
        }
    }

    public class FfmpegLoadListener implements FfmpegLoadCallback {

        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onOutput(String outputString) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Any touch while playing pauses playback and resets the icon. Returning true consumes the
     * event; the next ProgressHandler tick then sees playback stopped and clears the marker.
     */
    public class VideoTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (playing) {
                videoView.pause();
                playing = false;
                playButton.setImageResource(R.drawable.ic_sb_play_circle);
            }
            return true;
        }
    }

    /**
     * When the clip ends, this pauses and restores the play icon.
     */
    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_sb_play_circle);
        }
    }

    /**
     * onPreExecute shows a non-cancelable dialog with a determinate loading view on the UI thread.
     * doInBackground then runs ffmpeg and reports whether it exited with 0. onPostExecute
     * dismisses the dialog and either shows a failure toast or publishes the result.
     */
    public class ProcessVideoTask extends AsyncTask<Void, Void, Boolean> {
        public Dialog progressDialog;
        public AnimatedCircleLoadingView progressView;
        @Override
        public Boolean doInBackground(Void... params) {

            // Start and length (end - start) are sent as whole seconds taken from the millisecond
            // values in trimData, since -t after -i is a length.
            String start = "" + Math.round((trimData.getStartMs() / 1000));
            String duration = "" + Math.round(((trimData.getEndMs() - trimData.getStartMs()) / 1000));

            String videoFile = trimData.getVideoPath();
            try {
                Context context = getApplicationContext();

                // A failed path lookup or thumbnail save is swallowed, so the conversion still
                // runs. If getRealPath throws, outputPath keeps its earlier value. For the name,
                // "/x/clip.mp4" becomes "clip.mp4" and then "clip"; a name without a dot throws at
                // that point, which is caught, and no thumbnail is saved.
                outputPath = PathUtils.getRealPath(videoFile);
                String outputFilename =outputPath.substring(outputPath.lastIndexOf("/")+1,outputPath.length() );
                String outputFilename1 = outputFilename.substring(0, outputFilename.lastIndexOf(".") );


                saveThumbnails(context,videoName,outputFilename1);
            } catch (Exception e) {
            }
            String ffmpegPath = FfmpegPaths.getFfmpegPath(ViewVideo.this);
            // -y overwrites the output without asking. -ss placed before -i seeks in the input, -t
            // sets the length, and -vn drops the video streams.
            String[] cmd = {ffmpegPath, "-y", "-ss", start, "-i", videoFile, "-t", duration, "-vn", "-vcodec", "copy", "-preset","ultrafast", outputPath};

            System.gc();
            Process process = null;

            try {
                // exec with an array passes each element as one argument, so paths containing
                // spaces are not split.
                process = Runtime.getRuntime().exec(cmd);
                // ffmpeg writes its progress to stderr, which is read line by line until the
                // process has finished; draining the stream also keeps a full pipe from blocking
                // the process.
                while (!ProcessUtils.isFinished(process)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String finalLine = line;

                        if (finalLine != null) {
                            // Views may only be touched on the UI thread. parseProgress also calls
                            // videoView.getDuration, so each line is handed over to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressView.setPercent(parseProgress(finalLine));
                                }
                            });
                        }
                    }
                }
                return process.exitValue() == 0;
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // Runs on both the success path and the IOException path, so the process is always
                // handed to destroyProcess.
                ProcessUtils.destroyProcess(process);
            }

            // Reached only when ffmpeg could not be started or read; otherwise the result is
            // whether it exited with 0, so a failed conversion opens no result screen.
            return false;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(ViewVideo.this);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressView = (AnimatedCircleLoadingView) progressDialog.findViewById(R.id.aclv_progress_bar);

            progressView.startDeterminate();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (!result) {
                Toast.makeText(getApplicationContext(), "Conversion failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // The output is announced to the media scanner up to three times: this broadcast, the
            // version-dependent one below and MediaScannerConnection. This makes the new file show
            // up in media lists.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(outputPath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            ViewVideo.this.sendBroadcast(mediaScanIntent);


            // From KitKat on, the scan broadcast is sent again; on older versions, a MEDIA_MOUNTED
            // broadcast carrying the file URI is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(outputPath)));
                sendBroadcast(intent);
            }
            else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(outputPath))));
            }
            MediaScannerConnection.scanFile(ViewVideo.this,
                    new String[]{outputPath}, null,
                    new MediaScanListener());

            // CLEAR_TOP together with NEW_TASK opens the result screen with outputPath as
            // "videourl" and "isfrommain" set to true; the interstitial is offered right after.
            Intent intent = new Intent(ViewVideo.this, com.calsaro.audioconverter.videotomp3converter.mediaconverter.View.VideoViewActivity.class);
            intent.putExtra("videourl", outputPath);

            intent.putExtra("isfrommain", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            showInterstitialAd();
        }
        /**
         * Logs the scanned path and its content URI; the URI is null when the scan could not add
         * the file.
         */
        public class MediaScanListener implements
                MediaScannerConnection.OnScanCompletedListener {
            @Override
            public void onScanCompleted(String path, Uri uri) {

                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);

            }
        }
    }

    /**
     * Runs once the player is prepared, so getDuration is valid. The seek bar spans 0 to the
     * duration with both thumbs at the ends, and the play button is wired only here, so taps
     * before preparation do nothing.
     */
    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {


            // initialize seekbar
            seekBar.setSeekBarChangeListener(new SeekBarChangeListener());

            endTimeText = formatTimeWithHours(mp.getDuration(), true);

            seekBar.setMaxValue(mp.getDuration());
            seekBar.setLeftProgress(0);
            seekBar.setRightProgress(mp.getDuration());
            seekBar.setProgressMinDiff(0);

            playButton.setOnClickListener(new PlayClickListener());


        }

        /**
         * When already playing, this shows the screenshot, resets the icon and clears playing, and
         * togglePlayback then pauses. Otherwise togglePlayback starts the slice. Each tap also
         * offers the interstitial.
         */
        public class PlayClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                if (playing) {
                    screenshotView.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_sb_play_circle);
                    playing = false;
                }
                togglePlayback();
                showInterstitialAd();

            }
        }

        /**
         * Mirrors thumb moves into the labels and trimData. For example, a range of 65,000 to
         * 190,000 ms shows "01:05" and "03:10" and stores start 65000 and end 190000. The video
         * seeks to the left thumb only when getSelectedThumb() returns 1.
         */
        public class SeekBarChangeListener implements VideoSliceSeekBar.OnRangeChangeListener {

            @Override
            public void onRangeChanged(int minVal, int maxVal) {
                if (seekBar.getSelectedThumb() == 1) {
                    videoView.seekTo(seekBar.getLeftProgress());
                }
                leftPointer.setText(formatTime(minVal, true));
                rightPointer.setText(formatTime(maxVal, true));
                startTimeText = formatTimeWithHours(minVal, true);
                trimData.setStartMs(minVal);
                endTimeText = formatTimeWithHours(maxVal, true);
                trimData.setEndMs(maxVal);

            }


        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Behaves exactly like the system back key.
            onBackPressed();
        }
    }

    /**
     * Posted to the main looper. For a 120 s clip, 30 s gives 25 + 15 = 40 and 90 s gives 75 + 15
     * = 90, while 100 s gives 83.3 + 15, which is over 100, so the value is capped at 100.
     */
    public final void updateProgress(final float v1) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressPercent = (v1 * 100.0) / videoDurationSeconds;

                if (progressPercent + 15 > 100) {
                    progressPercent = 100;

                } else {
                    progressPercent = progressPercent + 15;

                }
            }

        });
    }


    /**
     * Minutes are not wrapped at 60. For example, 65,000 ms gives "01:05" with isCeil, and
     * 3,725,000 ms gives 62 minutes and 5 seconds, so "62:05". Seconds are always padded to two
     * digits.
     */
    public static String formatTime(int duration, boolean isCeil) {

        int minutes = (duration / (1000 * 60));
        int seconds = (duration - minutes * 60 * 1000) / 1000;

        String secondsString = "";
        String minutesString = "";

        if (isCeil && minutes < 10) {
            minutesString = "0";
        }
        minutesString += minutes + ":";

        if (seconds < 10) {
            secondsString = "0";
        }
        secondsString += seconds;


        return minutesString + secondsString;


    }


}
