/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.mirivex.truckdrivingjobs.classes;

public class JobsListViewDataBinding {}
