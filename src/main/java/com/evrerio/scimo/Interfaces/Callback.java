package com.evrerio.scimo.Interfaces;

public interface Callback<T> {
    void done(T data, SciMoError error);

    /**
     * Error passed to Callback.done; code defaults to 0 unless set.
     */
    class SciMoError {
        public String message;
        public int code;

        public SciMoError(String message) {
            this.message = message;
        }

        public SciMoError() {

        }
    }
}
