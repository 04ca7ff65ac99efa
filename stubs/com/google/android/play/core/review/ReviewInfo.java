/*
 * Stand-in for the in-app review service's ReviewInfo: what a granted review request gives.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
