/*
 * Fetches articles from a JSON endpoint on a worker thread and turns each array item into an
 * Article, storing a featured media row for it through the view model's db. Callers set the
 * request type, page, page size and listener with the chained setters, then call execute with the
 * endpoint URL and a topic, search term or article id. onPostExecute runs on the main thread and
 * hands the list or a failure text to the listener, then resets the page size to 15. Other public
 * methods filter an Article, build a media info URL and pull an image tag out of HTML content.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.mirivex.truckdrivingjobs.FeaturedMediaRequestTask;
import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Article;
import com.mirivex.truckdrivingjobs.objects.FeaturedMedia;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesRequestTask extends AsyncTask<String, String, String>{

    /**
     * Both callbacks run on the main thread from onPostExecute. Neither is called when the body is
     * empty and no failure text was set.
     */
    public interface ArticleRequestTaskInterface {
        void articlesFinishedLoading(ArrayList<Article> articles);
        void articlesFailedLoading(String err);
    }

    private ArticleRequestTaskInterface articleRequestTaskInterface;
    private TDJViewModel tdjViewModel;
    /**
     * Stays empty unless doInBackground sets it. onPostExecute reports a failure only when it is
     * non-empty.
     */
    private String failure = "";
    /**
     * The int and string forms of the page size are kept in step by setPaginatorLimit. The string
     * form goes into the query.
     */
    private Integer PAGINATOR_LIMIT_INT = 15;
    private String PAGINATOR_LIMIT_STRING = String.valueOf(PAGINATOR_LIMIT_INT);
    /**
     * Filled by doInBackground and handed to the listener. It stays null until a body has been
     * parsed as a JSON array.
     */
    ArrayList<Article> arrayListArticles;
    public enum ArticleRequestType {
        SINGLE,
        MULTI,
        SEARCH
    }
    private Integer PAGINATOR_PAGE_INT = 1;
    private String PAGINATOR_PAGE_STRING = String.valueOf(PAGINATOR_PAGE_INT);

    /**
     * MULTI unless setRequestType is called before execute. It decides how params[0] is built.
     */
    private ArticleRequestType articleRequestType = ArticleRequestType.MULTI;

    private List<Integer> authorRequests = new ArrayList<>();

    FragmentActivity activity;

    public ArticlesRequestTask(FragmentActivity activity) {
        this.activity = activity;
        // The view model's db is used from the worker thread to store media rows and to check
        // random ids for collisions.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(TDJViewModel.class);
    }

    public ArticlesRequestTask addListener(ArticleRequestTaskInterface listener) {
        articleRequestTaskInterface = listener;
        return this;
    }

    /**
     * Returns the raw body, with "" meaning failure. failure text is set when an exception is
     * caught or the reply is not 200, and onPostExecute then reports it.
     */
    @Override
    protected String doInBackground(String... params) {
    //params[0] (url) is the endpoint for api
    //params[1] is the topic, the search term or the article id, depending on the request type

    String response = "";

    try {
        HashMap<String, String> getQueries = new HashMap<>();

        // params[0] is overwritten with the final URL. SINGLE adds the id as a path segment, so
        // "api/posts" with "42" gives "api/posts/42". The other two types add paging and the term
        // through TDJ.getQueryString.
        switch (articleRequestType) {
            case SINGLE:
                params[0] = params[0] + "/" + params[1];
                break;
            case MULTI:
                //multi
                getQueries.put("page", PAGINATOR_PAGE_STRING);
                getQueries.put("per_page", PAGINATOR_LIMIT_STRING);
                getQueries.put("topic", params[1]);
                // With the defaults this asks for page 1 with 15 items for the topic in params[1].
                params[0] = params[0] + TDJ.getQueryString(getQueries);
                break;
            case SEARCH:
                //search
                getQueries.put("page", PAGINATOR_PAGE_STRING);
                getQueries.put("per_page", PAGINATOR_LIMIT_STRING);
                // Same paging as MULTI, but params[1] is sent as the search term instead of a
                // topic.
                getQueries.put("search", params[1]);
                params[0] = params[0] + TDJ.getQueryString(getQueries);
                break;
        }

        URL url = new URL(params[0]);
        // The cast needs an https URL. For an http URL the cast throws, and the general catch
        // turns that into failure text.
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

        // Below Android 5.0 the security provider is first updated through Google Play services,
        // then the connection is given a TLSv1.2 socket factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(activity);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                // Indicates that Google Play Services is either not installed or not up to date. Prompt
                // the user to correct the issue.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog has to be built on the UI thread, so it is posted there. The
                        // request carries on after the prompt.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setMessage("Please install Google Play Services to login on versions older than Android 5.0.");
                        dialog.setPositiveButton("OK", null);
                        dialog.create().show();
                    }
                });
            }
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source. If TLSv1.2 cannot be set up, the connection keeps its default factory.
                sslContext.init(null, null, null);
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException | KeyManagementException e) {

            }

        }

        urlConnection.setRequestMethod("GET");
        urlConnection.addRequestProperty("Cache-Control", "no-cache");

        int responseCode = urlConnection.getResponseCode();

        // Only a 200 reply is read. Any other code returns "" with the no-articles failure text.
        if(responseCode == HttpsURLConnection.HTTP_OK) {
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // read the entire stream into a String.
                byte[] bufferbytes = new byte[1024];
                int charsRead;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The body is read in 1024-byte chunks and decoded once at the end, so multi-byte
                // UTF-8 characters split across chunks stay intact.
                while ((charsRead = in.read(bufferbytes)) != -1) {
                    body.write(bufferbytes, 0, charsRead);
                }
                response = body.toString("UTF-8");
                urlConnection.disconnect();
            } catch (IOException e) {
                // A read error leaves response as "" and failure empty, so the listener hears
                // nothing for this run.
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
        } else {
            failure = "No articles were received. Please try again later.";
            urlConnection.disconnect();
            return "";
        }
    } catch (IOException e) {
        // The message is compared exactly. Any other IOException, or one without a message, gets
        // the generic text.
        if ("The target server failed to respond".equals(e.getMessage())) {
            failure = "Network problems detected. Please check your network settings and try again.";
        } else {
            failure = "No articles were received. Please try again later.";
        }
        return "";
    } catch (Exception e) {
        // Any exception other than an IOException reports its own message as the failure text.
        failure = e.getMessage();
        return "";
    }

    try {
        // Parsing runs here on the worker thread. An error stops the loop without a report, but
        // the body is still returned. The listener then gets the items parsed before the error, or
        // null if the body was not a JSON array.
        JSONArray jsonArray = new JSONArray(response);
        arrayListArticles = new ArrayList<>();
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jo = jsonArray.getJSONObject(i);
                Article article = new Article();
                // Each parsed article gets a new random id instead of one from the feed, so the
                // same article fetched twice gets two different ids.
                article.ID = createRandomArticleId();
                // All four date fields take the "modified" value.
                article.setDate(jo.getString("modified"));
                article.setDateGmt(jo.getString("modified"));
                article.setDateModified(jo.getString("modified"));
                article.setDateModifiedGmt(jo.getString("modified"));
                article.title = jo.getString("title");
                article.content = jo.getString("content");
                FeaturedMedia featuredMedia = new FeaturedMedia();
                // A JSON null thumbnail reads back as the text "null". Any other value gets a
                // media row with a fresh id, filled with the same URL in all four sizes.
                if (!jo.getString("thumbnail").equals("null")) {
                    featuredMedia.id = createRandomMediaId();
                    tdjViewModel.db.addNewFeaturedMedia(featuredMedia.id);
                    article.featuredMedia = String.valueOf(featuredMedia.id);
                    // get featured image
                    featuredMedia.full = jo.getString("thumbnail");
                    featuredMedia.large = jo.getString("thumbnail");
                    featuredMedia.medium = jo.getString("thumbnail");
                    featuredMedia.thumbnail = jo.getString("thumbnail");
                    tdjViewModel.db.updateFeaturedMedia(featuredMedia);
                } else {
                    // Articles without a thumbnail all share media id 0, and
                    // addNewFeaturedMedia(0) is called once for each of them.
                    featuredMedia.id = 0;
                    tdjViewModel.db.addNewFeaturedMedia(featuredMedia.id);
                    article.featuredMedia = "0";
                }
                arrayListArticles.add(article);
            }
    } catch(Exception e) {
    }

        return response;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);

        // progress[1] is a media id and progress[0] is the URL passed to FeaturedMediaRequestTask.
        // That task starts only when the stored media reports isEmpty but not isNull.
        FeaturedMedia featuredMedia = tdjViewModel.db.getFeaturedMedia(progress[1]);
        if (featuredMedia.isEmpty() && !featuredMedia.isNull()) {
            new FeaturedMediaRequestTask(activity).execute(progress[0]);
        }
    }

    @Override
    protected void onPostExecute (String response) {
        super.onPostExecute(response);

        // The page size is reset after every run, so a custom limit from setPaginatorLimit applies
        // to one request only.
        if (getPaginatorLimitInt() != 15) {
            // set it back to the default of 15
            setPaginatorLimit(15);
        }

        if(!response.equals("")) {
            // addListener must be called before execute, because the listener is used here without
            // a null check.
            articleRequestTaskInterface.articlesFinishedLoading(arrayListArticles);
        } else {
            if (failure.length() > 0)
                articleRequestTaskInterface.articlesFailedLoading(failure);
        }
    }

    private String getRequestDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs come out in HashMap order, not insertion order, so {page=1, per_page=15} may give
        // "per_page=15&page=1". Keys and values are URL-encoded as UTF-8.
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first=false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public String getFeaturedMediaInfoUrl (Article article) {
        String url = "";
        try {
            // Expects article.links to be a JSON object whose "wp:featuredmedia" array starts with
            // an object holding "href". If any part is missing, control goes to the catch.
            JSONObject links = new JSONObject(article.links);
            JSONArray jsonArray = links.getJSONArray("wp:featuredmedia");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            url = jsonObject.getString("href");
            if (url.contains("www.")) {
                url = url.replace("www.", "cdn.");
            }
        } catch (Exception ex) {
            try {
                // The fallback builds a media URL from the stored featuredMedia id, which is "0"
                // for an article saved without a thumbnail.
                url = "https://cdn.news.example/wp-json/wp/v2/media/" + article.featuredMedia;
            } catch (Exception e) {
                url = "";
            }
        }
        return url;
    }

    public Article filterArticles(Article article) {
        // The article is marked deleted and returned at once on the first rule it fails, checked
        // in this order: content under 25 characters, a topic equal to either listed id, then no
        // topics at all. The same object is changed and returned.
        if (article.content.length() < 25) {
            article.deleted = true;
            return article;
        };

        for(int i : article.topics) {
            switch(i) {
                case 899122:
                    article.deleted = true;
                    return article;
                case 12933:
                    article.deleted = true;
                    return article;
                default: break;
            }
        }

        if (article.topics.length == 0) {
            article.deleted = true;
            return article;
        }

        return article;
    }

    public String parseImageFromContent(String content) {
        // Removes only the first img tag that closes with "/>". A tag ending in a plain ">" stays,
        // so <p><img src="a.jpg" /></p> becomes <p></p>.
        Pattern p = Pattern.compile("<img[^>]+(?=\\/>)\\/>");
        Matcher m = p.matcher(content);
        return m.replaceFirst("");
    }

    public String getArticleImageFromContent(String content) {
        String imageUrl = "";
        Pattern findIMG = Pattern.compile("<img[^>]+(?=\\/>)\\/>");
        Matcher match = findIMG.matcher(content);
        // Uses the same tag pattern as parseImageFromContent, so it reads the image that method
        // would remove. For <img src="a.jpg" /> the result is a.jpg. It stays "" when there is no
        // tag or no double-quoted src.
        if (match.find()) {
            String imgTag = match.group();
            Pattern findSRC = Pattern.compile("src=\\\"([^\"]+)\"");
            Matcher matchSRC = findSRC.matcher(imgTag);
            if (matchSRC.find()){
                imageUrl = matchSRC.group(1);
            }
        }
        return imageUrl;
    }

    /**
     * Sets the page sent by MULTI and SEARCH requests and must be called before execute. It
     * returns this so the setters can be chained.
     */
    public ArticlesRequestTask setPaginatorPage(int page) {
        PAGINATOR_PAGE_INT = page;
        PAGINATOR_PAGE_STRING = String.valueOf(page);
        return this;
    }

    public ArticlesRequestTask setPaginatorLimit(int limit) {
        PAGINATOR_LIMIT_INT = limit;
        PAGINATOR_LIMIT_STRING = String.valueOf(limit);
        return this;
    }

    public int getPaginatorLimitInt() {
        return PAGINATOR_LIMIT_INT;
    }

    public int getPaginatorPageInt() {
        return PAGINATOR_PAGE_INT;
    }

    /**
     * Must be called before execute, since doInBackground reads the type when the URL is built.
     */
    public ArticlesRequestTask setRequestType(ArticleRequestType articleRequestType) {
        this.articleRequestType = articleRequestType;
        return this;
    }

    /**
     * The result falls in 100,000,000–199,999,999. On a collision with a stored media row, the
     * method draws again.
     */
    private int createRandomMediaId() {
        // Math.random() + 1 lies in [1, 2), so a draw of 0.25 gives 125,000,000.
        int id = (int) ((Math.random() + 1) * 100000000);
        if (tdjViewModel.db.getFeaturedMedia(id).isNull()) {
            return id;
        } else {
            return createRandomMediaId();
        }
    }

    /**
     * Same range as media ids. On a collision with a stored article, the method draws again.
     */
    private String createRandomArticleId() {
        int id = (int) ((Math.random() + 1) * 100000000);
        if (tdjViewModel.db.getArticleById(String.valueOf(id)).isNull()) {
            return String.valueOf(id);
        } else {
            return createRandomArticleId();
        }
    }
}
