/*
 * Declares an empty class with no fields or methods.
 */
package com.lantavel.yhadsmodule.utils;

public class UpdateVersion {
}
