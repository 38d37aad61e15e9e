/*
 * Shows one category of story templates in a two-column staggered grid, fetched page by page from
 * a server and reloaded by pull-down. The category id and title come from the arguments. A tapped
 * template opens in StoryEditorActivity when its unpacked folder exists on external storage;
 * otherwise it is downloaded and the open is retried. A second selection path offers a rewarded
 * video whose reward opens the same template. Native ads are collected into a list the adapter
 * shares. page and hasMore coordinate paging across the scroll listener, network callbacks and
 * reloadTemplates.
 */
package com.melbera.college.storymaker.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.adapter.HomeFrameAdapter;
import com.melbera.college.storymaker.analytics.InterstitialAdHelper;
import com.melbera.college.storymaker.analytics.ShareUtils;
import com.melbera.college.storymaker.listener.OnValueChangeListener;
import com.melbera.college.storymaker.model.ApiResponse;
import com.melbera.college.storymaker.model.MaskItem;
import com.melbera.college.storymaker.network.ApiRequests;
import com.melbera.college.storymaker.network.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class TemplatesFragment extends BaseFragment {
    LottieAnimationView progressView;
    RecyclerView recyclerView;
    /**
     * From the "id" argument and 0 until arguments are read; in loadTemplates, -2 and -1 pick the
     * latest and popular requests.
     */
    int categoryId = 0;
    HomeFrameAdapter adapter;
    /**
     * Gate for the scroll listener: true lets another page be requested. Cleared when a
     * scroll-triggered request starts, when an empty page arrives or when the status parses to 0;
     * set again after a non-empty page or a failed request.
     */
    boolean hasMore = true;
    /**
     * The same list instance is given to HomeFrameAdapter; openTemplate reads templates from it by
     * the adapter position, and reloadTemplates clears it.
     */
    List<MaskItem> stories = new ArrayList<>();
    /**
     * Next page to request, starting at 1; showTemplates advances it after each non-empty page,
     * and page == 1 there means replace rather than append.
     */
    int page = 1;
    StaggeredGridLayoutManager layoutManager;
    /**
     * These three are scratch values recomputed by the scroll listener on each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisiblePosition;
    String categoryTitle;
    /**
     * Kept so the rewarded-ad close callback can open the template that was chosen before the ad
     * played.
     */
    int clickedPosition;
    AlertDialog dialog;
    boolean rewardEarned = false;
    public com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    /**
     * Set at the start of every openTemplate call; the adapter listener ignores taps that come
     * within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Shared with the adapter; each loaded ad is appended here, and initNativeAd requests only
     * while it is empty.
     */
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private AdLoader adLoader;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The host must be a MainActivity, as the cast requires, and nothing happens unless it reports
     * storage permissions.
     */
    private void openTemplate(final int position) {
        lastClickTime = SystemClock.elapsedRealtime();
        if (((MainActivity)getActivity()).hasStoragePermissions()) {
            final MaskItem mask = stories.get(position);
            if (mask != null) {
                // A template counts as downloaded when a directory named after its zip name with
                // ".zip" removed exists under .StoryMask on external storage; for example, "x.zip"
                // is looked up as .StoryMask/x.
                File file = new File(Environment.getExternalStorageDirectory().toString()+ "/.StoryMask", mask.getZip().replace(".zip", ""));
                boolean exist = file.exists()&&file.isDirectory();
                if (exist) {
                    // The editor is started only from the interstitial helper's dismiss callback,
                    // so opening waits for that listener to fire.
                    InterstitialAdHelper.showInterstitialEvery(activity, InterstitialAdHelper.ClickAttribute.ATTR_STORY_CLICK, new InterstitialAdHelper.AdDismissListener() {
                        @Override
                        public void onAdDismissed() {
                            // The progress dialog is shown and dismissed inside this one callback,
                            // around the use record and the activity start.
                            final ProgressDialog pDialog = new ProgressDialog(activity);
                            pDialog.setMessage(activity.getString(R.string.txt_loading));
                            pDialog.setCancelable(false);
                            pDialog.show();
                            Log.e("pDialog", "Show");
                            recordTemplateUse(mask.getId());
                            Intent storyEditorActivityIntent = new Intent(activity, StoryEditorActivity.class);
                            storyEditorActivityIntent.putExtra("selectedMaskModel", mask);
                            activity.startActivity(storyEditorActivityIntent);
                            activity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                            Log.e("pDialog", "Dismiss");
                            pDialog.dismiss();
                        }
                    });

                } else {
                    // A missing template records a download and a use before the download starts.
                    // On success openTemplate runs again, and if the folder now exists it takes
                    // the opening branch, which records a use once more.
                    recordTemplateDownload(mask.getId());
                    recordTemplateUse(mask.getId());
                    new ShareUtils.DownloadTask(activity, mask, new ShareUtils.DownloadCallback() {
                        @Override
                        public void onDownloadFinished(boolean isFinished) {
                            if (isFinished){
                                openTemplate(position);
                            }
                            else {
                                // A failed download only shows a toast; the template is not
                                // opened.
                                Toast.makeText(activity, getString(R.string.txt_sorry_something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute();
                }
            }
        }
    }

    /**
     * Cancel just closes the dialog; "watch video" calls showRewardedAd. From Lollipop on, the
     * Material light alert theme is used.
     */
    private void showAdFreeDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle(getString(R.string.ad_free_exp_dialog_title))
                .setMessage(getString(R.string.ad_free_exp_dialog))
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.watch_video, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showRewardedAd();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private void initRewardedAd() {
        // load Rewarded ad
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);

        // Loading starts before the listener is set; only the reward and close callbacks below
        // act, and the others are empty.
        requestRewardedAd();

        rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                Log.d("onRewarded", "" + rewardItem.getAmount());
                // Cleared again when the ad closes, so each reward opens the template once.
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d("onRewardedFaile", "" + i);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // The next ad is preloaded as soon as one closes, so a later showRewardedAd finds
                // it ready. The template opens only if onRewarded fired during this showing.
                requestRewardedAd();
                if (rewardEarned) {
                    rewardEarned = false;
                    openTemplate(clickedPosition);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    /**
     * Loads into rewardedAd under the unit id from resources, so initRewardedAd must have set
     * rewardedAd before this is called.
     */
    public void requestRewardedAd() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("");
        AdRequest adRequest = requestBuilder.build();
        rewardedAd.loadAd(getString(R.string.admob_video_ad), adRequest);
    }

    /**
     * When no ad has loaded yet, a try-again toast is shown instead.
     */
    public void showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();

        } else {
            Toast.makeText(activity, R.string.ad_not_load_try_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a single native ad, and only when none is held; each loaded ad is appended to
     * nativeAds and the adapter is redrawn.
     */
    private void initNativeAd() {
        if (nativeAds == null || nativeAds.size() <= 0) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, getString(R.string.ad_unit_id_native));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                    nativeAds.add(unifiedNativeAd);
                    if (nativeAds == null) {
                        return;
                    } else {
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }

                }
            });
            builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure only a log entry is written.
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");

                }
            });
            adLoader = builder.build();
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        }
    }

    /**
     * Pull-to-refresh: empties the list, then resets paging to page 1 with hasMore on before
     * fetching, so showTemplates replaces the adapter's items.
     */
    private void reloadTemplates() {
        stories.clear();
        adapter.notifyDataSetChanged();
        page=1;
        hasMore = true;
        loadTemplates(page, categoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates_new, container, false);
        progressView = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerTemplate);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        initNativeAd();
        // Two columns that scroll vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // onValueChanged opens a template, guarded against rapid taps; onValueSelected offers the
        // rewarded-video dialog for that position.
        adapter = new HomeFrameAdapter(activity, stories, nativeAds, new OnValueChangeListener() {
            @Override
            public void onValueChanged(int position) {
                // clickedPosition is stored even when the 1000 ms check then drops the tap; for
                // example, a tap 400 ms after openTemplate last ran returns here.
                clickedPosition = position;
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                openTemplate(clickedPosition);
            }

            @Override
            public void onValueSelected(int position) {
                clickedPosition = position;
                showAdFreeDialog();
            }
        });
        recyclerView.setAdapter(adapter);
        // Without arguments nothing loads here, and categoryId stays 0, so a later refresh
        // requests category 0 through requestStories.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("id");
            categoryTitle = getArguments().getString("title");
            hasMore = true;
            page = 1;
            loadTemplates(page, categoryId);

        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the first span's first visible position is used.
                int[] posArr = layoutManager.findFirstVisibleItemPositions(null);
                if (dy > 0) {
                    // Worked case: 6 children on screen, first visible 14 and 20 items gives 6 +
                    // 14 >= 20, so the next page is requested.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    if (posArr != null && posArr.length > 0) {
                        firstVisiblePosition = posArr[0];
                    }
                    if (hasMore) {
                        // Near the end: hasMore is cleared before the request so further scroll
                        // events do not fire duplicate loads; showTemplates, or a failed request,
                        // sets it back.
                        if ((visibleItemCount + firstVisiblePosition) >= totalItemCount) {
                            hasMore = false;
                            loadTemplates(page, categoryId);
                        }
                    }
                }
            }
        });

        // Runs after the adapter exists, because the reward callback calls openTemplate, which
        // reads stories.
        initRewardedAd();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadTemplates();
            }
        });
        return view;
    }

    /**
     * Takes one parsed page. A non-empty page is copied with a null entry added, replaces the
     * adapter's items on page 1 and is appended otherwise, then page advances and paging reopens.
     * An empty page clears the grid only on page 1 and stops paging.
     */
    public void showTemplates(List<MaskItem> data) {
        if (data.size() != 0) {
            List<MaskItem> withAdSlot = new ArrayList<>();
            // first resets on every call, so each page of three or more items gets its own null:
            // A, B, C, D becomes A, B, null, C, D, while a two-item page gets none.
            boolean first = true;
            for (int i = 0; i < data.size(); i++) {
                // an empty entry is inserted once, before the third item
                if (first && 2 == i) {
                    withAdSlot.add(null);
                    withAdSlot.add(data.get(i));
                    first = false;
                } else {
                    withAdSlot.add(data.get(i));
                }
            }
            // page is tested before the increment below, so the first page always replaces.
            if (page == 1) {
                adapter.replaceItems(withAdSlot);
            } else adapter.addItems(withAdSlot);
            page++;
            hasMore = true;
        } else {
            if (page == 1) {
                adapter.replaceItems(data);
            }
            hasMore = false;
        }
    }

    /**
     * Starts one asynchronous request: id -2 goes to requestLatest, -1 to requestPopulars, and any
     * other id to requestStories as the category. The page parameter shadows the field, so the
     * logs read the field through TemplatesFragment.this.page.
     */
    public void loadTemplates(int page, int id) {

        // The refresh spinner is turned on for every request and turned off in each failure and
        // success handler.
        swipeRefreshLayout.setRefreshing(true);
        Log.e("api", "cate id: " + id);
        if (id == -2) {
            ApiRequests.requestLatest(R.string.internet_connection_error_text, activity,
                    page, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("api:" + throwable);
                            progressView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // page was not advanced, so reopening paging lets the next downward
                            // scroll retry the same page.
                            hasMore = true;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                            super.onSuccess(statusCode, headers, data);
                            swipeRefreshLayout.setRefreshing(false);
                            System.out.println("api:" + data);
                            ApiResponse response = JsonParser.parseDetail(data);
                            progressView.setVisibility(View.GONE);
                            // Status 1 delivers a page and 0 stops paging; any other value matches
                            // no case and leaves hasMore as it was, false after a scroll-triggered
                            // load.
                            int responseValue = JsonParser.parseSuccess(response.getStatus());
                            switch (responseValue) {
                                case 1: {
                                    Log.e("DataLoad", "Catrgory: " + categoryTitle + " id: " + id + " mPage: " + TemplatesFragment.this.page);
                                    List<MaskItem> maskItems = JsonParser.parseMaskList(data);
                                    showTemplates(maskItems);
                                    break;
                                }
                                case 0: {
                                    hasMore = false;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });
        } else if (id == -1) {
            ApiRequests.requestPopulars(R.string.internet_connection_error_text, activity,
                    page, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("api:" + throwable);
                            progressView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            hasMore = true;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                            super.onSuccess(statusCode, headers, data);
                            System.out.println("api:" + data);
                            swipeRefreshLayout.setRefreshing(false);
                            ApiResponse response = JsonParser.parseDetail(data);
                            progressView.setVisibility(View.GONE);
                            int responseValue = JsonParser.parseSuccess(response.getStatus());
                            switch (responseValue) {
                                case 1: {
                                    List<MaskItem> maskItems = JsonParser.parseMaskList(data);
                                    Log.e("DataLoad", "Catrgory: " + categoryTitle + " id: " + id + " mPage: " + TemplatesFragment.this.page + " Size :" + maskItems.size());
                                    showTemplates(maskItems);
                                    break;
                                }
                                case 0: {
                                    hasMore = false;
                                    break;
                                }
                            }

                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });
        } else
            ApiRequests.requestStories(R.string.internet_connection_error_text, activity,
                    page, id, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("api:" + throwable);
                            progressView.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            hasMore = true;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                            super.onSuccess(statusCode, headers, data);
                            System.out.println("api:" + data);
                            swipeRefreshLayout.setRefreshing(false);
                            ApiResponse response = JsonParser.parseDetail(data);
                            progressView.setVisibility(View.GONE);
                            int responseValue = JsonParser.parseSuccess(response.getStatus());
                            switch (responseValue) {
                                case 1: {
                                    Log.e("DataLoad", "Catrgory: " + categoryTitle + " id: " + id + " mPage: " + TemplatesFragment.this.page);
                                    List<MaskItem> maskItems = JsonParser.parseMaskList(data);
                                    showTemplates(maskItems);
                                    break;
                                }
                                case 0: {
                                    hasMore = false;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            progressView.setVisibility(View.VISIBLE);
                        }
                    });

    }


    /**
     * Reports one download of storyId to the server. runOnUiThread posts the request to the main
     * thread, or runs it at once if already there, and the outcome is only printed.
     */
    public void recordTemplateDownload(final int storyId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApiRequests.requestDownload(R.string.internet_connection_error_text, activity,
                        storyId, new JsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                System.out.println("api:" + throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                                super.onSuccess(statusCode, headers, data);
                                System.out.println("api:" + data);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                        });
            }
        });

    }

    /**
     * Reports one use of storyId the same way as recordTemplateDownload, through requestView;
     * results are only printed.
     */
    public void recordTemplateUse(final int storyId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApiRequests.requestView(R.string.internet_connection_error_text, activity,
                        storyId, new JsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                System.out.println("api:" + throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject data) {
                                super.onSuccess(statusCode, headers, data);
                                System.out.println("api:" + data);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }
                        });
            }
        });

    }
}
