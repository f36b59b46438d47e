/*
 * Lists five request kinds as plain constants with no data or behavior.
 */
package com.mirivex.truckdrivingjobs.objects;

public enum RequestType {
    PREQUALIFIED,
    PREQUALIFIED_FILTER,
    SEARCH,
    SEARCH_FILTER,
    NEXT;
}
