/*
 * Lists saved story files from a folder on external storage, newest first, in a two-column
 * staggered grid. All of this happens in onCreateView, so the folder is read again each time the
 * view is built. Tapping a story goes through InterstitialAdHelper, and only its dismiss callback
 * opens ShareActivity with that story's URI.
 */
package com.melbera.college.storymaker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.ShareActivity;
import com.melbera.college.storymaker.adapter.MyStoriesAdapter;
import com.melbera.college.storymaker.analytics.InterstitialAdHelper;
import com.melbera.college.storymaker.listener.OnProgressChangeListener;
import com.melbera.college.storymaker.loader.GalleryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyStoriesFragment extends BaseFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_stories, container, false);
    // The string resource is appended to the storage root with no separator added between them.
    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_folder_new_pip));
    ArrayList<Uri> stories = new ArrayList<>();
    // listFiles returns null when the path is not a readable directory; then stories stays empty
    // and the grid shows nothing.
    File[] files = file.listFiles();
    if (files != null) {
      // Oldest first, whatever order the file system lists them in, so the reverse below is newest first.
      Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
      for (File storyFile : files) {
        // Skips null entries, subdirectories and any path containing .nomedia.
        if (storyFile != null && !storyFile.isDirectory() && !storyFile.getPath().contains(".nomedia")) {
          stories.add(GalleryHelper.getFileUri(activity,storyFile.getAbsolutePath()));
        }
      }
    }
    // Newest stories first
    Collections.reverse(stories);
    RecyclerView recyclerView = view.findViewById(R.id.recycler);
    StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(new MyStoriesAdapter(getActivity(), stories, new OnProgressChangeListener() {
      @Override
      public void onProgressChanged(int position) {
        // The ShareActivity launch waits in onAdDismissed, so nothing opens unless the helper
        // calls that listener. position picks the entry from the same reversed list the adapter
        // was given.
        InterstitialAdHelper.showInterstitialEvery(activity, InterstitialAdHelper.ClickAttribute.ATTR_MY_STORY_CLICK, new InterstitialAdHelper.AdDismissListener() {
          @Override
          public void onAdDismissed() {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra("uriImage", stories.get(position).toString());
            intent.putExtra("isEdit", false);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
          }
        });
      }
    }));

    return view;
  }
}
