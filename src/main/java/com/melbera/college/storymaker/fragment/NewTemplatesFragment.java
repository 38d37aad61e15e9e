/*
 * Fetches template categories from the server and shows each one as a tab over a TemplatesFragment
 * page. onCreateView finds the views and starts loadCategories. The request's onStart shows the
 * Lottie spinner, and failure hides it. A successful response with status 1 on an attached
 * fragment reaches showCategories. That method puts two fixed categories ahead of the server list,
 * fills the pager adapter, links the tabs to the pager and gives each tab a two-label custom view.
 * It then swaps which label shows as tabs are selected. These steps must run in that order, since
 * each needs what the one before built.
 */
package com.melbera.college.storymaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.analytics.ShareUtils;
import com.melbera.college.storymaker.custom.CustomTextView;
import com.melbera.college.storymaker.model.ApiResponse;
import com.melbera.college.storymaker.model.StickerCategory;
import com.melbera.college.storymaker.network.ApiRequests;
import com.melbera.college.storymaker.network.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewTemplatesFragment extends BaseFragment {
  private ViewPager viewPager;
  private TabLayout tabLayout;
  LottieAnimationView progressBar;

  /**
   * Holds pages and titles in two parallel lists; addFragment appends to both, so index i in each
   * refers to the same page and getPageTitle stays in range for every index below getCount.
   */
  public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Override
    public int getCount() {
      return fragments.size();
    }

    public CategoryPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public CharSequence getPageTitle(int i) {
      return titles.get(i);
    }

    public void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public Fragment getItem(int i) {
      return fragments.get(i);
    }
  }

  /**
   * Hides the spinner, then creates one TemplatesFragment per category in list order, passing its
   * id and name as arguments; the child fragment manager is used because the pages live inside
   * this fragment.
   */
  private void setupViewPager(ViewPager viewPager, List<StickerCategory> categories) {
    progressBar.setVisibility(View.GONE);
    CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager());

    for (int i = 0; i < categories.size(); i++) {
      Fragment fragment = new TemplatesFragment();
      adapter.addFragment(fragment, categories.get(i).getCategory_name());

      // Arguments are attached before setAdapter, so every page already has them when the pager
      // first creates it.
      Bundle bundle = new Bundle();
      bundle.putInt("id", categories.get(i).getId());
      bundle.putString("title", categories.get(i).getCategory_name());
      fragment.setArguments(bundle);
    }
    viewPager.setAdapter(adapter);
  }


  private void addTabViews(List<StickerCategory> categories) {
    for (int i = 0; i < categories.size(); i++) {
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View tabView = inflater.inflate(R.layout.custom_tab_cate, null);

      CustomTextView selectedLabel = tabView.findViewById(R.id.tv_cate_name_select);
      CustomTextView unselectedLabel = tabView.findViewById(R.id.tv_cate_name_unselect);

      selectedLabel.setText(categories.get(i).getCategory_name());
      unselectedLabel.setText(categories.get(i).getCategory_name());


      // Must run after setupWithViewPager, which creates one tab per page; otherwise getTabAt(i) has no
      // tab at that index.
      tabLayout.getTabAt(i).setCustomView(tabView);
    }
  }

  private void selectTab(int index) {
    // Relies on addTabViews having set a custom view on this tab; a tab without one gives null
    // here.
    View tabView = tabLayout.getTabAt(index).getCustomView();

    tabView.findViewById(R.id.tv_cate_name_select).setVisibility(View.VISIBLE);
    tabView.findViewById(R.id.tv_cate_name_unselect).setVisibility(View.GONE);

    tabLayout.getTabAt(index).setCustomView(tabView);


  }

  /**
   * Mirror of selectTab: shows the plain label and hides the highlighted one.
   */
  private void unselectTab(int index) {
    View tabView = tabLayout.getTabAt(index).getCustomView();

    tabView.findViewById(R.id.tv_cate_name_select).setVisibility(View.GONE);
    tabView.findViewById(R.id.tv_cate_name_unselect).setVisibility(View.VISIBLE);

    tabLayout.getTabAt(index).setCustomView(tabView);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_new_templates, container, false);
    progressBar = rootView.findViewById(R.id.progressBar);
    tabLayout = rootView.findViewById(R.id.tabHome);
    viewPager = rootView.findViewById(R.id.viewPager);
    // A new request starts every time the view is created.
    loadCategories();
    return rootView;
  }

  /**
   * Example: if the server returns categories A and B, the tabs become Latest (id -2), Popular (id
   * -1), A and B at positions 0 to 3.
   */
  public void showCategories(List<StickerCategory> categories) {
    // Fixed "latest" and "popular" tabs come before the server categories
    List<StickerCategory> categoryList = new ArrayList<>();
    StickerCategory latestCategory = new StickerCategory();
    latestCategory.setId(-2);
    latestCategory.setCategory_name(getString(R.string.txt_latest));
    categoryList.add(latestCategory);

    StickerCategory category = new StickerCategory();
    category.setId(-1);
    category.setCategory_name(getString(R.string.txt_popular));
    categoryList.add(category);

    categoryList.addAll(categories);
    setupViewPager(viewPager, categoryList);
    // Creates one tab per adapter page, titled by getPageTitle.
    tabLayout.setupWithViewPager(viewPager);
    addTabViews(categoryList);

    // Registered after addTabViews, so the select and unselect callbacks find the custom views
    // already in place.
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        unselectTab(tab.getPosition());
      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab.getPosition());
      }

    });
    // Tab 0 was already selected before the listener existed, so its highlighted label is set by
    // the direct selectTab call.
    viewPager.setCurrentItem(0);
    selectTab(0);
  }

  public void loadCategories() {

    // Passes an error string resource id and the activity to ApiRequests; the handler below drives
    // the spinner and the tabs.
    ApiRequests.requestCategories(R.string.internet_connection_error_text, activity, new JsonHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        System.out.println("getCategory:" + throwable);
        progressBar.setVisibility(View.GONE);
      }


      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        System.out.println("getCategory:" + response);
        ApiResponse detail = JsonParser.parseDetail(response);
        // The spinner is hidden before the status is checked, so it goes away for every parsed
        // response.
        progressBar.setVisibility(View.GONE);
        int parseSuccess = JsonParser.parseSuccess(detail.getStatus());
        // Only a result of 1 builds the tabs, and only while the fragment is still attached; a
        // result of 0 shows the server message, and any other value only hides the spinner.
        if (parseSuccess != 0) {
          if (parseSuccess == 1 && isAdded()) {

            List<StickerCategory> data = JsonParser.parseCategoryList(response);
            showCategories(data);
          }
        } else {
          ShareUtils.showToast(activity, detail.getMessage());
        }
      }


      // Runs when the request begins, showing the spinner until onSuccess or onFailure hides it.
      @Override
      public void onStart() {
        super.onStart();
        progressBar.setVisibility(View.VISIBLE);
      }

    });

  }
}
