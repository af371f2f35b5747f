/*
 * Category list screen: it inflates its layout, wires the shared back button and shows the app
 * name as the header title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class CategoryListActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.app_name));
    }

}
