/*
 * Checks the home screen's template tabs and paged lists against StoryServer: tab titles and which
 * one is selected, paging as a tab's list is scrolled, pull-to-refresh, and how no network, server
 * errors and failed requests show. launch builds a fresh MainActivity each time, list waits until
 * the chosen tab's first page is shown, and row reads an item view by adapter position, which
 * exists only once that row is laid out. Server errors are set through StoryServer's static
 * setError, and the test clears them with null itself, so one error holds across every launch
 * until it is cleared.
 */
package com.melbera.college.storymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.activity.MainActivity;
import com.melbera.college.storymaker.network.ApiClient;
import com.melbera.college.storymaker.stubs.StoryServer;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J1, J2, J12: the template tabs and their paged lists on the home screen. */
public class HomeScreenTest extends AppTestCase {
    /**
     * Each page shows PAGE_SIZE templates plus one ad row, so one page is PAGE items, two pages
     * are 2 * PAGE, and a third page holding a single template makes 2 * PAGE + 1.
     */
    static final int PAGE = StoryServer.PAGE_SIZE + 1; // a page plus its ad slot

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The template list of tab i, once its first page is shown. */
    static RecyclerView list(MainActivity a, int tab) throws InterruptedException {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // The pager has no adapter until the categories have arrived.
        waitUntil(() -> pager.getAdapter() != null);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        RecyclerView list = page.findViewById(R.id.recyclerTemplate);
        // Waits for exactly one page; a list that has already loaded more never matches.
        waitUntil(() -> list.getAdapter().getItemCount() == PAGE);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean selected(TabLayout tabs, int i) {
        // A custom tab shows either its selected or its unselected label: the assertion checks
        // exactly one is visible, and the selected one's state is returned.
        View tab = tabs.getTabAt(i).getCustomView();
        boolean on = tab.findViewById(R.id.tv_cate_name_select).getVisibility() == View.VISIBLE;
        assertEquals(on ? View.GONE : View.VISIBLE, tab.findViewById(R.id.tv_cate_name_unselect).getVisibility());
        return on;
    }

    @Test
    public void tabsAreLatestPopularThenCategories() throws Exception {
        MainActivity a = launch();
        TabLayout tabs = a.findViewById(R.id.tabHome);
        // Two fixed tabs plus the server's three categories make five.
        waitUntil(() -> tabs.getTabCount() == 5);
        String[] names = {a.getString(R.string.txt_latest), a.getString(R.string.txt_popular), "Love", "Travel", "Food"};
        for (int i = 0; i < 5; i++) {
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_cate_name_select);
            assertEquals(names[i], label.getText().toString());
            assertEquals(i == 0, selected(tabs, i));
        }
        tabs.getTabAt(2).view.performClick();
        // Runs the callbacks posted by the tap, which move the selection and the pager to tab 2.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2, selected(tabs, i));
        }
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());

        // Left for My stories before the categories arrive: the late answer builds no tabs.
        View spinner;
        // The activity is launched and switched to My stories inside the block, so the categories
        // can only answer after it has left; the test then just waits for the spinner to be
        // hidden.
        synchronized (StoryServer.class) { // the server answers only after this
            MainActivity left = launch();
            spinner = left.findViewById(R.id.progressBar);
            left.findViewById(R.id.btnMyStories).performClick();
            left.getSupportFragmentManager().executePendingTransactions();
        }
        waitUntil(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void tabListsPagesAndRefreshes() throws Exception {
        MainActivity a = launch();
        RecyclerView list = list(a, 0);
        // Position 2 is the first page's ad row.
        View ad = row(list, 2).findViewById(R.id.ivEmptyAdsView);
        assertTrue(ad != null && ad.getVisibility() == View.VISIBLE);
        ImageView thumb = row(list, 0).findViewById(R.id.ivFramePreview);
        // The server's thumbnail replaces the placeholder.
        waitUntil(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.ic_place_holder);

        // Scrolled to the end: page 2 (with its own ad slot), then page 3, the last template.
        list.scrollBy(0, 10000);
        // Scrolling 10000 px reaches past the last row, which loads the next page.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 * PAGE);
        list.scrollBy(0, 10000);
        waitUntil(() -> list.getAdapter().getItemCount() == 2 * PAGE + 1);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The listener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // called directly instead of a pull gesture; refreshing brings the list back to one page.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == PAGE);
    }

    @Test
    public void noNetworkAndServerErrorsAreShown() throws Exception {
        // Every network is marked disconnected before launch so the home screen shows the
        // connection toast, then reconnected so later launches reach the server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        MainActivity a = launch();
        assertEquals(a.getString(R.string.internet_connection_error_text), ShadowToast.getTextOfLatestToast());
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }

        // With an error set the server answers with that message, which the home screen shows as a
        // toast.
        StoryServer.setError("Server busy");
        launch();
        waitUntil(() -> "Server busy".equals(ShadowToast.getTextOfLatestToast()));

        StoryServer.setError(null);
        RecyclerView list = list(launch(), 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Scrolling to the end with an error set starts a page load shown by the refresh spinner,
        // which stops once the error answer arrives.
        StoryServer.setError("No more");
        list.scrollBy(0, 10000);
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        StoryServer.setError(null);
        // Scrolling up and back down with the error cleared loads nothing more: the list keeps one
        // page and the spinner stays off.
        list.scrollBy(0, -300);
        list.scrollBy(0, 10000);
        assertEquals(PAGE, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());

        // An answer that is not a success fails the request.
        boolean[] failed = {false};
        // Only onFailure is overridden; the "unknown" request is expected to end there rather than
        // in a success.
        ApiClient.post(a, "unknown", new JSONObject(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable e) {
                failed[0] = true;
            }
        });
        waitUntil(() -> failed[0]);
    }
}
