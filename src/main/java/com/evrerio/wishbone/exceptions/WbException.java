/*
 * Checked exception that keeps its text in its own field, read through getExceptionMessage rather
 * than getMessage.
 */
package com.evrerio.wishbone.exceptions;

/**
 * Exception model for wishbone app.
 */
public class WbException extends Exception{

    private String cause;

    public WbException(String exception){
        this.cause=exception;
    }

    public String getExceptionMessage() {
        return this.cause;
    }
}
