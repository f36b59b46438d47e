/*
 * Declares an empty public class with no fields or methods.
 */
package com.mirivex.truckdrivingjobs;

public class DataBindingInfo {
}
