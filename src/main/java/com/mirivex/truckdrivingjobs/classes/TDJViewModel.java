/*
 * Owns a DataBaseHandler opened at construction and closed in onCleared, and holds one pending
 * Job; getPendingJob returns a new empty Job rather than null when none is set.
 */
package com.mirivex.truckdrivingjobs.classes;

import androidx.lifecycle.ViewModel;

import com.mirivex.truckdrivingjobs.TDJ;
import com.mirivex.truckdrivingjobs.objects.Job;

public class TDJViewModel extends ViewModel
{
    private Job pendingJob;
    public DataBaseHandler db;


    public TDJViewModel()
    {
        if (db == null)
            db = new DataBaseHandler(TDJ.getContext(), null, null, 1);
    }

    @Override
    public void onCleared()
    {
        if (db != null)
            db.close();
    }

    public void setPendingJob(final Job job)
    {
        pendingJob = job;
    }

    public Job getPendingJob()
    {
        if (pendingJob != null)
            return pendingJob;

        return new Job();
    }
}
