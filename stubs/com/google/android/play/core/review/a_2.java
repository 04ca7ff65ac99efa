/*
 * Stand-in for the in-app review service's factory: a(Context) gives the review manager.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class a_2 {

    public static l3.a_2 a(Context context) {
        return new l3.a_2();
    }
}
