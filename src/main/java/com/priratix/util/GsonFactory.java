package com.priratix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson setup used for the API and for stored JSON.
 */
public class GsonFactory {

    public static Gson create() {
        return new GsonBuilder().create();
    }
}
