/*
 * Lists every .mp3 in the PathUtils output folder, sorted, as the album. A tap starts
 * VideoViewActivity for a result, passing the path as "videourl" and the list index as "position".
 * When that screen returns RESULT_OK, onActivityResult removes that index from paths and refreshes
 * the adapter. The list and the adapter therefore share one backing list, and an index that goes
 * out is the same index that comes back.
 */
package com.calsaro.audioconverter.videotomp3converter.mediaconverter.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calsaro.audioconverter.videotomp3converter.mediaconverter.R;
import com.calsaro.audioconverter.videotomp3converter.mediaconverter.View.VideoViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PathUtils;

/** The album: the converted MP3s; a tap opens one on the result screen. */
public class MyCreationActivity extends Activity {
    /**
     * Request code for the result screen; onActivityResult acts only on results that carry it.
     */
    public static final int VIEW_MP3 = 1;
    /**
     * Backs the adapter directly, so removing an entry here and notifying the adapter is enough to
     * update the screen.
     */
    public final List<String> paths = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_creation);
        // listFiles returns null when the folder cannot be listed, which the check below allows
        // for.
        File[] files = PathUtils.getOutputDir().listFiles((dir, name) -> name.endsWith(".mp3"));
        if (files != null) {
            // Sorts by path, so a.mp3 comes before b.mp3 and positions follow that order.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths);
        ListView list = findViewById(R.id.lvMyCreation);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.tvEmpty));
        list.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result screen reports a delete with RESULT_OK and the entry's position.
        if (requestCode == VIEW_MP3 && resultCode == RESULT_OK && data != null) {
            // The int overload removes by index, so this relies on the result screen sending back
            // the same "position" that ItemClickListener put in.
            paths.remove(data.getIntExtra("position", -1));
            adapter.notifyDataSetChanged();
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MyCreationActivity.this, VideoViewActivity.class);
            intent.putExtra("videourl", paths.get(position));
            intent.putExtra("position", position);
            startActivityForResult(intent, VIEW_MP3);
        }
    }
}
