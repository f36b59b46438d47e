/*
 * Holds the heading, date, image and card views of one article card, finding each by id once so
 * ArticleListAdapter's bind can set the texts, the image and the click listener without searching
 * again.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.truckdrivingjobs.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewHeading;
    public TextView textViewDate;
    public ImageView imageView;
    public CardView cardView;
    public ArticleViewHolder(View v) {
        super(v);
        textViewHeading = v.findViewById(R.id.articleHeading);
        imageView = v.findViewById(R.id.articleImage);
        textViewDate = v.findViewById(R.id.articleDate);
        cardView = v.findViewById(R.id.card_view);
    }
}
