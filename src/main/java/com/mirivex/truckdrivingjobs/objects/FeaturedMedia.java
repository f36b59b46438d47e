/*
 * Holds an image's size variants, picks the best URL to show, and works out from an article's
 * links JSON where the media details can be fetched.
 */
package com.mirivex.truckdrivingjobs.objects;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedMedia {
    public int id;
    public String thumbnail;
    public String medium;
    public String large;
    public String full;

    /**
     * Ignores id: the result is true whenever no size URL is set, even if an id is known.
     */
    public boolean isEmpty() {
        return (this.thumbnail == null && this.medium == null && this.large == null && this.full == null);
    }

    public boolean isNull() {
        return (
                this.id == 0
                && this.thumbnail == null
                && this.medium == null
                && this.large == null
                && this.full == null
            );
    }

    /**
     * Prefers large, then medium, skipping null or empty values; otherwise thumbnail is returned
     * as it is, which may be null or empty.
     */
    public String getHighestResAvailable() {
        if (this.large != null && this.large.length() > 0) {
            return this.large;
        } else if (this.medium != null && this.medium.length() > 0) {
            return this.medium;
        } else {
            return this.thumbnail;
        }
    }

    public String getFeaturedMediaInfoUrl(Article article) {
        //wp:featuredmedia
        try {
            JSONObject linksJSON = new JSONObject(article.links);
            JSONArray infoArray = linksJSON.getJSONArray("wp:featuredmedia");
            JSONObject infoObject = infoArray.getJSONObject(0);
            String href = infoObject.getString("href");

            if (href.contains("www.")) {
                href = href.replace("www.", "cdn.");
            }

            return href;
        } catch(Exception e) {
            Log.e("",e.getMessage());
        }

        try {
            return "https://cdn.news-site.example/wp-json/wp/v2/media/" + article.featuredMedia;
        } catch (Exception e){
            Log.e("",e.getMessage());
        }

        return "";
    }
}
