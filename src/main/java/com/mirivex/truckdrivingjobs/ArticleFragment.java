/*
 * Shows one stored article, looked up by id through the view model's db, with its featured image,
 * title, age label and HTML body. The body goes through a fixed chain of string rewrites and is
 * then loaded into a WebView, and any link tapped in it opens in a Custom Tab. On API 21 and 22 a
 * separate layout with a LollipopFixedWebView is used, and every branch on that API check must
 * agree so the matching view is found. With a network, onCreate starts one single-article request
 * per related post, and all request tasks report to articlesFinishedLoading. That callback only
 * acts after linkToInternalArticleReference has set internalArticleClicked, and then swaps in a
 * new ArticleFragment. Horizontal margins follow orientation and the device_type string resource.
 */
package com.mirivex.truckdrivingjobs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirivex.truckdrivingjobs.classes.ArticlesRequestTask;
import com.mirivex.truckdrivingjobs.classes.LollipopFixedWebView;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Article;
import com.mirivex.truckdrivingjobs.objects.FeaturedMedia;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the request-task listener so that both the related-post requests and the
 * internal-link request report back to this fragment.
 */
public class ArticleFragment extends Fragment implements ArticlesRequestTask.ArticleRequestTaskInterface {

    /**
     * articlesFinishedLoading builds its bundle with the literal strings "article_id" and
     * "category_id", so these two keys must keep the same values.
     */
    private static final String ARTICLE_ID = "article_id";
    private static final String CATEGORY_ID = "category_id";
    private String articleId;
    private String categoryId;
    private FeaturedMedia featuredMedia;
    private FloatingActionButton shareButton;
    /**
     * Category value given to fragments opened through an internal article link.
     */
    private static final String CATEGORY_INTERNAL_REFERENCE = "internally_referenced";

    public List<Article> popularArticles = new ArrayList<>();
    public List<Article> relatedArticles = new ArrayList<>();
    public LinearLayout linearLayout;
    public RecyclerView relatedArticlesRecyclerView;
    public LinearLayout relatedArticlesLinearLayout;
    public View view;
    public String articlesUrl;
    private TDJViewModel tdjViewModel;
    /**
     * String forms of the related post ids, kept in the order their requests were started.
     */
    private ArrayList<String> relatedPostIds = new ArrayList<>();
    public WebView webView;
    public LollipopFixedWebView webViewLollipop;
    /**
     * Read from the "notification_load" argument, which getBoolean reads as false when it is
     * absent.
     */
    private Boolean articleLoadedByNotification = false;
    /**
     * Set by linkToInternalArticleReference and cleared by the first non-empty result in
     * articlesFinishedLoading. Related-post requests report to the same listener, so any non-empty
     * result that arrives while this is set is handled as the linked article.
     */
    private boolean internalArticleClicked = false;

    /**
     * With this factory no category is stored, so categoryId is null after onCreate.
     */
    public static ArticleFragment newInstance(String articleId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ArticleFragment newInstance(String articleId, String categoryId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARTICLE_ID, articleId);
        args.putString(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no arguments, articleId stays null and is still passed to getArticleById below.
        if (getArguments() != null) {
            articleId = getArguments().getString(ARTICLE_ID);   //article ID as String
            categoryId = getArguments().getString(CATEGORY_ID);
            articleLoadedByNotification = getArguments().getBoolean("notification_load");
        }

        // Request URL from resources, passed as the first execute argument of every related-post
        // request.
        articlesUrl = getString(R.string.article_request_url);

        // Create the view model through the application's AndroidViewModel factory.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(ArticleFragment.this.getActivity().getApplication()).create(TDJViewModel.class);

        // When a network is available, this result is dereferenced below without a null check.
        Article article = tdjViewModel.db.getArticleById(articleId);


        // Offline, no related posts are requested at all.
        if (netCheckIn(getContext())) {

            if (article.relatedPosts != null) {
                // One SINGLE-type task is started per related post, each with this fragment as
                // listener, so three related ids give three requests and three callbacks.
                for (int i = 0; i < article.relatedPosts.length; i++) {    //get related posts objects
                    String nextRelatedPost = String.valueOf(article.relatedPosts[i]);
                    relatedPostIds.add(nextRelatedPost);

                    ArticlesRequestTask articlesTask = new ArticlesRequestTask(getActivity());
                    articlesTask.setRequestType(ArticlesRequestTask.ArticleRequestType.SINGLE);
                    articlesTask.addListener(this);
                    articlesTask.execute(articlesUrl, String.valueOf(article.relatedPosts[i]));
                }
            }

        }

    }

    /**
     * Chooses the layout by API level: 21 and 22 get the lollipop layout, all other levels get the
     * standard one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)
            view = inflater.inflate(R.layout.fragment_article_lollipop, container, false);
        else
            view = inflater.inflate(R.layout.fragment_article, container, false);



        Context context = getContext();

        shareButton = view.findViewById(R.id.shareButton);

        linearLayout = view.findViewById(R.id.outerLayout);
        ScrollView scrollView = view.findViewById(R.id.articleScrollView);
        scrollView.setSmoothScrollingEnabled(true);


        // Fetches the article from the db again instead of reusing the copy read in onCreate.
        final Article article = tdjViewModel.db.getArticleById(articleId); //retrieves existing article by id

        // A null featuredMedia id counts as "0", meaning no image. A string that is not numeric
        // makes parseInt throw NumberFormatException.
        int featuredMediaId = Integer.parseInt(article.featuredMedia != null ? article.featuredMedia : "0");

        // For ids of zero or less, the featuredMedia field keeps whatever value it already has,
        // which is null on a first view.
        if (featuredMediaId > 0) {
            featuredMedia = tdjViewModel.db.getFeaturedMedia(Integer.parseInt(article.featuredMedia)); //uses access object

            // An empty cached record triggers a network fetch. On completion the field is replaced
            // and the image is drawn again, and on failure nothing changes.
            if (featuredMedia.isEmpty()) {
                FeaturedMediaRequestTask featuredMediaRequestTask = new FeaturedMediaRequestTask(getActivity());
                featuredMediaRequestTask.setFeaturedMediaTaskListener(new FeaturedMediaRequestTask.FeaturedMediaTaskListener() {
                    @Override
                    public void onCompletion(FeaturedMedia fetchedMedia) {
                        featuredMedia = fetchedMedia;
                        setArticleImage();
                    }

                    @Override
                    public void onFailure() {
                    }
                });

                // The info URL comes from the empty cached object, built for this article.
                String featuredMediaUrl = featuredMedia.getFeaturedMediaInfoUrl(article);
                featuredMediaRequestTask.execute(featuredMediaUrl);
            }
        }

        // Runs at once with the cached data. When a fetch was started, this first call finds empty
        // media and shows the no-image layout, and onCompletion calls it again once the media
        // arrives.
        setArticleImage();

        TextView articleTitle = view.findViewById(R.id.articleTitle);
        // Html.fromHtml decodes entities and markup in the stored title.
        articleTitle.setText(Html.fromHtml(article.title));



        // Age label rules: 0 hours gives " <1 HR AGO ", and 5 hours gives "5HR AGO". A negative
        // value matches no rule, so the label stays empty.
        Integer diffInHours = article.getHoursSinceArticle();

        String dateCreated = "";

        if (diffInHours==0)
            dateCreated = " <1 HR AGO ";
        else if (diffInHours>=1 &&
                diffInHours<24) {
            dateCreated = String.valueOf(diffInHours) + "HR AGO";
        }
        // Integer division, so 24 to 47 hours count as one day. For example, 30 hours gives "1D
        // AGO", and 240 hours gives "10D AGO".
        int diffInDays = diffInHours/24;

        if (diffInDays >= 1 && diffInDays <= 10) {
            dateCreated = String.valueOf(diffInDays) + "D AGO";
        }

        // Past 240 hours the relative label is overwritten. For example, 241 hours first gives
        // "10D AGO", then the absolute upper-cased date from parseDate.
        if (diffInHours > 240) {
            dateCreated = parseDate(article.getDateGmtString());
        }
        TextView articleDate = view.findViewById(R.id.articleDate);
        articleDate.setText(dateCreated);

        TextView articleCategoryTextView = view.findViewById(R.id.articleCategoryTextView);
        // setCategory returns an empty string, so this label is blank.
        String category = setCategory();
        articleCategoryTextView.setText(category);

        // Same API check as the layout inflation, so the WebView looked up here is the one that
        // was inflated.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            webViewLollipop = view.findViewById(R.id.mainWebViewLollipop);
            webViewLollipop.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = webViewLollipop.getSettings();
            webSettings.setJavaScriptEnabled(true);
        } else {
            webView = view.findViewById(R.id.mainWebView);
            webView.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        }

        // Order of rewrites: wrap iframes, switch protocol-relative YouTube sources to https,
        // encode U+2019, then run replaceStyle. replaceStyle runs last, so its paragraph splitting
        // also applies to the text the earlier steps produced.
        article.content = embedVideoStyles(article.content);
        article.content = fixOldYoutubeReferences(article.content);
        article.content = webContentParse(article.content);
        article.content = replaceStyle(article.content);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The asset base URL lets the relative fonts/ URLs in getStyleString resolve to the
            // app's assets.
            webViewLollipop.loadDataWithBaseURL("file:///android_asset/", article.content, "text/html", "utf-8", null);
            // Returning true for every URL stops the WebView from navigating itself, so each
            // tapped link opens in a Custom Tab with a white toolbar.
            webViewLollipop.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) { //overridden so links open in a custom tab

                    CustomTabsIntent.Builder builder =
                            new CustomTabsIntent.Builder();

                    // API 23 and later use the getColor overload that takes a Theme, and older
                    // levels use the single-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        builder.setShowTitle(true)
                                .setToolbarColor(getResources().getColor(android.R.color.white, getResources().newTheme()))
                                .setSecondaryToolbarColor(getResources().getColor(android.R.color.white, getResources().newTheme()))
                        ;
                    }
                    else {
                        builder.setShowTitle(true)
                                .setToolbarColor(getResources().getColor(android.R.color.white))
                                .setSecondaryToolbarColor(getResources().getColor(android.R.color.white))
                        ;

                    }


                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                            Uri.parse(
                                    "android-app://" + getActivity().getPackageName()));
                    customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                    return true;
                }

            });


        }

        else {
            // Mirrors the Lollipop branch for the standard WebView.
            webView.loadDataWithBaseURL("file:///android_asset/", article.content, "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) { //overridden so links open in a custom tab

                    CustomTabsIntent.Builder builder =
                            new CustomTabsIntent.Builder();

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        builder.setShowTitle(true)
                                .setToolbarColor(getResources().getColor(android.R.color.white, getResources().newTheme()))
                                .setSecondaryToolbarColor(getResources().getColor(android.R.color.white, getResources().newTheme()))
                        ;
                    }
                    else {
                        builder.setShowTitle(true)
                                .setToolbarColor(getResources().getColor(android.R.color.white))
                                .setSecondaryToolbarColor(getResources().getColor(android.R.color.white))
                        ;

                    }

                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                            Uri.parse(
                                    "android-app://" + getActivity().getPackageName()));
                    customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                    return true;
                }
            });

        }
        return view;
    }

    /**
     * Picks an image URL from the featured media and loads it, or else shows the alternate layout
     * and re-anchors the share button. Below API 21, and when the media is null or empty, the
     * no-image layout is used.
     */
    private void setArticleImage() {
        ImageView imageView = view.findViewById(R.id.article_image);

        if (featuredMedia != null) {
            if (!featuredMedia.isEmpty() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String path = "";

                // Later checks overwrite earlier ones, so large wins over full, which wins over
                // medium. For example, with medium and full set and large null, the path is full.
                if (featuredMedia.medium != null)
                    path = featuredMedia.medium;

                if (featuredMedia.full != null)
                    path = featuredMedia.full;

                if (featuredMedia.large != null)
                    path = featuredMedia.large;

                // If none of the three sizes is set, no image is loaded and the alternate layout
                // is not shown either.
                if (!path.equals("")) {
                    Picasso.get().load(path).into(imageView);
                }
                //else there is no image available to display
            } else {
                //article has no image
                view.findViewById(R.id.fabAltCoordinatorLayout).setVisibility(View.VISIBLE);

                // Anchors the share button at the center of the alternate layout.
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) shareButton.getLayoutParams();
                p.setAnchorId(R.id.fabAltCoordinatorLayout);  // id of the anchor you want to set
                p.anchorGravity = Gravity.CENTER;
                shareButton.setLayoutParams(p);
            }
        } else {
            //article has no image
            view.findViewById(R.id.fabAltCoordinatorLayout).setVisibility(View.VISIBLE);

            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) shareButton.getLayoutParams();
            p.setAnchorId(R.id.fabAltCoordinatorLayout);  // id of the anchor you want to set
            p.anchorGravity = Gravity.CENTER;
            shareButton.setLayoutParams(p);
        }

    }

    /**
     * Restores WebView state from a saved bundle by looking the view up in the whole activity,
     * then applies margins for the current configuration. This needs linearLayout, which
     * onCreateView sets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                webViewLollipop = getActivity().findViewById(R.id.mainWebViewLollipop);
                webViewLollipop.restoreState(savedInstanceState);
            } else {
                webView = getActivity().findViewById(R.id.mainWebView);
                webView.restoreState(savedInstanceState);
            }

        }

        setMargins(getResources().getConfiguration());

    }

    /**
     * Ignores empty results and all results while no internal link is pending. Otherwise it clears
     * the flag first, so later callbacks are ignored, and opens the first returned article.
     */
    @Override
    public void articlesFinishedLoading(ArrayList<Article> articles) {
        if (articles.size() == 0) return;
        else if (internalArticleClicked) {
            internalArticleClicked = false;

            // Only the first article of the result is used.
            Article internalArticle = articles.get(0);
            final Bundle bundle = new Bundle();
            // These keys must match ARTICLE_ID and CATEGORY_ID, which the new fragment's onCreate
            // reads.
            bundle.putString("article_id", internalArticle.ID);
            bundle.putString("category_id", CATEGORY_INTERNAL_REFERENCE);

            Fragment articleFragment = new ArticleFragment();
            articleFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

// Replace whatever is in the fragment_container view with this fragment,
// and add the transaction to the back stack so the user can navigate back
            transaction.replace(R.id.article_frame, articleFragment, "ArticleFragment" + internalArticle.ID);
            // The back-stack name equals the tag, so Back returns to this article.
            transaction.addToBackStack("ArticleFragment" + internalArticle.ID);

// Commit the transaction
            transaction.commit();
        }

    }

    /**
     * Failures are ignored, so a pending internal link keeps internalArticleClicked set.
     */
    @Override
    public void articlesFailedLoading(String message) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies margins when the activity handles configuration changes itself.
        setMargins(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    public String webContentParse(String content) {
        // U+2019 (right single quotation mark) is rewritten as the &apos; entity.
        return content.replace("\u2019", "&apos;");
    }

    /**
     * Replaces a head that holds only one text/css style block with getStyleString, wraps the body
     * in a story div, and splits the text into paragraphs. If the head does not match that exact
     * shape, no custom style is injected.
     */
    @NonNull
    public String replaceStyle(String str) {
        String stringWithNewStyle = str;

        // The head, style and closing tags may only be separated by whitespace, and the style body
        // must contain no '<'.
        Pattern originStylePattern = Pattern.compile("<head>\\s+<style type=\"text\\/css\">[^<]+<\\/style>\\s+<\\/head>");
        Matcher matcher = originStylePattern.matcher(stringWithNewStyle);
        if (matcher.find())
            stringWithNewStyle = matcher.replaceAll(getStyleString());

        matcher = Pattern.compile("<body>").matcher(stringWithNewStyle);
        if (matcher.find())
            stringWithNewStyle = matcher.replaceAll("<body><div class=\"story\">");

        matcher = Pattern.compile("</body>").matcher(stringWithNewStyle);
        // The closing "</p>" ends the last paragraph opened by the CRLF split below.
        if (matcher.find())
            stringWithNewStyle = matcher.replaceAll("</p></div></body>");

        // Only the first match is changed, and $1 keeps the matched text. For example, "</h3>\n
        // Text" becomes "</h3>\n  <p>Text". The lookahead checks for a word character without
        // consuming it.
        matcher = Pattern.compile("(<\\/h3>\\n\\s+(?=\\w)|\\/><\\/div>)").matcher(stringWithNewStyle);
        if (matcher.find())
            stringWithNewStyle = matcher.replaceFirst("$1<p>");

        // Each run of CRLF pairs becomes one paragraph break, so "a\r\n\r\nb" becomes "a</p><p>b".
        // A lone "\n" is left as it is.
        matcher = Pattern.compile("(\\r\\n)+").matcher(stringWithNewStyle);
        if (matcher.find())
            stringWithNewStyle = matcher.replaceAll("</p><p>");

        return stringWithNewStyle;
    }

    /**
     * Removes 2-to-4-digit width and height values, with an optional px, while keeping the
     * attribute or property name and any closing quote. For example, width="600" becomes width="",
     * and "width: 300px;" becomes "width: ;". For 500% neither 500 (followed by %) nor 50
     * (followed by 0) passes the lookahead, so it is left alone.
     */
    public String getRidOfAnnoyingFixedWidths(String str) {
        String noWidthStyle = str;
        Pattern widthPattern = Pattern.compile("(\"?width(:|=)(\"|\\s)?)(\\d{2,4}(px)?)(\"?)(?!%|0)");
        Matcher widthMatcher = widthPattern.matcher(noWidthStyle);
        if (widthMatcher.find()) {
            noWidthStyle = widthMatcher.replaceAll("$1$6");
        }

        Pattern heightPattern = Pattern.compile("(\"?height(:|=)(\"|\\s)?)(\\d{2,4}(px)?)(\"?)(?!%|0)");
        Matcher heightMatcher = heightPattern.matcher(noWidthStyle);
        if (heightMatcher.find()) {
            noWidthStyle = heightMatcher.replaceAll("$1$6");
        }

        return noWidthStyle;
    }


    /**
     * On each line, the span from the first "<iframe " to the last "></iframe>" is wrapped in a
     * vid-container div. getStyleString styles that div as a box with a fixed aspect ratio and
     * stretches the iframe to fill it.
     */
    public String embedVideoStyles(String str) {
        String embeddedVideoStyle = str;
        Pattern videoIframePattern = Pattern.compile("(<iframe .*><\\/iframe>)");
        Matcher videoIframeMatcher = videoIframePattern.matcher(embeddedVideoStyle);
        if (videoIframeMatcher.find()) {

            embeddedVideoStyle = videoIframeMatcher.replaceAll("<div class=\"vid-container\">$1</div>");

        }
        return embeddedVideoStyle;
    }

    public String fixOldYoutubeReferences(String str) {
        String newVideoUrlString = str;

        if (newVideoUrlString.contains("src=\"//www.youtube")) {
            newVideoUrlString = newVideoUrlString.replace("src=\"//www", "src=\"https://www");
        }

        return newVideoUrlString;
    }

    /**
     * Sets equal left and right margins on the outer layout, scaled by scaledDensity and chosen by
     * device_type and orientation. Portrait gives 0, 50 or 100, and landscape gives 50, 75 or 150,
     * for normal/large-xhdpi, sw600dpi and any other type. For example, at scale 2.0, sw600dpi in
     * landscape gets 150 px on each side. Other orientation values leave the margins unchanged.
     */
    public void setMargins(Configuration newConfig) {

        final Resources res = getResources();
        final float scale = res.getDisplayMetrics().scaledDensity;
        String deviceType = res.getString(R.string.device_type);
        double curfactor = scale;


        ViewGroup.MarginLayoutParams lmp = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (deviceType.equals("normal") ||
                    deviceType.equals("large-xhdpi")) {
                lmp.setMargins(0, 0, 0, 0);
            } else if (deviceType.equals("sw600dpi"))
                lmp.setMargins((int) (50 * curfactor), 0, (int) (50 * curfactor), 0);
            else lmp.setMargins((int) (100 * curfactor), 0, (int) (100 * curfactor), 0);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (deviceType.equals("normal") ||
                    deviceType.equals("large-xhdpi")) {
                int newFactor = (int) (50 * curfactor);
                lmp.setMargins(newFactor, 0, newFactor, 0); //normal or large-xhdpi devices
            } else if (deviceType.equals("sw600dpi"))
                lmp.setMargins((int) (75 * curfactor), 0, (int) (75 * curfactor), 0);
            else lmp.setMargins((int) (150 * curfactor), 0, (int) (150 * curfactor), 0);
        }
    }

    /**
     * Moves the given Calendar itself into the default time zone, then formats it. The output is a
     * 12-hour hour without padding, minutes, upper-case AM/PM, the zone abbreviation, the full
     * month name, the day without padding and a four-digit year.
     */
    public String parseDateForLocalTime(Calendar date) {
        Locale locale = this.getResources().getConfiguration().locale;
        TimeZone localTimeZone = TimeZone.getDefault();
        date.setTimeZone(localTimeZone);
        return String.format(locale, "%1$tl:%1$tM %1$Tp %1$tZ, %1$tB %1$te, %1$tY", date);
    }

    /**
     * Removes only the first entry whose ID matches this article.
     */
    public void removeThisArticleFromPopularArticles() {

        for (Article article : popularArticles) {

            if (article.ID.equals(articleId)) {
                popularArticles.remove(article);
                // Leaving the loop right after remove prevents the ConcurrentModificationException
                // that the for-each iterator would throw on its next step.
                break;
            }

        }


    }

    /**
     * Replaces unsupported characters in text
     *
     * @param text the text to clean
     * @return the cleaned string (for use in text views)
     */
    public String cleanText(String text) {
        // Only these eight numeric entities are decoded. Any other entity passes through
        // unchanged.
        return text.replace("&#215;", "×")
                .replace("&#8211;", "–")
                .replace("&#8212;", "—")
                .replace("&#8216;", "‘")
                .replace("&#8217;", "’")
                .replace("&#8220;", "“")
                .replace("&#8221;", "”")
                .replace("&#8230;", "…");
    }

    /**
     * Returns true only when an active network is connected or connecting.
     */
    public boolean netCheckIn(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null and this call throws. The
            // catch then returns false, as it does for a null context.
            cm.getActiveNetworkInfo().isConnectedOrConnecting();

            // test for connection
            Log.d("", "Net avail:" + cm.getActiveNetworkInfo().isConnectedOrConnecting());

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null // connected to the internet
                    && activeNetworkInfo.isConnectedOrConnecting()) {
                Log.d("", "Network available:true");
                return true;
            } else {

                Log.d("", "Network available:false");
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Expects text like "yyyy-MM-ddTHH:mm:ss". Every T is replaced by a space before parsing.
     */
    public String parseDate(String givenDateString) {
        String modifiedString = givenDateString.replace("T", " ");

        Date date = null;
        // Neither format sets a time zone or locale, so both use the device defaults, and the day
        // shown is the one written in the input.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
            date = sdf.parse(modifiedString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy");
        String result = sdf2.format(date);
        // Prints the full month name, a two-digit day and the year, all upper-cased.
        return result.toUpperCase();
    }

    /**
     * Sets the flag before the request starts, so the result in articlesFinishedLoading is treated
     * as a link to open.
     */
    private void linkToInternalArticleReference(String postId) {
        internalArticleClicked = true;

        ArticlesRequestTask articlesTask = new ArticlesRequestTask(getActivity());
        articlesTask.setRequestType(ArticlesRequestTask.ArticleRequestType.SINGLE);
        articlesTask.addListener(this);

        // Reads the same URL resource as articlesUrl, but through the activity.
        articlesTask.execute(getActivity().getString(R.string.article_request_url), postId);

    }

    /**
     * Always returns an empty string.
     */
    private String setCategory() {
        return "";
    }

    /**
     * CSS injected by replaceStyle. It sets up two font faces loaded from the asset fonts folder,
     * story and paragraph styles for the wrappers replaceStyle adds, and the vid-container box
     * used by embedVideoStyles. It also hides h1.app, h2.app and .img-wrp.
     */
    public String getStyleString() {
        return  "<html><header>" +
                "<style> \n" +
                "@font-face { \n" +
                "\t font-family: 'SourceSansPro-Regular'; \n" +
                "\t src: url('fonts/SourceSansPro-Regular.ttf'); \n" +
                "} \n" +
                "@font-face { \n" +
                "\t font-family: 'SourceSansPro-SemiBold'; \n" +
                "\t src: url('fonts/SourceSansPro-SemiBold.ttf'); \n" +
                "}\n" +
                "body{ \n" +
                "\tfont-family: 'SourceSansPro-Regular'; \n" +
                "\tpadding: 0px; margin: 0px; \n" +
                "} \t\n" +
                "img { \n" +
                "\tmax-width: 100%; \n" +
                "\tborder:0px solid #dddddd; \n" +
                "} \t\n" +
                ".top { \n" +
                "\tbackground:#003267; \n" +
                "\twidth:100%; \n" +
                "\tfloat:left; \n" +
                "\tpadding-bottom:20px; \n" +
                "} \t\n" +
                ".top h1 { \n" +
                "\tcolor:#FFFFFF; \n" +
                "\tfont-size:32px; \n" +
                "\tline-height:48px; \n" +
                "\tpadding: 20px 20px 0px 20px; \n" +
                "} \t\n" +
                "h2 {\n"+
                "\tcolor:#034176; \n" +
                "}\t\n" +
                ".vid-container {\n" +
                "\tposition: relative;\n" +
                "\tpadding-bottom: 50%;\n" +
                "\tpadding-top: 35px; height: 0; overflow: hidden;\n" +
                "}\n" +
                ".vid-container iframe,\n" +
                ".vid-container object,\n" +
                ".vid-container embed {\n" +
                "\tposition: absolute;\n" +
                "\ttop: 0;\n" +
                "\tleft: 0;\n" +
                "\twidth: 100%;\n" +
                "\theight: 100%;\n" +
                "}\n" +
                ".byline { \n" +
                "\tcolor:#ffffff; \n" +
                "\tfont-size:12px; \n" +
                "\twidth:100%; \n" +
                "\tfloat:left; \n" +
                "} \t\n" +
                ".story { \n" +
                "\tbackground:#ffffff; \n" +
                "\tpadding:20px; \n" +
                "\tpadding-top:20px; \n" +
                "\tfloat:left; \n" +
                "} \t\n" +
                ".story p { \n" +
                "\tfont-size:14px; \n" +
                "\tline-height:24px; \n" +
                "\tfont-weight: 400; \n" +
                "} \t\n" +
                ".text-right { \n" +
                "\ttext-align: \n" +
                "\tright; \n" +
                "\twidth:40%; \n" +
                "\tfloat:right; \n" +
                "\tpadding:0px 20px; \n" +
                "\tcolor:#FFFFFF; \n" +
                "} \t\n" +
                ".text-left { \n" +
                "\ttext-align:left; \n" +
                "\twidth:35%; \n" +
                "\tfloat:left; \n" +
                "\tpadding:0px 20px; \n" +
                "\tcolor:#FFFFFF; \n" +
                "} \n" +
                ".wp-caption-text { \n" +
                "\tmargin: 5px 0 15px;\n" +
                "\tfont-family: 'SourceSansPro-SemiBold';\n" +
                "\tfont-size: 13px; color:#999\n" +
                "}\n" +
                "h1.app { \n" +
                " display:none; \n" +
                "} \n" +
                "h2.app { \n" +
                " display:none; \n" +
                "} \n" +
                ".img-wrp { \n" +
                " display:none; \n" +
                "} \n" +
                "</style></header>";

    }

}
