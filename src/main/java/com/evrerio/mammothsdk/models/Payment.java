/*
 * Empty model type; it declares no fields or methods.
 */
package com.evrerio.mammothsdk.models;

public class Payment {
}
