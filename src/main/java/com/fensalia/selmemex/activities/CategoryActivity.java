/*
 * Category screen that inflates its layout, adds the shared back button and sets the header to the
 * category name string.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class CategoryActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.category_name));

    }
}
