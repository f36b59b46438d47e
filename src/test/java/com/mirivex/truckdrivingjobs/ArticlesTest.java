/*
 * Covers the articles page of JobsActivity, the ArticleActivity reader, and Article's date and
 * topic parsing. The list tests open the third pager page and wait for cards from the server. They
 * follow a card into a reader built from the captured intent, and shown finds the visible
 * article's fragment by its article_id argument. The remaining tests set Article fields directly
 * and check the parsed values and their text forms.
 */
package com.mirivex.truckdrivingjobs;

import static com.mirivex.truckdrivingjobs.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mirivex.truckdrivingjobs.classes.ArticleListAdapter;
import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Article;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Before
    public void setUp() {
        // Runs before each test, so the providers exist before any activity is built.
        createProviders();
    }

    private static String text(View view, int id) {
        // Reads the text of the TextView with the given id inside a card or page.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theArticlesPageListsTheNewsAndTheReaderShowsAndSwipesThem() {
        registerUser();
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        ((ViewPager) jobs.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling lets the pager attach page 2, the articles list, before its fragment is read.
        ShadowLooper.idleMainLooper();
        Fragment page = jobs.getSupportFragmentManager().getFragments().get(2);
        assertTrue(page instanceof ArticleListFragment);
        RecyclerView list = page.getView().findViewById(R.id.list);
        // Waits for at least two cards, since the second card is used below.
        waitFor(() -> list.getChildCount() > 1);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("How to Pass Your CDL Road Test", text(list.getChildAt(0), R.id.articleHeading));
        // An article less than an hour old is labelled with surrounding spaces, while the
        // five-hour one has none.
        assertEquals(" <1 HR AGO ", text(list.getChildAt(0), R.id.articleDate));
        assertEquals("5HR AGO", text(list.getChildAt(1), R.id.articleDate));
        // All eight articles are also stored in the local database.
        assertEquals(8, new TDJViewModel().db.getArticles().size());
        assertEquals(View.GONE, page.getView().findViewById(R.id.initialLoadWebAnimation).getVisibility());

        // The second card opens the reader on that article.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(jobs).getNextStartedActivity();
        // The tapped card's adapter position travels as the "position" extra, and the reader's
        // pager opens on it.
        assertEquals(1, open.getIntExtra("position", -1));
        ActivityController<ArticleActivity> readerController = Robolectric.buildActivity(ArticleActivity.class, open).setup();
        ArticleActivity reader = readerController.get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = reader.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View article = shown(reader, pager);
        assertEquals("Reefer vs. Dry Van: Which Is Right for You?", text(article, R.id.articleTitle));
        assertEquals("5HR AGO", text(article, R.id.articleDate));
        WebView content = article.findViewById(R.id.mainWebView);
        // The content is loaded with loadDataWithBaseURL, and the HTML wraps the article body in a
        // story div.
        String html = shadowOf(content).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Reefer loads pay more") && html.contains("<div class=\"story\">"));
        String link = "https://localhost:8843/legal/terms";
        // The WebView client returns true for a link, keeping it out of the reader, and starts an
        // activity with the link as its data.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
        assertEquals(link, shadowOf(reader).getNextStartedActivity().getDataString());

        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("Understanding Cents Per Mile", text(shown(reader, pager), R.id.articleTitle));

        // Recreated from saved state, the reader shows the same page.
        readerController.recreate();
        reader = readerController.get();
        pager = reader.findViewById(R.id.pager);
        ShadowLooper.idleMainLooper();
        assertEquals("Understanding Cents Per Mile", text(shown(reader, pager), R.id.articleTitle));

        // Selecting the home item finishes the reader.
        reader.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(reader.isFinishing());

        // Pulling the list down loads it again.
        int requests = server().getRequestLog().size();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView();
        swipe.setRefreshing(true);
        // Calls the layout's private refresh listener through reflection, as a pull gesture would.
        // Afterwards the list and the local table still hold eight articles each, so the reload
        // does not add duplicates.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(requests + 1, server().getRequestLog().size());
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(8, new TDJViewModel().db.getArticles().size());
    }

    @Test
    public void aLoadInterruptedByLeavingTheScreenStartsAgainAndAnEmptyTopicEndsTheLoading() {
        registerUser();
        ActivityController<JobsActivity> controller = Robolectric.buildActivity(JobsActivity.class).setup();
        Bundle topic = new Bundle();
        // A list fragment for category "999" receives no articles. Its loading animation is
        // visible at first and goes GONE once that empty load ends.
        topic.putString("category", "999");
        ArticleListFragment empty = new ArticleListFragment();
        empty.setArguments(topic);
        // commitNow attaches the fragment synchronously, so getView is available on the next line.
        controller.get().getSupportFragmentManager().beginTransaction().add(empty, "empty").commitNow();
        View animation = empty.getView().findViewById(R.id.initialLoadWebAnimation);
        assertEquals(View.VISIBLE, animation.getVisibility());
        waitFor(() -> animation.getVisibility() == View.GONE);

        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
        // Pausing and resuming while the articles page loads interrupts the load. Waiting for
        // eight items shows that the load runs again.
        controller.pause().resume();
        RecyclerView list = ((ArticleListFragment) controller.get().getSupportFragmentManager().getFragments().get(3)).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
    }

    @Test
    public void aCardReusedForAnArticleWithoutItsImageYetShowsNone() {
        registerUser();
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        ((ViewPager) jobs.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView list = jobs.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.list);
        waitFor(() -> list.getChildCount() > 1);
        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();

        Article plain = new Article();
        // The article points at featured media 4242, and a media row with that id is added to the
        // database.
        plain.ID = "4242";
        plain.title = "Fuel Cards Compared";
        plain.featuredMedia = "4242";
        // The date is copied from the first stored article, with the stored space turned back into
        // the T separator that setDateGmt reads.
        plain.setDateGmt(new TDJViewModel().db.getArticles().get(0).getDateGmtString().replace(" ", "T"));
        new TDJViewModel().db.addNewFeaturedMedia(4242);
        // setArticles appends here, so the count goes from 8 to 9.
        adapter.setArticles(Collections.singletonList(plain));
        ShadowLooper.idleMainLooper();
        assertEquals(9, adapter.getItemCount());
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(0);
        // The card at position 0 shows an image. Rebinding the same holder to position 8, the new
        // article, must hide it.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.articleImage).getVisibility());
        adapter.onBindViewHolder(card, 8);
        assertEquals("Fuel Cards Compared", text(card.itemView, R.id.articleHeading));
        assertEquals(View.GONE, card.itemView.findViewById(R.id.articleImage).getVisibility());
    }

    private static View shown(ArticleActivity reader, ViewPager pager) {
        // The pager adapter's item for the current page supplies the article_id. The live fragment
        // with the same argument is then found through the reader's fragment manager.
        String id = ((ArticleActivity.ArticlePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getArguments().getString("article_id");
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            if (id.equals(fragment.getArguments().getString("article_id"))) return fragment.getView();
        }
        // No attached fragment with that id fails the test.
        throw new AssertionError("no fragment for " + id);
    }

    @Test
    public void articleDatesAreReadAsGmtAndHoursCountedFromNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Article article = new Article();
        // The time is set 30 hours and one minute back, formatted in GMT. The extra minute keeps
        // it off an hour boundary, so the count is 30.
        article.setDateGmt(format.format(new Date(System.currentTimeMillis() - 30 * 3600000L - 60000L)));
        assertEquals(30, article.getHoursSinceArticle());
        // The string form gives the same timestamp with a space in place of the T separator.
        article.setDateGmt("2026-01-02T03:04:05");
        assertEquals("2026-01-02 03:04:05", article.getDateGmtString());
    }

    @Test
    public void topicListsSurviveTheirText() {
        Article article = new Article();
        // The topic text is parsed into an int array and written back unchanged. An empty list
        // gives a zero-length array, and relatedPostsAsString reads "[]" for this article.
        article.setTopics("[77,78]");
        assertArrayEquals(new int[]{77, 78}, article.topics);
        assertEquals("[77,78]", article.topicsAsString());
        article.setTopics("[]");
        assertEquals(0, article.topics.length);
        assertEquals("[]", article.relatedPostsAsString());
    }
}
