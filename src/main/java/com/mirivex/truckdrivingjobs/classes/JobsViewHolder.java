/*
 * Holds the views of one job list row so that a RecyclerView adapter can fill them without looking
 * them up again. The constructor finds each child once by its layout id and exposes it as a public
 * field for binding.
 */
package com.mirivex.truckdrivingjobs.classes;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivex.truckdrivingjobs.R;

public class JobsViewHolder extends RecyclerView.ViewHolder {
    public TextView textViewCompanyName;
    public TextView textViewLocation;
    public TextView textViewHeadline;
    public TextView textViewDescription;
    public AppCompatButton applyButton;
    public AppCompatButton phoneCallButton;
    public TextView jobPostDate;

    /**
     * A field is null if the inflated row layout has no view with that id, since findViewById
     * returns null for a missing view.
     */
    public JobsViewHolder(View itemView) {
        super(itemView);
        this.textViewLocation = itemView.findViewById(R.id.textViewLocation);
        this.textViewCompanyName = itemView.findViewById(R.id.textViewCompanyName);
        this.textViewHeadline = itemView.findViewById(R.id.textViewHeadline);
        this.textViewDescription = itemView.findViewById(R.id.textViewDescription);
        this.applyButton = itemView.findViewById(R.id.applyButton);
        this.phoneCallButton = itemView.findViewById(R.id.phoneCallButton);
        this.jobPostDate = itemView.findViewById(R.id.jobPostDate);
    }
}
