/*
 * Declares a single callback for removing an item identified by a String position.
 */
package com.mirivex.truckdrivingjobs.objects;

public interface JobsListFragmentInterface {
    void notifyAdapterItemRemoved(String position);
}
