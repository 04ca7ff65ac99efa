/*
 * Stand-in for the in-app review service's manager: every review request completes successfully,
 * and launching the flow only logs that the review was shown (tag "ReviewManager").
 */
package l3;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;

import o3.d_2;

public class a_2 {

    public d_2 b() {
        return new d_2(true, new ReviewInfo());
    }

    public void a(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow shown on " + activity.getClass().getName());
    }
}
