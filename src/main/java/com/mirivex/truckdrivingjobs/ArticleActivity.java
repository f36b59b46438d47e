/*
 * Shows articles one per page in a swipeable pager. onCreate reads the start position and an array
 * of article ids from the intent extras, builds the nested adapter that makes an ArticleFragment
 * for each id, and selects the start page. A page-change listener is attached once, on a fragment
 * attach after the pager exists. The home button closes the screen, and back hides the action bar
 * once the fragment back stack is empty.
 */
package com.mirivex.truckdrivingjobs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.mirivex.truckdrivingjobs.classes.TDJViewModel;
import com.mirivex.truckdrivingjobs.objects.Article;

import java.util.List;

public class ArticleActivity extends AppCompatActivity {
    private TDJViewModel tdjViewModel;
    Bundle args;
    String articleId;
    String[] ids;
    ViewPager pager;
    ArticlePagerAdapter articlePagerAdapter;
    String category;
    int position = 0;
    /**
     * Set after the listener is added, so later fragment attaches do not add it again.
     */
    Boolean pagerHasListener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tdjViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(TDJViewModel.class);
        // Layout, adapter and pager are set up on every create. When the activity is restored from
        // saved state, the adapter finds the restored pages and the pager its restored position.
        setContentView(R.layout.activity_article);
        args = getIntent().getExtras();
        if(args != null){
            // getInt returns 0 when the key is missing, so the pager then opens on the first page.
            position = args.getInt("position");
            articleId = args.getString("article_id");
            ids = args.getStringArray("ids_list");
        }
        // The adapter keeps this same array, so page i always shows ids[i].
        articlePagerAdapter = new ArticlePagerAdapter(getSupportFragmentManager(), ids, category);
        pager = findViewById(R.id.pager);
        pager.setAdapter(articlePagerAdapter);
        pager.setCurrentItem(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Copies each article's ID in list order, so three articles give a three-element array with
     * the same order; an empty list gives an empty array.
     */
    public String[] getIdsFromArticlesList(List<Article> list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i).ID;
        }
        return result;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        //Ascultator schimbare pagina
        if (!pagerHasListener && pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f != null) {
                            final String articleId = articlePagerAdapter.ids[pager.getCurrentItem()];

                            // Stops at the first fragment whose article_id argument matches the id
                            // of the selected page.
                            if (f.getArguments().getString("article_id").equals(articleId))
                                break;
                        }
                    }
                }
            });
            pagerHasListener = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close the article
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already popped an entry or finished the activity, so this count
        // is the state after that step.
        if(getSupportFragmentManager().getBackStackEntryCount() < 1){
            if(getSupportActionBar() != null){
                getSupportActionBar().hide();
            }
        }
    }

    public static class ArticlePagerAdapter extends FragmentPagerAdapter {
        String[] ids;
        String category;

        public ArticlePagerAdapter(FragmentManager fm, String[] ids) {
            // With this behavior only the visible page reaches the resumed state, while
            // neighbouring pages stay started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.ids = ids;
        }

        public ArticlePagerAdapter(FragmentManager fm, String[] ids, String category) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.ids = ids;
            this.category = category;
        }

        @Override
        public int getCount() {
            // Page count equals the number of ids.
            return ids.length;
        }

        @Override
        @NonNull
        public Fragment getItem(int i) {
            if(category != null){
                return ArticleFragment.newInstance(ids[i], category);
            }
            return ArticleFragment.newInstance(ids[i]);
        }
    }

}
