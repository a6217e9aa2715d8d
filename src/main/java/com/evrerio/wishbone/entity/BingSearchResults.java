/*
 * Mirrors a paged search response whose results sit under a wrapper object d. Its helpers guard
 * against a missing wrapper or result array: isEmpty and size need no null checks, while
 * getResults and getNextUrl can still return null.
 */
package com.evrerio.wishbone.entity;

public class BingSearchResults {

    public ResultsContent d;

    public static class ResultsContent {

        public String __next;
        public Result[] results;
    }

    public static class Result {
        public String ID;
        public Metadata __metadata;
        public String MediaUrl;
        public String is_sponsored;
        public Thumbnail Thumbnail;
    }

    public static class Metadata {
        public String type;
        public String uri;
    }

    public static class Thumbnail {
        public String MediaUrl;
    }

    public Result[] getResults(){
        if(d == null){
            return null;
        }
        return d.results;
    }

    public String getNextUrl(){
        if(d == null){
            return null;
        }
        return d.__next;
    }

    /**
     * True when d or its array is missing, or the array has length zero; size returns 0 in the
     * same null cases.
     */
    public boolean isEmpty(){
        return d == null || d.results == null || d.results.length == 0;
    }

    public int size(){
        if(d == null || d.results == null){
            return 0;
        } else {
            return d.results.length;
        }
    }
}
