/*
 * Extends the Zendesk help-center SupportActivity to keep the action bar title in step with where
 * the user is among categories and sections. Categories are fetched once at creation and cached by
 * id, while section names are fetched on each selection. Each step deeper pushes the previous
 * title onto a stack that Back pops. A back-press counter lets a late section reply be ignored
 * once the user has already left that level.
 */
package com.fendebex.pulse.activities;

import android.os.Bundle;
import android.view.Menu;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Category;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.impl.ZendeskHelpCenterProvider;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ZendeskActivity extends SupportActivity {
    /**
     * Filled asynchronously by onCreate; a category chosen before the fetch returns is not found,
     * so its title is left unchanged.
     */
    HashMap<Long, Category> map = new HashMap<>();
    Category currentCategory;
    HelpCenterProvider provider;
    Stack<String> titles = new Stack<>();
    String currentTitle = "support";
    /**
     * Counts Back presses so a section callback can tell whether the user navigated away while it
     * was waiting.
     */
    int backCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        provider = new ZendeskHelpCenterProvider();
        provider.getCategories(new ZendeskCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> categories) {
                if (categories != null) {
                    for (int i = 0; i < categories.size(); i++) {
                        map.put(categories.get(i).getId(), categories.get(i));
                    }
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onCategorySelected(Long categoryId) {
        Category category = map.get(categoryId);
        if (category != null) {
            String name = map.get(categoryId).getName();
            currentCategory = map.get(categoryId);
            if (name != null) {
                titles.push(currentTitle);
                currentTitle = name;
                getSupportActionBar().setTitle(name);
            } else {
                getSupportActionBar().setTitle("Support");
            }
        }

        super.onCategorySelected(categoryId);
    }

    @Override
    public void onSectionSelected(Long sectionId) {
        // The section's name arrives asynchronously and may come after the base class has already
        // moved on. The previous title is pushed now, so Back pops this level's entry either way.
        final int backCountAtRequest = backCount;
        titles.push(currentTitle);
        provider.getSection(sectionId, new ZendeskCallback<Section>() {
            @Override
            public void onSuccess(Section section) {
                String name = section.getName();
                // Example: a request made when backCount is 2 finds backCount at 3 if Back was
                // pressed before the reply, so the name is dropped and cannot overwrite the title
                // that Back restored.
                if (name != null && backCountAtRequest == backCount) {
                    currentTitle = name;
                    getSupportActionBar().setTitle(name);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {

            }
        });

        super.onSectionSelected(sectionId);
    }

    @Override
    public void onArticleSelected(Article article) {
        // Articles open in MyViewArticleActivity, and the base implementation is not called.
        MyViewArticleActivity.startActivity(this, article);
    }

    @Override
    public void onBackPressed() {
        // Incremented before popping so any section reply still pending is invalidated; with an
        // empty stack the title is left as it is.
        backCount++;
        if (titles.size() > 0) {
            currentTitle = titles.pop();
            getSupportActionBar().setTitle(currentTitle);
        }

        super.onBackPressed();
    }
}
