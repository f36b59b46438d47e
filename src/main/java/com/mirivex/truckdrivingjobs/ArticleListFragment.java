/*
 * Shows a category's articles in a one- or two-column grid, with swipe-to-refresh and a WebView
 * loading animation. onCreate first tries the articles cached in the view model's database. If
 * that list is empty, it starts an ArticlesRequestTask with this fragment as the listener.
 * articlesFinishedLoading writes each batch to the database, passes it to the adapter and merges
 * it into articleArrayList. Refresh clears the database and all lists, then fetches page 1 again.
 * onPause cancels the request and onResume restarts it while nothing has loaded. The span count
 * and margins come from the device_type resource and the screen orientation, and API 21/22 use
 * their own layout and WebView.
 */
package com.mirivex.truckdrivingjobs;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirivex.truckdrivingjobs.classes.ArticleListAdapter;
import com.mirivex.truckdrivingjobs.classes.ArticlesRequestTask;
import com.mirivex.truckdrivingjobs.classes.ListFragmentSwipeRefreshLayout;
import com.mirivex.truckdrivingjobs.classes.LollipopFixedWebView;
import com.mirivex.truckdrivingjobs.classes.RecyclerViewPositionHelper;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends Fragment implements ArticlesRequestTask.ArticleRequestTaskInterface {

    /**
     * Articles shown so far: filled from the database in onCreate and grown by
     * articlesFinishedLoading. Its emptiness is what starts the first request and the restart in
     * onResume.
     */
    private List<Article> articleArrayList;

    private Context context;
    private String categoryId;
    private String articlesUrl;

    private RecyclerView articlesRecyclerView;
    private ArticleListAdapter articlesListAdapter;

    /**
     * Only one of these two views is assigned, picked by the same API 21/22 check that every later
     * access repeats.
     */
    private WebView initialLoadWebAnimation;
    private LollipopFixedWebView initialLoadLollipop;

    /**
     * Replaced by a new instance for each refresh and restart, because an AsyncTask can be
     * executed only once.
     */
    private ArticlesRequestTask articlesRequestTask;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View view;

    private boolean refreshArticlesFlag = false;

    private TDJViewModel tdjViewModel;

    /**
     * Value of the device_type string resource, set in onCreateView and compared with "normal",
     * "large-xhdpi" and "sw600dpi".
     */
    private String deviceType;
    /**
     * Read once in onCreate, where false disables swipe refresh. A null result from the task also
     * sets it to false.
     */
    private boolean hasConnection;
    private boolean swipeRefreshLayoutEnabled;

    public static ArticleListFragment newInstance() {

        return new ArticleListFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        articlesUrl = getResources().getString(R.string.article_request_url);

        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(TDJViewModel.class);

        hasConnection = TDJ.isNetworkAccessible();
        articlesRequestTask = new ArticlesRequestTask(getActivity());
        articleArrayList = new ArrayList<Article>();

        // Without arguments, categoryId stays null and the list stays empty, so a request is
        // always started.
        if (getArguments() != null) {

            categoryId = getArguments().getString("category");
            articleArrayList = tdjViewModel.db.getArticles();
        }

        if (articleArrayList.size() == 0) {

            // Nothing is cached, so this asks for page 1 with 30 articles. execute() sets the task
            // status to RUNNING at once, which onCreateView checks to show the animation.
            articlesRequestTask.addListener(this).setRequestType(ArticlesRequestTask.ArticleRequestType.MULTI).setPaginatorLimit(30).setPaginatorPage(1).execute(articlesUrl, categoryId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // API 21/22 use a separate layout with a patched WebView
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            view = inflater.inflate(R.layout.article_list_fragment_lollipop, container, false);
        } else {

            view = inflater.inflate(R.layout.article_list_fragment, container, false);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            initialLoadLollipop = view.findViewById(R.id.initialLoadLollipop);
            initialLoadLollipop.loadUrl(getString(R.string.cssWebAnimation));

            // The animation is made visible only while the request is in flight. A finished task
            // leaves its visibility unchanged here.
            if (articlesRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)) {

                initialLoadLollipop.setVisibility(View.VISIBLE);
            }
        } else {

            initialLoadWebAnimation = view.findViewById(R.id.initialLoadWebAnimation);
            initialLoadWebAnimation.loadUrl(getString(R.string.cssWebAnimation));

            if (articlesRequestTask.getStatus().equals(AsyncTask.Status.RUNNING)) {

                initialLoadWebAnimation.setVisibility(View.VISIBLE);
            }
        }

        articlesRecyclerView = view.findViewById(R.id.list);

        // The starting span count is 1 or 2, from getDeviceSizeClass.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, this.getDeviceSizeClass());
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                boolean sw600dpi = false;

                if (deviceType.equals("sw600dpi")) {

                    Configuration configuration = getResources().getConfiguration();

                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        sw600dpi = true;
                    }
                }

                // Worked case: in a two-column grid, positions 0, 15 and 30 return 2 and fill a
                // whole row. In a one-column grid every item takes 1.
                if (getDeviceSizeClass() > 1 || sw600dpi) {

                    if (position % 15 == 0) {

                        return 2;
                    }
                }

                return 1;
            }
        });

        articlesListAdapter = new ArticleListAdapter((AppCompatActivity) getActivity());
        articlesListAdapter.setArticleRequestCategory(categoryId);
        articlesListAdapter.setSpan(this.getDeviceSizeClass());

        // Cached articles are shown at once, so the loading animation is hidden.
        if (articleArrayList.size() > 0) {

            articlesListAdapter.setArticles(articleArrayList);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

                initialLoadLollipop.setVisibility(View.GONE);
            } else {

                initialLoadWebAnimation.setVisibility(View.GONE);
            }
        }

        // Assigned before the layout manager is attached, so getSpanSize (called during layout)
        // and recyclerViewSetMargins see a non-null value.
        deviceType = getResources().getString(R.string.device_type);

        articlesRecyclerView.setLayoutManager(layoutManager);
        articlesRecyclerView.setAdapter(articlesListAdapter);

        // The inflated view is wrapped in the swipe layout, which is returned as the fragment's
        // root view.
        swipeRefreshLayout = new ListFragmentSwipeRefreshLayout(context, articlesRecyclerView);
        swipeRefreshLayout.addView(view);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Clears the database, the in-memory list and the adapter before fetching page 1
                // again, so the new results replace the old ones instead of adding to them.
                tdjViewModel.db.deleteArticles();
                articleArrayList.clear();
                articlesListAdapter.setRefreshArticlesFlag(true);
                articlesListAdapter.setArticles(new ArrayList<Article>());

                articlesRequestTask  = new ArticlesRequestTask(getActivity());
                articlesRequestTask.addListener(ArticleListFragment.this).setRequestType(ArticlesRequestTask.ArticleRequestType.MULTI).setPaginatorPage(1).setPaginatorLimit(30).execute(articlesUrl, categoryId);
            }
        });

        // hasConnection is only read here, so swipe refresh stays disabled for this view even if
        // the network returns later.
        if (!hasConnection) {

            swipeRefreshLayout.setEnabled(false);
        }

        // Relies on both view and deviceType, which are assigned above.
        this.recyclerViewSetMargins();

        return swipeRefreshLayout;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A request that onPause cancelled before any article arrived is started again.
        if (articlesRequestTask.isCancelled() && articleArrayList.size() == 0) {

            articlesRequestTask = new ArticlesRequestTask(getActivity());
            articlesRequestTask.addListener(this).setRequestType(ArticlesRequestTask.ArticleRequestType.MULTI).setPaginatorLimit(30).setPaginatorPage(1).execute(articlesUrl, categoryId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any in-flight request when the fragment leaves the foreground.
        articlesRequestTask.cancel(true);

        if (swipeRefreshLayout != null) {

            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * A null list is treated as a failed load: refreshing stops and hasConnection becomes false.
     * An empty list stops refreshing and hides the loading animation, as a failed load does.
     */
    public void articlesFinishedLoading(ArrayList<Article> articlesList) {

        final List<Article> listForDatabaseInsert = articlesList;

        if (articlesList != null) {

            if (articlesList.size() == 0) {

                swipeRefreshLayout.setRefreshing(false);
                articlesFailedLoading("");
                return;
            }

            // The Runnable is called through run(), so the inserts happen inline on the calling
            // thread before the adapter is updated.
            new Runnable() {

                @Override
                public void run() {

                    try {

                        int listSize = listForDatabaseInsert.size();

                        for (int i = 0; i < listSize; i++) {

                            if (Thread.currentThread().isInterrupted()) {

                                break;
                            }

                            Article article = listForDatabaseInsert.get(i);
                            tdjViewModel.db.addArticle(article);

                            // featuredMedia is parsed as an integer, and an id above zero with no
                            // row yet gets one through addNewFeaturedMedia. A non-numeric value
                            // throws, is caught below, and stops the remaining inserts.
                            if (Integer.parseInt(article.featuredMedia) > 0) {

                                if (tdjViewModel.db.getFeaturedMedia(Integer.parseInt(article.featuredMedia)).isEmpty()) {

                                    tdjViewModel.db.addNewFeaturedMedia(Integer.parseInt(article.featuredMedia));
                                }
                            }
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }.run();

            // The adapter is handed only this batch, while articleArrayList keeps the union with
            // earlier batches.
            articlesListAdapter.setArticles(articlesList);

            for (Article article : articlesList) {

                // contains compares with Article.equals, so an article already in the list is not
                // added twice.
                if (!articleArrayList.contains(article)) {

                    articleArrayList.add(article);
                }
            }

            if (swipeRefreshLayout.isRefreshing()) {

                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.destroyDrawingCache();
                swipeRefreshLayout.clearAnimation();
            }
        } else {

            swipeRefreshLayout.setRefreshing(false);

            hasConnection = false;
        }

        // Reached for null and non-empty results; the empty case returned earlier after
        // articlesFailedLoading.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (View.GONE != initialLoadLollipop.getVisibility()) {

                initialLoadLollipop.setVisibility(View.GONE);
            }
        } else {

            if (View.GONE != initialLoadWebAnimation.getVisibility()) {

                initialLoadWebAnimation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only hides the loading animation; the error text is not used.
     */
    public void articlesFailedLoading(String error) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            initialLoadLollipop.setVisibility(View.GONE);
        } else {

            initialLoadWebAnimation.setVisibility(View.GONE);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read again from the resources of the new configuration.
        String deviceType = getResources().getString(R.string.device_type);
        GridLayoutManager layoutManager = (GridLayoutManager) articlesRecyclerView.getLayoutManager();

        // Uses the same rules as getDeviceSizeClass. The adapter's span is updated only in the
        // sw600dpi-portrait and fallback branches.
        if (deviceType.equals("normal")) {

            layoutManager.setSpanCount(1);
        } else if (deviceType.equals("sw600dpi") && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            layoutManager.setSpanCount(1);
            ((ArticleListAdapter) articlesRecyclerView.getAdapter()).setSpan(1);
        } else {

            layoutManager.setSpanCount(2);
            ((ArticleListAdapter) articlesRecyclerView.getAdapter()).setSpan(2);
        }

        ArticleListAdapter adapter = ((ArticleListAdapter) articlesRecyclerView.getAdapter());

        RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(articlesRecyclerView);

        // Rebinds the visible items plus two on each side, clamped to the adapter's range.
        // Example: first visible 5, last visible 9, 10 items gives start 3 and end min(11, 9) = 9.
        int start = 0;
        int end = 0;

        if (helper.findFirstVisibleItemPosition() - 2 < 0) {

            start = 0;
        } else {

            start = helper.findFirstVisibleItemPosition() - 2;
        }

        if (helper.findLastVisibleItemPosition() + 2 > adapter.getItemCount() - 1) {

            end = adapter.getItemCount() - 1;
        } else {

            end = helper.findLastVisibleItemPosition() + 2;
        }

        for (int i = start; i <= end; i++) {

            adapter.notifyItemChanged(i);
        }

        articlesRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns 1 when not attached to an activity, for "normal", or for "sw600dpi" in portrait, and
     * 2 otherwise, including any other device type. The activity check runs first because
     * getResources throws when the fragment is not attached.
     */
    private int getDeviceSizeClass() {

        if (this.getActivity() == null) {

            return 1;
        }

        Resources resources = getResources();
        String deviceType = resources.getString(R.string.device_type);

        if (deviceType.equals("normal")) {

            return 1;
        } else if (deviceType.equals("sw600dpi") && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            return 1;
        } else if (deviceType.equals("sw600dpi") && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            return 2;
        }

        return 2;
    }

    private void recyclerViewSetMargins() {

        // The cast requires the list's parent to be a RelativeLayout. The margins below are in
        // pixels.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.list).getLayoutParams();

        int orientation = getResources().getConfiguration().orientation;

        // Portrait: "normal" and "large-xhdpi" get no margin; every other type gets 50 px on each
        // side and 10 px on top.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (this.deviceType.equals("normal") || this.deviceType.equals("large-xhdpi")) {

                layoutParams.setMargins(0, 0, 0, 0);
            } else if (this.deviceType.equals("sw600dpi")) {

                layoutParams.setMargins(50, 10, 50, 0);
            } else {

                layoutParams.setMargins(50, 10, 50, 0);
            }
        }

        // Landscape: "normal" and "large-xhdpi" get 50 px sides, "sw600dpi" gets only 10 px on
        // top, and other types get 150 px sides and 10 px on top. Any other orientation value
        // leaves the params as they were.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (this.deviceType.equals("normal") || this.deviceType.equals("large-xhdpi")) {

                layoutParams.setMargins(50, 0, 50, 0);
            } else if (this.deviceType.equals("sw600dpi")) {

                layoutParams.setMargins(0, 10, 0, 0);
            } else {

                layoutParams.setMargins(150, 10, 150, 0);
            }
        }

        view.findViewById(R.id.list).setLayoutParams(layoutParams);
    }
}
