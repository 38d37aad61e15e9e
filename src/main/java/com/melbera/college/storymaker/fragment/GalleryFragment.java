/*
 * Shows a grid of an album's images and passes a tapped image to the story editor. onCreate loads
 * the URI list through GalleryHelper, and onCreateView runs after it and builds the grid over that
 * list. The showOkButton flag set in newInstance picks the tap behaviour. Either addImage gets the
 * URI alone, or addImageWithBounds gets the URI plus the thumbnail's size and screen position.
 * Both tap paths and the back and OK buttons call the static StoryEditorActivity.instance.
 */
package com.melbera.college.storymaker.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.adapter.GalleryAdapter;
import com.melbera.college.storymaker.loader.GalleryHelper;
import com.melbera.college.storymaker.model.Album;

import java.util.List;

public class GalleryFragment extends BaseFragment implements View.OnClickListener {

  GridView gridView;
  private boolean showOkButton = false;
  public List<Uri> imageUris;
  Album album;

  private String topText;

  /**
   * Sets the three fields directly on the new object rather than through an arguments Bundle.
   */
  public static final GalleryFragment newInstance(boolean showOkButton, Album album, String topText) {
    GalleryFragment galleryFragment = new GalleryFragment();
    galleryFragment.showOkButton = showOkButton;
    galleryFragment.album = album;
    galleryFragment.topText = topText;
    return galleryFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_gallery, container, false);
    gridView = view.findViewById(R.id.gallery_grid);
    gridView.setAdapter(new GalleryAdapter(this));

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is used directly as an index into imageUris; the null and size checks
        // only guard against a missing or empty list.
        if (isShowOkButton()) {
          if (imageUris != null && imageUris.size() > 0) {
            StoryEditorActivity.instance.addImage(imageUris.get(position), null);
          }

        } else {
          // getLocationOnScreen fills this with the thumbnail's x at index 0 and y at index 1.
          int[] location = new int[2];
          view.findViewById(R.id.item_image_view).getLocationOnScreen(location);
          if (imageUris != null && imageUris.size() > 0) {
            // Width, height and screen position of the tapped thumbnail
            StoryEditorActivity.instance.addImageWithBounds(imageUris.get(position), new int[]{
                    view.findViewById(R.id.item_image_view).getWidth(),
                    view.findViewById(R.id.item_image_view).getHeight() - 30,
                    location[0],
                    location[1]
            });
          }

        }
      }
    });
    ((TextView) view.findViewById(R.id.gallery_top_text_view)).
            setText(topText);
    view.findViewById(R.id.gallery_button_back).setOnClickListener(this);
    view.findViewById(R.id.gallery_button_ok).setOnClickListener(this);
    // Both branches hide the placeholder; only when showOkButton is true is the OK button hidden
    // as well.
    if (showOkButton) {
      view.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
      view.findViewById(R.id.gallery_button_ok).setVisibility(View.GONE);
    } else {
      view.findViewById(R.id.gallery_bottom_placeholder).setVisibility(View.GONE);
    }
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded here rather than in onCreateView; onCreate runs first, so the list exists by the time
    // the grid and its click handler are set up.
    imageUris = GalleryHelper.getInstance().getImageUris(getActivity(), album);
  }

  public boolean isShowOkButton() {
    return showOkButton;
  }

  @Override
  public void onClick(View view) {
    // Clicks from any other view id fall through and do nothing.
    switch (view.getId()){
      case R.id.gallery_button_back:
        StoryEditorActivity.instance.onBackPressed();
        break;
      case R.id.gallery_button_ok:
        StoryEditorActivity.instance.onGalleryDone();
        break;
    }
  }
}
