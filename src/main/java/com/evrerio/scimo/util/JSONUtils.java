package com.evrerio.scimo.util;

import com.google.gson.Gson;

public class JSONUtils {

    /**
     * A single shared Gson instance, reused by every call.
     */
    private static Gson gson = new Gson();

    /**
     * Get the passed object as JSON
     * @param obj the object to convert to a JSON string
     * @return a JSON string based off of obj
     */
    public static String toJson(Object obj) {
        // Serialising null gives the string "null".
        return gson.toJson(obj);
    }

}
