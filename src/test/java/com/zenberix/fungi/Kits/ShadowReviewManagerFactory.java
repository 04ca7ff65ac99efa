/*
 * Shadows ReviewManagerFactory.create so the app gets a ReviewManager backed by Play Core's
 * FakeReviewManager. Review requests are passed straight through to the fake. Each launch is first
 * added to a static list and then handed to the fake, so tests can count the review flows the app
 * started.
 */
package com.zenberix.fungi.Kits;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Hands the app Play Core's FakeReviewManager, whose requests succeed, and records each review
 * flow that the app launches with it.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {

    /**
     * The list is static and shared by every manager that create returns, and nothing here clears
     * it, so a test that counts launches must clear it first.
     */
    public static final List<ReviewInfo> launched = new ArrayList<ReviewInfo>();

    @Implementation
    protected static ReviewManager create(Context context) {
        final FakeReviewManager fake = new FakeReviewManager(context);
        // The fake is wrapped rather than returned directly so that launches can be recorded. Each
        // create call builds a new fake, but all of them write to the same list.
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return fake.requestReviewFlow();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // The launch is recorded before the fake is called, so it counts whatever the
                // returned task does.
                launched.add(reviewInfo);
                return fake.launchReviewFlow(activity, reviewInfo);
            }
        };
    }
}
