// Stand-in for the in-app review service's token of one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
