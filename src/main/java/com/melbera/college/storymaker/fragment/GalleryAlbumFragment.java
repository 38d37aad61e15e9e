/*
 * Lists the device's image folders and, on a tap, adds a GalleryFragment for that folder on top in
 * the editor's fragment container. The adapter is created empty in onCreate, bound to the list in
 * onCreateView, and filled one second after each onResume while a loading animation shows.
 * hideBottomPlaceholder, fixed by newInstance, hides a bottom placeholder view and is passed on to
 * each folder fragment. Back and OK hand control to StoryEditorActivity.instance when it exists,
 * and finish the host activity otherwise.
 */
package com.melbera.college.storymaker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.adapter.GalleryAlbumAdapter;
import com.melbera.college.storymaker.loader.GalleryHelper;

public class GalleryAlbumFragment extends BaseFragment implements View.OnClickListener {
    LottieAnimationView progressView;
    ListView albumList = null;
    GalleryAlbumAdapter albumAdapter = null;
    /**
     * Set only by newInstance; it is a plain field and is not stored in the arguments Bundle.
     */
    private boolean hideBottomPlaceholder = false;

    public static final GalleryAlbumFragment newInstance(final boolean hideBottomPlaceholder ) {
        GalleryAlbumFragment f = new GalleryAlbumFragment();
        f.hideBottomPlaceholder = hideBottomPlaceholder;
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is shown on every resume, so each return to this screen reloads the folder
        // list.
        progressView.setVisibility(View.VISIBLE);
        // The no-argument Handler binds to the calling thread's looper, the main one in onResume,
        // so run executes on the UI thread after 1000 ms; the null checks skip the update if the
        // adapter or view is not set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (albumAdapter != null && progressView!=null) {
                    // The folder scan runs on the UI thread inside the delayed run, and its result
                    // goes to setItems before the list is told to redraw.
                    albumAdapter.setItems(GalleryHelper.getInstance().getImageFolders(activity));
                    progressView.setVisibility(View.GONE);
                    albumAdapter.notifyDataSetChanged();
                }
            }
        }, 1000);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_album, container, false);
        progressView=view.findViewById(R.id.progressBar);
        albumList = view.findViewById(R.id.gallery_album_list_view);
        // The adapter was created in onCreate() with no items; items arrive in the delayed load in onResume().
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
                // Album and title are both read from the adapter by the tapped position.
                GalleryFragment fragment = GalleryFragment.newInstance(hideBottomPlaceholder , albumAdapter.getAlbum(pos), albumAdapter.getAlbum(pos).title);
                if (StoryEditorActivity.instance != null) {
                    FragmentTransaction transaction = StoryEditorActivity.instance.getSupportFragmentManager().beginTransaction();
                    // add, not replace, stacks the folder fragment over this one, and no back
                    // stack entry is made here; without an editor the tap builds the fragment but
                    // shows nothing.
                    transaction.add(R.id.main_fragment_container, fragment);
                    transaction.commit();
                    StoryEditorActivity.instance.currentFragment = fragment;
                }
            }
        });

        int visibility = View.VISIBLE ;

        // Both branches set the same view; it ends GONE when hideBottomPlaceholder is true and
        // VISIBLE otherwise.
        if ( hideBottomPlaceholder ) {
            visibility = View.GONE ;
            view.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(visibility);
        } else {
            view.findViewById(R.id.gallery_album_bottom_placeholder).setVisibility(visibility);
        }
        // This fragment listens for both buttons, and onClick tells them apart by view id.
        view.findViewById(R.id.gallery_album_button_back).setOnClickListener(this);
        view.findViewById(R.id.gallery_album_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so onCreateView relies on onCreate() having already
        // run.
        albumAdapter = new GalleryAlbumAdapter(getActivity(), null);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.gallery_album_button_back:
                if (StoryEditorActivity.instance != null) {
                    // Back uses the editor's normal back handling, while OK below calls its
                    // separate gallery-confirm method.
                    StoryEditorActivity.instance.onBackPressed();
                } else {
                    activity.finish();
                }
                break;
            case R.id.gallery_album_button_ok:
                // As with the back button, the host is closed when no editor is there.
                if (StoryEditorActivity.instance != null) {
                    StoryEditorActivity.instance.onGalleryOkPressed();
                } else {
                    activity.finish();
                }
                break;
        }
    }
}
