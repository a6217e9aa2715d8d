/*
 * Defines an empty public class with no fields, constructors or methods.
 */
package com.evrerio.wishboneapp;

public class PasswordRecoverySignUpFragment {
}
