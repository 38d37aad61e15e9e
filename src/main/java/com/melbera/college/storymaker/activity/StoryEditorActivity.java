/*
 * Builds the editor from the MaskItem passed as "selectedMaskModel". Once the holder is laid out,
 * buildCanvas fits the template ratio, adds one ZoomImageView per slot in mask_param, then the
 * template stickers and TextStickerViews into textLayer. Slot views and gallery fragments can
 * reach the public methods through the static instance to fill slots, drag photos between slots
 * and close fragments. The bottom bar switches the panel area between a list of colours,
 * gradients, fonts or server stickers and a grid of asset stickers. save renders the canvas to a
 * PNG and shows the result fragment. imageBitmaps mirrors the slot views by index, and texts
 * mirrors the last children of textLayer.
 */
package com.melbera.college.storymaker.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.adapter.ColorAdapter;
import com.melbera.college.storymaker.adapter.ColorMenuAdapter;
import com.melbera.college.storymaker.adapter.FontAdapter;
import com.melbera.college.storymaker.adapter.GradientAdapter;
import com.melbera.college.storymaker.adapter.StickerAdapter;
import com.melbera.college.storymaker.adapter.StickerAdapter2;
import com.melbera.college.storymaker.adapter.StickerCategoryAdapter;
import com.melbera.college.storymaker.analytics.AppPreferences;
import com.melbera.college.storymaker.custom.EditorMainView;
import com.melbera.college.storymaker.custom.TextStickerView;
import com.melbera.college.storymaker.custom.ZoomImageView;
import com.melbera.college.storymaker.filter.utils.BitmapLoader;
import com.melbera.college.storymaker.filter.utils.SpacingItemDecoration;
import com.melbera.college.storymaker.fragment.EditorResultFragment;
import com.melbera.college.storymaker.fragment.GalleryAlbumFragment;
import com.melbera.college.storymaker.fragment.GalleryFragment;
import com.melbera.college.storymaker.image.HueFilter;
import com.melbera.college.storymaker.loader.FontLoader;
import com.melbera.college.storymaker.loader.GalleryHelper;
import com.melbera.college.storymaker.loader.PreferenceUtils;
import com.melbera.college.storymaker.loader.ViewUtils;
import com.melbera.college.storymaker.model.FontStyle;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.model.StickerCategory2;
import com.melbera.college.storymaker.model.StickerItem;
import com.melbera.college.storymaker.network.ApiRequests;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The story editor: a template's photo slots, texts and stickers on a canvas of the template's
 * ratio, the panels that restyle them, and saving the canvas as an image.
 */
public class StoryEditorActivity extends AppCompatActivity implements TextStickerView.OperationListener, View.OnClickListener {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so an
     * older editor being destroyed does not clear a newer one.
     */
    public static StoryEditorActivity instance;
    /** Shown by a photo slot that has no image yet. */
    public static Bitmap defaultBitmap;
    public static DisplayImageOptions displayOptions;
    /** Stickers per asset set: assets/images/sticker/s<set>/s<set>_<n>.png, n from 1. */
    public static int[] stickerCounts = {4, 4};
    /** The opened template's folder, where template fonts are looked up first. */
    public static String fontSource;

    private static final String[] COLORS = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0",
            "#3F51B5", "#03A9F4", "#4CAF50", "#FFEB3B", "#FF9800"};
    private static final String[] GRADIENTS = {"#ff0000 #0000ff", "#ff9800 #e91e63", "#00c6ff #0072ff",
            "#f7971e #ffd200", "#11998e #38ef7d", "#8e2de2 #4a00e0"};
    private static final String[][] COLOR_SETS = {{"#FFFFFF", "#FFEB3B", "#F44336"},
            {"#000000", "#3F51B5", "#E91E63"}, {"#212121", "#4CAF50", "#FF9800"},
            {"#FFFFFF", "#03A9F4", "#9C27B0"}};

    /** One ZoomImageView per photo slot, tag = slot index. */
    public ViewGroup imageContainer;
    /** The image under the finger while a photo is dragged to another slot. */
    public ImageView overlayView;
    /** The image of each slot, null while the slot is empty. */
    public Bitmap[] imageBitmaps;
    /** The fragment on top of main_fragment_container, null when none shows. */
    public Fragment currentFragment;

    private MaskItem mask;
    private File folder;
    private FontLoader fontLoader;
    private EditorMainView canvas;
    private FrameLayout textLayer;
    private View fragmentContainer;
    private RecyclerView panelList;
    private GridView stickerGrid;
    private View stickerSets;
    private int canvasW, canvasH;
    private final List<TextStickerView> texts = new ArrayList<>();
    private final ArrayList<String[]> colorSets = new ArrayList<>(Arrays.asList(COLOR_SETS));
    private TextStickerView selectedText;
    /** The slot a picked image goes to, -1 for the next empty one. */
    private int pickSlot = -1;
    /** The slot last touched, and the slot a drag started from (-1 when no drag goes on). */
    private int touchedSlot = -1, dragSource = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_story_editor);
        // Decoded on each onCreate, replacing the shared static bitmap.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_place_holder);
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();

        mask = (MaskItem) getIntent().getSerializableExtra("selectedMaskModel");
        // Template files come from a folder named after the zip without ".zip". For example,
        // "t1.zip" gives <external storage>/.StoryMask/t1.
        folder = new File(Environment.getExternalStorageDirectory() + "/.StoryMask", mask.getZip().replace(".zip", ""));
        fontSource = folder.getAbsolutePath();
        fontLoader = new FontLoader(this);
        // One entry per ";"-separated slot, all null until filled. buildCanvas splits the same
        // string, so array index and slot view index match.
        imageBitmaps = new Bitmap[mask.mask_param.split(";").length];

        canvas = findViewById(R.id.canvas);
        imageContainer = findViewById(R.id.image_container);
        textLayer = findViewById(R.id.text_layer);
        overlayView = findViewById(R.id.overlay_view);
        fragmentContainer = findViewById(R.id.main_fragment_container);
        panelList = findViewById(R.id.editor_panel_list);
        stickerGrid = findViewById(R.id.editor_sticker_grid);
        stickerSets = findViewById(R.id.editor_sticker_sets);
        panelList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        panelList.addItemDecoration(new SpacingItemDecoration(dp(8)));
        ViewGroup bar = findViewById(R.id.editor_button_bar);
        // Every child of the button bar routes to onClick, so a new button needs its own case
        // there or its taps do nothing.
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.editor_sticker_set_0).setOnClickListener(this);
        findViewById(R.id.editor_sticker_set_1).setOnClickListener(this);

        // The canvas takes the template's shape once the space for it is measured.
        final View holder = findViewById(R.id.canvas_holder);
        // post runs after the holder has been measured; read directly in onCreate, its width and
        // height would still be 0.
        holder.post(new Runnable() {
            @Override
            public void run() {
                buildCanvas(holder.getWidth(), holder.getHeight());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with truncation: 8 dp at density 2.75 gives 22.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Layout params for a box given as fractions of the canvas. */
    private FrameLayout.LayoutParams box(float left, float top, float width, float height) {
        // Fractions times canvas size, rounded. On a 1000x1500 canvas, box(0.1, 0.2, 0.5, 0.25) is
        // 500x375 at margins 100, 300. Valid only after buildCanvas has set canvasW and canvasH.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(width * canvasW), Math.round(height * canvasH));
        lp.leftMargin = Math.round(left * canvasW);
        lp.topMargin = Math.round(top * canvasH);
        return lp;
    }

    /** Fits the template's ratio into the given space and adds its slots, stickers and texts. */
    private void buildCanvas(int width, int height) {
        String[] ratio = mask.ratio.split(":");
        // ratio is "w:h", and scale is the smaller of the two fits so the canvas fits in both
        // directions. For example, 9:16 in 1080x1600 gives min(120, 100) = 100, so the canvas is
        // 900x1600.
        float rw = Float.parseFloat(ratio[0]), rh = Float.parseFloat(ratio[1]);
        float scale = Math.min(width / rw, height / rh);
        canvasW = (int) (rw * scale);
        canvasH = (int) (rh * scale);
        canvas.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasH, Gravity.CENTER));

        String[] slots = mask.mask_param.split(";");
        for (int i = 0; i < slots.length; i++) {
            // Each slot is "left,top,right,bottom" as canvas fractions. Width and height are
            // therefore right minus left and bottom minus top.
            String[] p = slots[i].split(",");
            float l = Float.parseFloat(p[0]), t = Float.parseFloat(p[1]);
            ZoomImageView slot = new ZoomImageView(this);
            slot.setTag(i);
            slot.setImageBitmap(null);
            // The per-slot mask file mask_<i>.png is optional; without it no mask is set on the
            // slot.
            File maskFile = new File(folder, "mask_" + i + ".png");
            if (maskFile.exists()) {
                slot.setMaskBitmap(BitmapFactory.decodeFile(maskFile.getPath()));
            }
            // Records the touched slot (the drag source) and leaves the text edit mode.
            slot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchedSlot = (int) v.getTag();
                        onEditorTouchDown();
                    }
                    // Returning false only observes the touch and leaves the event to the
                    // ZoomImageView's own handling.
                    return false;
                }
            });
            imageContainer.addView(slot, box(l, t, Float.parseFloat(p[2]) - l, Float.parseFloat(p[3]) - t));
        }

        ArrayList<MaskItem.StickerInfo> stickers = mask.getSticker_info();
        if (stickers != null) {
            // Sorted in place by ascending st_order, so lower orders are added first and drawn
            // beneath higher ones.
            Collections.sort(stickers, (a, b) -> a.st_order - b.st_order);
            for (MaskItem.StickerInfo info : stickers) {
                ImageView sticker = new ImageView(this);
                sticker.setImageBitmap(BitmapFactory.decodeFile(new File(folder, info.st_image).getPath()));
                sticker.setRotation(info.st_rotation);
                // The hue filter is applied only when st_hue is non-empty, and then the value must
                // parse as a float.
                if (!TextUtils.isEmpty(info.st_hue)) {
                    sticker.setColorFilter(HueFilter.createHueFilter(Float.parseFloat(info.st_hue)));
                }
                // Template stickers go into textLayer before any text, so texts added below draw
                // above them.
                textLayer.addView(sticker, box(info.st_x_pos, info.st_y_pos, info.st_width, info.st_height));
            }
        }

        List<MaskItem.TextInfo> infos = mask.getTextInfo();
        if (infos != null) {
            for (MaskItem.TextInfo info : infos) {
                // Each text view fills the whole layer and places its content from pixel positions
                // taken from fractions. For example, layout_x 0.5 on a 900-wide canvas gives 450.
                TextStickerView text = new TextStickerView(this, canvasW, canvasH, fontLoader);
                text.setFont(new FontStyle(info));
                text.setText(info.text);
                // A zero in the template means unset: scale 0 becomes 1 and opacity 0 becomes 255.
                // For line_spacing, and for an align other than left or right, the view keeps its
                // own default.
                text.setScale(info.scale == 0 ? 1 : info.scale);
                text.setLayoutX((int) (info.layout_x * canvasW));
                text.setLayoutY((int) (info.layout_y * canvasH));
                text.setRotateAngle(info.rotate);
                text.setOpacity(info.opacity == 0 ? 255 : info.opacity);
                if ("left".equals(info.align)) {
                    text.setAlign(Layout.Alignment.ALIGN_NORMAL);
                } else if ("right".equals(info.align)) {
                    text.setAlign(Layout.Alignment.ALIGN_OPPOSITE);
                }
                if (info.line_spacing != 0) {
                    text.setLineSpacing(info.line_spacing);
                }
                text.setLetterSpacing(info.letter_spacing);
                // Texts start unselected; onTransformed selects one.
                text.setInEdit(false);
                text.setOperationListener(this);
                textLayer.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Texts are appended to textLayer and to texts in the same order, which keeps them
                // as the last children of the layer. addSticker relies on this.
                texts.add(text);
            }
        }
    }

    // ----- photo slots -----

    /** The index of the slot holding the canvas point, or -1. */
    private int slotAt(float x, float y) {
        // Slot views are added in slot order and never removed, so the child index is the slot
        // index. Where slots overlap, the lower index wins.
        for (int i = 0; i < imageContainer.getChildCount(); i++) {
            if (ViewUtils.isPointInView(imageContainer.getChildAt(i), new Point((int) x, (int) y))) {
                return i;
            }
        }
        return -1;
    }

    private void setSlotImage(int slot, Bitmap bitmap) {
        // Updates the array and the view together so drag swaps and firstEmptySlot see the same
        // state.
        imageBitmaps[slot] = bitmap;
        ZoomImageView view = (ZoomImageView) imageContainer.getChildAt(slot);
        view.setImageBitmap(bitmap);
        view.requestLayout();
    }

    /** Loads the image into the slot, at about the slot's size. */
    private void fillSlot(int slot, Uri uri) {
        View view = imageContainer.getChildAt(slot);
        // A slot not yet laid out reports width 0, so the canvas size is then used as the decode
        // target.
        int w = view.getWidth() > 0 ? view.getWidth() : canvasW;
        int h = view.getHeight() > 0 ? view.getHeight() : canvasH;
        setSlotImage(slot, BitmapLoader.loadFromUri(this, uri, w, h));
    }

    /**
     * Returns the lowest-index empty slot, or -1 when all are filled.
     */
    private int firstEmptySlot() {
        for (int i = 0; i < imageBitmaps.length; i++) {
            if (imageBitmaps[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Deselects every text. A slot touch and save both call this, so no edit frame ends up in the
     * saved image.
     */
    public void onEditorTouchDown() {
        for (TextStickerView text : texts) {
            text.setInEdit(false);
        }
        selectedText = null;
    }

    /**
     * A held photo moved by (dx, dy): the first call lifts the photo of the slot under the finger
     * into overlayView, later calls move it.
     */
    public void onImageDragged(int dx, int dy, MotionEvent event) {
        // dragSource below 0 means no drag is in progress, so this call starts one.
        if (dragSource < 0) {
            int slot = touchedSlot;
            // When no slot was touched, the finger's screen point is made relative to the canvas
            // and looked up.
            if (slot < 0) {
                int[] at = new int[2];
                canvas.getLocationOnScreen(at);
                slot = slotAt(event.getRawX() - at[0], event.getRawY() - at[1]);
            }
            // An empty slot cannot be dragged. The call is ignored and the next move event tries
            // again.
            if (slot < 0 || imageBitmaps[slot] == null) {
                return;
            }
            dragSource = slot;
            View source = imageContainer.getChildAt(slot);
            overlayView.setImageBitmap(imageBitmaps[slot]);
            // The overlay takes the source slot's size and position, and the source is hidden so
            // the photo looks lifted.
            overlayView.setLayoutParams(new RelativeLayout.LayoutParams(source.getWidth(), source.getHeight()));
            overlayView.setX(source.getX());
            overlayView.setY(source.getY());
            overlayView.setVisibility(View.VISIBLE);
            source.setVisibility(View.INVISIBLE);
        }
        // Deltas add up: after moves of (10, 0) and (5, -3), the overlay sits 15 px right and 3 px
        // up from the slot.
        overlayView.setX(overlayView.getX() + dx);
        overlayView.setY(overlayView.getY() + dy);
    }

    /** Ends a drag: the photo changes places with the one of the slot it is dropped on. */
    public void onDragCancelled() {
        if (dragSource < 0) {
            return;
        }
        ViewGroup.LayoutParams lp = overlayView.getLayoutParams();
        // The drop target is the slot under the overlay's centre.
        int target = slotAt(overlayView.getX() + lp.width / 2f, overlayView.getY() + lp.height / 2f);
        if (target >= 0 && target != dragSource) {
            Bitmap dropped = imageBitmaps[dragSource];
            // Swaps the two images through a temporary. If the target was empty, the source slot
            // ends up empty.
            setSlotImage(dragSource, imageBitmaps[target]);
            setSlotImage(target, dropped);
        }
        // The source is shown again whether or not a swap happened. Resetting dragSource to -1
        // lets the next drag start fresh.
        imageContainer.getChildAt(dragSource).setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);
        dragSource = -1;
    }

    public void onEmptySlotTapped(int slot) {
        // Remembers the slot so addImage fills this one instead of the first empty one.
        pickSlot = slot;
        showFragment(GalleryAlbumFragment.newInstance(true));
    }

    public void onImageTapped(ZoomImageView view, int slot, Point point) {
        // Tapping a filled slot also reopens the picker, so the picked image replaces the current
        // photo.
        pickSlot = slot;
        showFragment(GalleryAlbumFragment.newInstance(true));
    }

    /** Pick mode: the image fills the tapped slot and the gallery closes. */
    public void addImage(Uri uri, int[] bounds) {
        // pickSlot is reset to -1 even when no slot was free. For example, with 3 slots, only slot
        // 1 filled and pickSlot at -1, the image goes to slot 0.
        int slot = pickSlot >= 0 ? pickSlot : firstEmptySlot();
        if (slot >= 0) {
            fillSlot(slot, uri);
        }
        pickSlot = -1;
        removeFragments(true);
    }

    /** Photos mode: each image fills the next empty slot. */
    public void addImageWithBounds(Uri uri, int[] bounds) {
        // Once every slot is filled, further images are silently dropped.
        int slot = firstEmptySlot();
        if (slot >= 0) {
            fillSlot(slot, uri);
        }
    }

    // ----- fragments over the editor -----

    private void showFragment(Fragment fragment) {
        fragmentContainer.setVisibility(View.VISIBLE);
        // add, not replace, so fragments stack in the container. commitNow makes currentFragment
        // and findFragmentById agree at once.
        getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, fragment).commitNow();
        currentFragment = fragment;
    }

    private void updateFragmentContainer() {
        // Re-reads the top fragment after a removal and hides the container when none is left.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        fragmentContainer.setVisibility(currentFragment == null ? View.GONE : View.VISIBLE);
    }

    /** Removes the gallery fragments, or the result fragment when gallery is false. */
    private void removeFragments(boolean gallery) {
        FragmentManager fm = getSupportFragmentManager();
        // Runs pending commits first so getFragments includes recently added fragments.
        fm.executePendingTransactions();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            // With gallery true, both gallery fragment types are removed; with false, only
            // EditorResultFragment is.
            if (gallery ? f instanceof GalleryFragment || f instanceof GalleryAlbumFragment : f instanceof EditorResultFragment) {
                transaction.remove(f);
            }
        }
        transaction.commitNow();
        updateFragmentContainer();
    }

    /** Closes the top fragment over the editor first (GalleryFragment before GalleryAlbumFragment). */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        fm.executePendingTransactions();
        // findFragmentById gives the most recently added fragment in the container, so each Back
        // press closes one layer.
        Fragment top = fm.findFragmentById(R.id.main_fragment_container);
        if (top == null) {
            // With nothing over the editor, Back leaves the editor as usual.
            super.onBackPressed();
            return;
        }
        fm.beginTransaction().remove(top).commitNow();
        updateFragmentContainer();
    }

    public void onGalleryDone() {
        removeFragments(true);
    }

    public void onGalleryOkPressed() {
        removeFragments(true);
    }

    public void onShareBackPressed() {
        removeFragments(false);
    }

    // ----- texts -----

    @Override
    public void onTransformed(TextStickerView view) {
        for (TextStickerView text : texts) {
            // Only the transformed text stays in edit mode, and it becomes the target of the
            // colour, gradient and font panels.
            text.setInEdit(text == view);
        }
        selectedText = view;
    }

    @Override
    public void onDelete(TextStickerView view) {
        // Removes the text from both the layer and the list, so applyColorSet and addSticker's
        // insert index stay consistent.
        textLayer.removeView(view);
        texts.remove(view);
        if (selectedText == view) {
            selectedText = null;
        }
    }

    @Override
    public void onEdit(final TextStickerView view) {
        final EditText input = new EditText(this);
        input.setText(view.getText());
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString();
                    // Whitespace-only input keeps the old text and shows a toast.
                    if (text.trim().isEmpty()) {
                        Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        view.setText(text);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void applyColor(String color) {
        if (selectedText != null) {
            // A plain colour clears any gradient. Without a selected text, nothing changes.
            selectedText.getFont().setColor(Color.parseColor(color));
            selectedText.getFont().setGradient(null);
            selectedText.invalidate();
        }
    }

    public void applyGradient(String[] colors) {
        if (selectedText != null) {
            selectedText.getFont().setGradient(colors);
            selectedText.invalidate();
        }
    }

    public void applyFont(String folder, String name) {
        if (selectedText != null) {
            selectedText.getFont().setTypeface(name);
            selectedText.getFont().setCategory(folder);
            selectedText.invalidate();
        }
    }

    /** Text k takes colour k % 3 of set i. */
    public void applyColorSet(int i) {
        // Colours cycle per text. With 5 texts and a 3-colour set, texts 3 and 4 get colours 0 and
        // 1. Every gradient is cleared.
        String[] set = colorSets.get(i);
        for (int k = 0; k < texts.size(); k++) {
            texts.get(k).getFont().setColor(Color.parseColor(set[k % 3]));
            texts.get(k).getFont().setGradient(null);
            texts.get(k).invalidate();
        }
    }

    /** The canvas background: a colour, else a gradient of the colours. */
    public void applyBackground(String color, String[] gradient, String pattern) {
        // color wins over gradient. With both null, the background is left as it is.
        if (color != null) {
            canvas.setBackgroundColor(Color.parseColor(color));
        } else if (gradient != null) {
            canvas.setBackground(PreferenceUtils.createGradientDrawable(gradient, null, null, 0, 0));
        }
    }

    // ----- panels and stickers -----

    private void showList(RecyclerView.Adapter<?> adapter) {
        // The panel area shows either the list or the sticker grid with its set buttons, never
        // both at once.
        stickerSets.setVisibility(View.GONE);
        stickerGrid.setVisibility(View.GONE);
        panelList.setVisibility(View.VISIBLE);
        panelList.setAdapter(adapter);
    }

    private void showStickers(final int set) {
        panelList.setVisibility(View.GONE);
        stickerSets.setVisibility(View.VISIBLE);
        stickerGrid.setVisibility(View.VISIBLE);
        stickerGrid.setAdapter(new StickerAdapter(this, set));
        // Position p maps to s<set>_<p+1>.png; for example, set 1 at position 0 is
        // images/sticker/s1/s1_1.png. The sticker is loaded square at a third of the canvas width.
        stickerGrid.setOnItemClickListener((parent, view, position, id) -> addSticker(BitmapLoader.loadFromAssets(this,
                "images/sticker/s" + set + "/s" + set + "_" + (position + 1) + ".png", canvasW / 3, canvasW / 3)));
    }

    /** Adds a sticker in the middle of the canvas, under the texts. */
    private void addSticker(Bitmap bitmap) {
        // A null bitmap comes from a failed decode or download, and nothing is added.
        if (bitmap == null) {
            return;
        }
        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(bitmap);
        // Inserting at childCount minus texts.size puts the sticker just before the first text, so
        // texts stay on top. For example, with 2 stickers and 3 texts it goes at index 2.
        textLayer.addView(sticker, textLayer.getChildCount() - texts.size(), new FrameLayout.LayoutParams(canvasW / 3, canvasW / 3, Gravity.CENTER));
    }

    private void requestServerStickers() {
        ApiRequests.requestStickers(R.string.internet_connection_error_text, this, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The "data" array is parsed into categories. Tapping a category lists its
                    // stickers, and a JSON error shows a toast instead.
                    final ArrayList<StickerCategory2> categories = new Gson().fromJson(response.getJSONArray("data").toString(),
                            new TypeToken<ArrayList<StickerCategory2>>() {
                            }.getType());
                    showList(new StickerCategoryAdapter(StoryEditorActivity.this, categories,
                            (view, position) -> showServerStickers(categories.get(position).getStickers())));
                } catch (JSONException e) {
                    Toast.makeText(StoryEditorActivity.this, R.string.txt_sorry_something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showServerStickers(final List<StickerItem> stickers) {
        StickerAdapter2 adapter = new StickerAdapter2(this, stickers, null);
        adapter.setClickListener((view, i) -> addServerSticker(stickers.get(i).getStickerImage()));
        showList(adapter);
    }

    /** Adds a server sticker from its downloaded copy, else from its URL. */
    private void addServerSticker(final String url) {
        // The local name is the URL with the stored "Sticker" prefix removed. For example,
        // <prefix>cat/a.png becomes cat/a.png under the app's sticker folder.
        String name = url.replace(AppPreferences.getInstance().getString("Sticker", ""), "");
        File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.app_folder_sticker), name);
        if (file.exists()) {
            addSticker(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        // With no local copy, the image is fetched on a background thread because Android forbids
        // network on the main thread. It is then added on the UI thread, and a failed download
        // yields null, which addSticker ignores.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final Bitmap loaded = bitmap;
            runOnUiThread(() -> addSticker(loaded));
        }).start();
    }

    // ----- save -----

    /** Draws the canvas without selection boxes into a PNG and shows EditorResultFragment. */
    private void save() {
        // Deselects texts first so their edit frames are not drawn.
        onEditorTouchDown();
        // The bitmap matches the canvas size exactly, and draw renders the canvas view with its
        // children as they are now.
        Bitmap bitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_folder_new_pip));
        dir.mkdirs();
        // The millisecond timestamp gives each save its own file.
        File out = new File(dir, "story_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            // If writing fails, the result fragment is not shown.
            Toast.makeText(this, R.string.txt_sorry_something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        EditorResultFragment result = new EditorResultFragment();
        result.shareUri = GalleryHelper.getFileUri(this, out.getPath());
        showFragment(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_button_photos:
                // Resets pickSlot so a slot tapped earlier is not reused by a later pick.
                pickSlot = -1;
                showFragment(GalleryAlbumFragment.newInstance(false));
                break;
            case R.id.editor_button_text_color:
                showList(new ColorAdapter(this, COLORS, false, 1));
                break;
            case R.id.editor_button_gradient:
                showList(new GradientAdapter(this, GRADIENTS, null, null, false, 1));
                break;
            case R.id.editor_button_font:
                String[] fonts;
                try {
                    // Lists the font file names in the assets "fonts" folder; if the list cannot
                    // be read, it is empty.
                    fonts = getAssets().list("fonts");
                } catch (IOException e) {
                    fonts = new String[0];
                }
                showList(new FontAdapter(this, "fonts", Arrays.asList(fonts), fontLoader,
                        selectedText == null ? null : selectedText.getFont().getTypeface(), getResources().getDisplayMetrics().widthPixels));
                break;
            case R.id.editor_button_color_sets:
                showList(new ColorMenuAdapter(this, colorSets, false, 1));
                break;
            case R.id.editor_button_background:
                showList(new ColorAdapter(this, COLORS, true, 1));
                break;
            case R.id.editor_button_bg_gradient:
                showList(new GradientAdapter(this, GRADIENTS, null, null, true, 1));
                break;
            case R.id.editor_button_stickers:
            // The stickers button and the first set button both open set 0.
            case R.id.editor_sticker_set_0:
                showStickers(0);
                break;
            case R.id.editor_sticker_set_1:
                showStickers(1);
                break;
            case R.id.editor_button_server_stickers:
                requestServerStickers();
                break;
            case R.id.editor_button_save:
                save();
                break;
        }
    }
}
