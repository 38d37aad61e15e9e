/*
 * Lists stickers in a grid and shows each one from a local copy on external storage when that
 * exists, otherwise from its remote address. Each row has a button that downloads the image into
 * that local folder. The local path comes from the sticker's image string with a stored prefix
 * removed, which leaves a folder and a file name. onBindViewHolder picks the image source and
 * wires the button. The button calls downloadSticker, which hands off to startDownload, whose
 * callbacks only hide the row's progress bar and button. Taps on the sticker image go to the
 * optional StickerClickListener with the row's position.
 */
package com.melbera.college.storymaker.adapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.analytics.AppPreferences;
import com.melbera.college.storymaker.network.ApiRequests;
import com.melbera.college.storymaker.custom.SquareImageView;
import com.melbera.college.storymaker.model.StickerItem;

import java.io.File;
import java.util.List;

public class StickerAdapter2 extends RecyclerView.Adapter<StickerAdapter2.StickerViewHolder> {
    private StickerClickListener clickListener;
    private LayoutInflater inflater;
    private Context context;
    private List<StickerItem> stickers;
    /**
     * Read once at construction from app preferences under the "Sticker" key, so a later change is
     * not seen by this adapter. It is stripped from each sticker's image string to get its
     * relative "folder/name" path.
     */
    String stickerPrefix;

    public StickerAdapter2(Context context, List<StickerItem> stickers, String font) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stickers = stickers;
        stickerPrefix = AppPreferences.getInstance().getString("Sticker", "");
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Thin wrapper over startDownload with the arguments reordered; imageView is the view hidden
     * when the download ends.
     */
    public void downloadSticker(ProgressBar progressBar, ImageView imageView, String stickerImage, String folderPath, String stickerImageName) {
        startDownload(stickerImage, folderPath, stickerImageName, progressBar, imageView);
    }

    public void setClickListener(StickerClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder stickerViewHolder, int i) {
        String stickerImage = this.stickers.get(i).getStickerImage();
        // Example: an image string equal to the prefix followed by "animals/cat.png" gives
        // folderName "animals" and imgName "cat.png". Everything after the first slash, further
        // slashes included, stays in imgName. The remainder must contain a slash, or substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        String imgFullName = stickers.get(i).getStickerImage().replace(stickerPrefix, "");
        String folderName = imgFullName.substring(0, imgFullName.indexOf("/"));
        String imgName = imgFullName.substring(imgFullName.indexOf("/") + 1, imgFullName.length());
        if (i < this.stickers.size()) {
            com.bumptech.glide.RequestBuilder glideRequest;
            // A local copy is shown whenever it exists; offline without one, the remote path is
            // requested and the download button shows.
            File file = new File(Environment.getExternalStorageDirectory().toString() + context.getString(R.string.app_folder_sticker) + "/" + folderName, imgName);
            if (ApiRequests.isNetworkAvailable(this.context) || file.exists()) {
                boolean isStickerDownloaded = file.exists();
                String path = file.getAbsolutePath();

                if (isStickerDownloaded) {
                    stickerViewHolder.downloadButton.setVisibility(View.GONE);
                    glideRequest = com.bumptech.glide.Glide.with(this.context).load(path);
                } else {
                    // Online with no local copy: the remote image is requested with a thumbnail at
                    // 10% of the target size.
                    stickerViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    glideRequest = com.bumptech.glide.Glide.with(this.context).load(stickerImage);
                    glideRequest.thumbnail(0.10f);
                }
            } else {
                stickerViewHolder.downloadButton.setVisibility(View.VISIBLE);
                glideRequest = com.bumptech.glide.Glide.with(this.context).load(this.stickers.get(i).getStickerImage());
                glideRequest.thumbnail(0.10f);
            }
            // Glide loads into the sticker view asynchronously, and this request takes over that
            // view from any earlier one made for the recycled holder.
            glideRequest.into(stickerViewHolder.stickerImage);

            // A new listener is set on each bind and replaces the one from the holder's previous
            // row; it captures folderName, imgName and i from this bind.
            stickerViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(Environment.getExternalStorageDirectory().toString() + context.getString(R.string.app_folder_sticker) + "/" + folderName + "/");
                    if (!file.exists()) {
                        // Creates the sticker folder and any missing parents before the download
                        // writes into it.
                        file.mkdirs();
                    }
                    // A file that already exists is not fetched again, and the click then does
                    // nothing.
                    if (!new File(file, imgName).exists()) {
                        stickerViewHolder.progressBar.setVisibility(View.VISIBLE);
                        // The download button is passed as the view to hide when the download
                        // ends, and it is also hidden right away, so only the progress bar shows
                        // while the file loads. The row switches to the local file on a later
                        // bind, once file.exists() is true.
                        StickerAdapter2.this.downloadSticker(stickerViewHolder.progressBar, stickerViewHolder.downloadButton, StickerAdapter2.this.stickers.get(i).getStickerImage(), file.getPath(), imgName);
                        stickerViewHolder.downloadButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Downloads url into folder/name with AndroidNetworking. Both callbacks hide the progress bar
     * and the given view, so success and failure look the same on screen and differ only in the
     * log line.
     */
    public void startDownload(String url, String folder, String name, ProgressBar progressBar, ImageView imageView) {
        com.androidnetworking.AndroidNetworking.download(url, folder, name)
                .build()
                .startDownload(new com.androidnetworking.interfaces.DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("Download ", "onDownloadComplete: ");
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        Log.e("Download ", "onError: " + anError.getMessage());
                    }

                });
    }

    /**
     * Empties the list held so far, then keeps a reference to the caller's list, not a copy, and
     * redraws every row.
     */
    public void setStickers(List<StickerItem> stickerItems, String Stype) {
        this.stickers.clear();
        this.stickers = stickerItems;
        notifyDataSetChanged();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        return new StickerViewHolder(inflater.inflate(R.layout.row_sticker_item, viewGroup, false));
    }

    public interface StickerClickListener {
        void onStickerClick(View view, int i);
    }

    /**
     * Holder for one sticker cell. Only the sticker image reports selection taps; the download
     * button gets its listener in onBindViewHolder.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SquareImageView downloadButton;
        ProgressBar progressBar;
        public SquareImageView stickerImage;

        public StickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.ivSticker);
            progressBar = itemView.findViewById(R.id.progressBar);
            downloadButton = itemView.findViewById(R.id.ivDownload);
            stickerImage.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (StickerAdapter2.this.clickListener != null) {
                // Reports getAdapterPosition, which can be RecyclerView.NO_POSITION (-1) during
                // layout changes.
                StickerAdapter2.this.clickListener.onStickerClick(view, getAdapterPosition());
            }
        }
    }
}
