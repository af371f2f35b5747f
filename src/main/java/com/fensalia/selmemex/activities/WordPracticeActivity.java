/*
 * Shows word practice for one category: it reads the category_pos extra, parses that category from
 * the talk files data and uses its name as the header title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.data.Category;

public class WordPracticeActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_practice);
		initBackButton();
		// -1 when the extra is absent; the value goes straight to getCategory.
		int position = getIntent().getIntExtra("category_pos", -1);
		Category category = Category.parse(getTalkFilesData().getCategory(position));
		setHeaderTitle(category.getName());

	}

}
