/*
 * Binds a list of Article objects to article cards in a RecyclerView laid out by a
 * GridLayoutManager. Each bind looks up the article's featured media through the view model's db,
 * builds an age label, decodes a few HTML entities in the title, loads the thumbnail with Picasso
 * and sets margins from the span count and position. setArticles either replaces the list or
 * merges new articles into it, depending on a one-shot refresh flag, and sortListArticles puts the
 * newest first. The adapter must be attached to a RecyclerView before any bind, and a card click
 * starts ArticleActivity with the article id and a snapshot of all ids.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.truckdrivingjobs.ArticleActivity;
import com.mirivex.truckdrivingjobs.R;
import com.mirivex.truckdrivingjobs.objects.Article;
import com.mirivex.truckdrivingjobs.objects.FeaturedMedia;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private AppCompatActivity activity;
    private List<Article> adapterListArticles;
    /**
     * One-shot switch: when true, the next setArticles call does a full replace and then sets it
     * back to false.
     */
    private boolean refreshArticlesFlag = false;
    /**
     * When false, getItemViewType returns 1 for every row.
     */
    private boolean includeHeadlineArticleViewHolder = true;
    /**
     * Set in onAttachedToRecyclerView; onBindViewHolder and setArticles both read it, so the
     * adapter must be attached before either runs.
     */
    private RecyclerView recyclerView;
    private TDJViewModel tdjViewModel;
    /**
     * Overwritten from the layout manager on every bind, so a value passed to setSpan lasts only
     * until the next bind.
     */
    private int span;
    /**
     * Sent as the "category" extra on click; it stays null until setArticleRequestCategory is
     * called.
     */
    private String articleRequestCategory;

    public ArticleListAdapter(AppCompatActivity activity) {
        this.activity = activity;
        adapterListArticles = new ArrayList<>();
        // create() builds a new TDJViewModel held by this adapter; its db answers the featured
        // media lookups made during binding.
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(this.activity.getApplication()).create(TDJViewModel.class);
    }

    // Every 15th article with featured media is a headline (type 0); all others are type 1.
    @Override public int getItemViewType(int position) {
        // Example with the flag on: position 15 with media id "412" gives 15 % 15 = 0, so type 0;
        // position 16 gives type 1; position 30 with id "0" gives type 1.
        return (!includeHeadlineArticleViewHolder || adapterListArticles.get(position).featuredMedia.equals("0") || position % 15 > 0) ? 1 : 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is not read here, so both types inflate the same card layout.
            View view = LayoutInflater.from(activity).inflate(R.layout.article_card_view,parent,false);
            return new ArticleViewHolder(view);
    }

    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder holder, int position) {
        final Article article = adapterListArticles.get(position);
        FeaturedMedia featuredMedia = getFeaturedMediaById(article.featuredMedia);
        String dateGmtString = "";
        // Label rules: 0 h gives "<1 HR AGO"; 1–23 h gives "nHR AGO"; 24–240 h gives days (30 h is
        // 1D AGO); negative hours match no branch and leave the label empty.
        int diffInHours = article.getHoursSinceArticle();
        if (diffInHours == 0){
            dateGmtString = " <1 HR AGO ";
        } else if ((diffInHours > 0) && (diffInHours < 24)) {
            dateGmtString = String.valueOf(diffInHours) + "HR AGO";
        }
        int diffInDays = diffInHours / 24;
        if ((diffInDays >= 1) && (diffInDays <= 10)) {
            dateGmtString = String.valueOf(diffInDays) + "D AGO";
        }
        // Must follow the day check: 241–263 h also give diffInDays = 10, and this overwrites that
        // label.
        if (diffInHours > 240) {
            // Past ten days the label becomes the full month name, a two-digit day and the year,
            // in upper case.
            dateGmtString = parseDate(article.getDateGmtString());
        }
        // The cast holds because onCreateViewHolder returns only ArticleViewHolder.
        final ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
        articleViewHolder.textViewHeading.setText(cleanText(article.title));
        articleViewHolder.textViewDate.setText(dateGmtString);

        // An id of "0" or below means the article has no media, so the image is hidden.
        if (Integer.parseInt(article.featuredMedia) > 0 ) {
            try {
                if (!featuredMedia.isEmpty()) {
                    // Images load only on Lollipop and newer; older devices hide the image.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Picasso.get().load(featuredMedia.thumbnail).into(articleViewHolder.imageView);
                        // Views are recycled, so a card hidden by an earlier bind has to be made
                        // visible again here.
                        articleViewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        articleViewHolder.imageView.setVisibility(View.GONE);
                    }
                } else {
                    // The image is not known yet, so a recycled card shows none.
                    articleViewHolder.imageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else {
            articleViewHolder.imageView.setVisibility(View.GONE);
        }
        articleViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects any inserts since the
                // bind; it is -1 if the item has left the adapter.
                articleSelected(article, holder.getAdapterPosition());
            }
        });
        double margins = 0;
        int columnNo = 0;
        int columnNoMod2 = 0;
        Resources rs = activity.getResources();
        // Margin values are in scaled units and are turned into pixels with scaledDensity; in
        // portrait the side margins stay 0.
        double pixelRatio = rs.getDisplayMetrics().scaledDensity;
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            margins = 65;
            if (rs.getString(R.string.device_type).equals("normal")) {
                margins = 30;
            }
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // The cast requires the attached RecyclerView to use a GridLayoutManager.
        span = ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount();
        if (span == 2) {
            // Positions that are multiples of 15 get the same side margin on both sides.
            if (position % 15 == 0) {
                layoutParams.setMargins((int)(margins * pixelRatio),0, (int)(margins * pixelRatio), (int)(pixelRatio * 2));
            } else {
                // Alternate which side gets the outer margin, flipping every block of 15 items.
                columnNo = (position / 15) % 2;
                columnNoMod2 = position % 2;
                // Worked examples: position 3 is in block 0 and odd, so the wide margin goes on
                // the left; position 4 puts it on the right; position 16 is in block 1 and even,
                // so it goes on the left.
                if ((columnNo == 0 && columnNoMod2 == 1) || (columnNo != 0 && columnNoMod2 == 0)) {
                    layoutParams.setMargins((int) (margins * pixelRatio), 0, (int) (1 * pixelRatio), (int) (pixelRatio * 2));
                } else {
                    layoutParams.setMargins((int) (1 * pixelRatio), 0, (int) (margins * pixelRatio), (int) (pixelRatio * 2));
                }
            }
        } else {
            // Any span other than 2 gets equal side margins.
            layoutParams.setMargins((int) (margins * pixelRatio), 0, (int) (margins * pixelRatio), (int) (pixelRatio * 2));
        }
    }

    private void loadImageAsynchronously (final ImageView imageView, final String url) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL imageUrl = new URL("http://image10.bizrate-images.com/resize?sq=60&uid=2216744464");
                    Bitmap bmp = BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream());
                    imageView.setImageBitmap(bmp);
                } catch (IOException ex) {
                }
            }
        };
        runnable.run();
    }

    @Override
    public int getItemCount() {
        return adapterListArticles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * There are three modes: a refresh replaces everything; a non-empty list has unseen articles
     * appended; an empty list adopts articlesList itself, so the adapter then holds the caller's
     * list object, not a copy.
     */
    public void setArticles(List<Article> articlesList) {
        if (refreshArticlesFlag) {
            int size = getItemCount();
            adapterListArticles.clear();
            // The removal is notified before the inserts, so the RecyclerView's item count stays
            // in step with the list.
            notifyItemRangeRemoved(0, size);
            for (Article article: articlesList) {
                adapterListArticles.add(article);
                notifyItemInserted(adapterListArticles.size() - 1);
            }
            refreshArticlesFlag = false;
        } else {
            if (getItemCount() != 0) {
                // An empty articlesList skips this loop, so get(0) is never reached.
                for (Article article: articlesList) {
                    if (!getArticles().contains(article)) {
                        adapterListArticles.add(article);
                        // After the add, the new article sits at index getItemCount() - 1.
                        notifyItemInserted((getItemCount() - 1));
                    } else if (getArticles().contains(articlesList.get(0)) && getArticles().contains(articlesList.get((articlesList.size() - 1)))) {
                        // Nudge the list so it redraws without new items.
                        recyclerView.scrollBy(0, -1);
                        recyclerView.scrollBy(0, 1);
                        // This ends the scan at the first already-held article when the batch's
                        // first and last articles are both held; articles after it in articlesList
                        // are not examined.
                        break;
                    }
                }
            } else {
                adapterListArticles = articlesList;
                notifyDataSetChanged();
            }
        }
    }

    private List<Article> getArticles() {
        return adapterListArticles;
    }

    /**
     * Sorts newest dateGmt first and rebinds every row. Headline type and margins depend on
     * position, so sorting can change which articles become headlines.
     */
    public void sortListArticles () {
        Comparator<Article> dateComparator = new Comparator<Article>() {
            @Override
            public int compare(Article o1, Article o2) {
                return o2.dateGmt.compareTo(o1.dateGmt);
            }
        };
        Collections.sort(adapterListArticles, dateComparator);
        notifyItemRangeChanged(0, getItemCount());
    }

    private FeaturedMedia getFeaturedMediaById(String featuredMediaId) {
        return tdjViewModel.db.getFeaturedMedia(featuredMediaId);
    }

    private String getFeaturedMediaInfoUrl (Article article) {
        try {
            JSONObject links = new JSONObject(article.links);
            JSONArray links_featuredmediaArray = links.getJSONArray("wp:featuredmedia");
            String url = links_featuredmediaArray.getJSONObject(0).getString("href");
            if (url.contains("www.")) {
                url = url.replace("www.", "cdn.");
            }
            return url;
        } catch (Exception ex) {
            Log.e("", ex.getMessage());
            try {
                return "https://cdn.publisher.example/wp-json/wp/v2/media/" + article.featuredMedia;
            } catch (Exception e) {
                Log.e("", e.getMessage());
                return "";
            }
        }
    }

    public void setSpan (int span) {
        this.span = span;
    }

    /**
     * Decodes only these entities. "&amp;" goes last, so "&amp;#8217;" ends up as the literal
     * "&#8217;" instead of being decoded twice.
     */
    private String cleanText (String strToClean) {
        String cleanedText = strToClean;
        cleanedText = cleanedText.replace("&#215;", "×");
        cleanedText = cleanedText.replace("&#8211;", "–");
        cleanedText = cleanedText.replace("&#8212;", "—");
        cleanedText = cleanedText.replace("&#8216;", "‘");
        cleanedText = cleanedText.replace("&#8217;", "’");
        cleanedText = cleanedText.replace("&#8220;", "“");
        cleanedText = cleanedText.replace("&#8221;", "”");
        cleanedText = cleanedText.replace("&#8230;", "…");
        cleanedText = cleanedText.replace("&amp;", "&");
        return cleanedText;
    }

    /**
     * "T" is replaced by a space so an ISO-style timestamp matches the pattern; both formats use
     * the default locale.
     */
    private String parseDate (String strDate) {
        String dateStr = strDate.replace("T", " ");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date myDate = null;
        try {
            myDate = df.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat newFormat = new SimpleDateFormat("MMMM dd, yyyy");
        return newFormat.format(myDate).toUpperCase();
    }

    private static void setWebViewWithBaseUrl(WebView webView, String data) {
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "charset=UTF-8", null);
    }

    private String getTitleWebStyling (String title) {
        return "<html><style> " +
                        "@font-face { \n " +
                        "\t font-family: 'PTSerif'; \n " +
                        "\t src: url('fonts/PT_Serif-Web-Bold.ttf'); \n " +
                        "}\n" +
                        "body {\n" +
                        " \tfont-family: 'PTSerif', bold; \n" +
                        " \tfont-size: 22px; \n" +
                        " \tbackground: #00FFFFFF;\n" +
                        "}\n" +
                        "span {\n" +
                        " \tbackground-color: #FFFFFF;\n" +
                        " \tline-height: 150%;\n" +
                        " \tbox-shadow: 5px 0 0 #fff, -5px 0 0 #fff; " +
                        "\t-moz-box-shadow: 5px 0 0 #fff, -5px 0 0 #fff;\n" +
                        " \t-webkit-box-shadow: 5px 0 0 #fff, -5px 0 0 #fff;\n" +
                        "}\n" +
                        ".title-div {\n" +
                        " \tmargin-left:8px;\n" +
                        "}\n" +
                        "p {\n" +
                        " \tbackground: #00FFFFFF; \n" +
                        " \tcolor:black;\n" +
                        "}\n" +
                        "</style>\n" +
                        "<body>\n" +
                        "<p class=\"block-with-text\"><div class=\"title-div\"><span>" + title.toUpperCase() + "</span></div></p>\n" +
                        "</body>\n" +
                        "</html>";
    }

    public void setRefreshArticlesFlag(boolean refreshArticlesFlag) {
        this.refreshArticlesFlag = refreshArticlesFlag;
    }
    public void setArticleRequestCategory(String articleRequestCategory) {
        this.articleRequestCategory = articleRequestCategory;
    }

    /**
     * Extras are the category, the clicked position, the article id and every current id in
     * adapter order.
     */
    private void articleSelected(Article article, int positionIndex) {
        Intent intent = new Intent(activity, ArticleActivity.class);
        intent.putExtra("category",articleRequestCategory);
        intent.putExtra("position",positionIndex);
        intent.putExtra("article_id", article.ID);
        intent.putExtra("ids_list", getListIds());
        activity.startActivity(intent);
    }

    /**
     * Indexes match adapter positions, so ids_list[position] is the clicked article's id.
     */
    private String[] getListIds() {
        int listSize = this.getItemCount();
        String[] ids = new String[listSize];
        for (int i = 0; i < listSize; i++) {
            ids[i] = this.getArticles().get(i).ID;
        }
        return ids;
    }

    /**
     * The new value is used by later getItemViewType calls; rows already bound are not rebound
     * here.
     */
    public void includeHeadlineArticles (boolean includeArticles) {
        includeHeadlineArticleViewHolder = includeArticles;
    }
}
