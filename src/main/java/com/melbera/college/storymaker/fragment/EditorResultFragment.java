/*
 * Shows a finished image as a thumbnail button with its path, and lets the user send it to another
 * app or go back. shareUri must be assigned from outside before the view is created, because
 * onCreateView reads it once; when it is null, the thumbnail and path stay unset and tapping the
 * image only shows a not-found toast. Back goes to the editor's share-back handling when
 * StoryEditorActivity.instance is set.
 */
package com.melbera.college.storymaker.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.loader.GalleryHelper;

public class EditorResultFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public so the creator can assign it before the view exists; the same Uri becomes the
     * EXTRA_STREAM of the send intent.
     */
    public Uri shareUri;
    private String sharePath;

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editor_result, container, false);
        ImageButton btnShareImage = v.findViewById(R.id.editor_share_image_button);
        btnShareImage.setOnClickListener(this);

        if (shareUri != null) {
            btnShareImage.setImageBitmap(GalleryHelper.getInstance().loadBitmap(getActivity(), shareUri, 10));

            // The path is resolved only for display in the text view; the share itself always
            // sends the Uri.
            sharePath = GalleryHelper.getInstance().getImagePath(getActivity(), shareUri);
            TextView imagePathTextView = v.findViewById(R.id.editor_share_image_path_text_view);
            imagePathTextView.setText(sharePath);
        }

        v.findViewById(R.id.editor_share_button_back).setOnClickListener(this);
        return v;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.editor_share_button_back:
                // As in the albums, the host is closed when no editor is there.
                if (StoryEditorActivity.instance != null) {
                    StoryEditorActivity.instance.onShareBackPressed();
                } else {
                    activity.finish();
                }
                break;
            case R.id.editor_share_image_button:
                // If no installed app can receive the send, the ActivityNotFoundException is
                // caught and nothing else happens.
                try {
                    if (shareUri != null) {
                        Intent share = new Intent(Intent.ACTION_SEND);

                        // The wildcard image type lets any app that handles image MIME types
                        // receive it.
                        share.setType("image/*");

                        share.putExtra(Intent.EXTRA_STREAM, shareUri);

                        // setFlags replaces any flags rather than adding to them, so NEW_TASK is
                        // the intent's only flag.
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(share);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.share_image_not_found), Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException e) {
                }
                break;
        }
    }
}
