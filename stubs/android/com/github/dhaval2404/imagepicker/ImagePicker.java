// Stand-in for the outside image picker library, which no package registry here serves: it opens the system image chooser instead.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Builder-style entry point: ImagePicker.Companion.with(fragment)...start() opens the system
 * chooser for an image (ACTION_GET_CONTENT, image/*) and the picked image's Uri comes back in
 * the caller's onActivityResult as data.getData(), with REQUEST_CODE unless another is given.
 * crop, compress and maxResultSize are accepted and kept, but the image is returned as picked.
 */
public class ImagePicker {

    public static final int REQUEST_CODE = 2404;

    public static final Companion Companion = new Companion();

    public static class Companion {
        private Companion() {
        }

        public Builder with(Fragment fragment) {
            return new Builder(fragment, null);
        }

        public Builder with(Activity activity) {
            return new Builder(null, activity);
        }
    }

    public static class Builder {
        private final Fragment fragment;
        private final Activity activity;
        private boolean crop = false;
        private int maxSizeKb = 0;
        private int maxWidth = 0;
        private int maxHeight = 0;

        private Builder(Fragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        public Builder crop() {
            this.crop = true;
            return this;
        }

        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start() {
            start(REQUEST_CODE);
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
