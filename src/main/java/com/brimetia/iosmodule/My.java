/*
 * Declares an empty final class with no members.
 */
package com.brimetia.iosmodule;

public final class My {
}
