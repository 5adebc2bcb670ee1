/*
 * Lists guide names in a ListView backed by an ArrayAdapter of strings, with the parallel guides
 * list holding the Guide for each row, so a tap at position n opens guides.get(n). At start it
 * shows the guides in GuideSet. A submitted search replaces the rows with guides fetched from the
 * API host's /api/guides/ endpoint, and collapsing the search restores the downloaded list.
 * Network work runs in Task objects: execute performs the request, and onPostExecute updates the
 * list or shows a connection error toast. The options menu switches between log in and settings by
 * sign-in state, and is refreshed on every resume.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.AppStateUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The guides on this device, each opening its guide; the search lists the guides that the API
 * host publishes, and a found guide is downloaded before it opens.
 */
public class GuidesActivity extends ObservableActivity {

    /**
     * Intent extra key. When it is true, the search field opens expanded as soon as the menu is
     * built.
     */
    private static final String SEARCH = "search";

    /**
     * Kept in the same order as the adapter's names. show is the only place that fills either one,
     * so row positions always match guides.
     */
    private final List<Guide> guides = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Visible only when the current list is empty, whether it holds downloaded guides or search
     * results.
     */
    private TextView empty;

    public static void start(Context context, boolean search) {
        context.startActivity(new Intent(context, GuidesActivity.class).putExtra(SEARCH, search));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppStateUtil.onMyGuides(getApplicationContext());
        setContentView(R.layout.activity_guides);
        empty = (TextView) findViewById(R.id.guidesEmpty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.guidesList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes guides, which mirrors the adapter rows one for one.
                open(guides.get(position));
            }
        });
        showDownloaded();
    }

    private void showDownloaded() {
        List<Guide> downloaded = new ArrayList<>();
        // GuideSet.get() is copied into a new List because show takes a List and empties guides
        // before adding the new rows.
        for (Guide guide : GuideSet.get()) {
            downloaded.add(guide);
        }
        show(downloaded);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle(R.string.FIND_GUIDES);
        // Collapsing the search view puts the downloaded guides back in place of the search
        // results.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showDownloaded();
                return true;
            }
        });
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView; only a submitted query goes to
                // the network.
                return false;
            }
        });
        // The item is expanded here because it only exists once the menu has been inflated.
        if (getIntent().getBooleanExtra(SEARCH, false)) {
            searchItem.expandActionView();
        }
        // Both items are added unconditionally so that onPrepareOptionsMenu can find them by id;
        // it then hides one of them.
        menu.add(Menu.NONE, R.id.menu_log_in, Menu.NONE, R.string.LOG_IN);
        menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.SETTINGS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Log in is offered to a signed-out user, the settings to a signed-in one.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean signedIn = SessionState.getInstance(this).isUserLoggedIn();
        menu.findItem(R.id.menu_log_in).setVisible(!signedIn);
        menu.findItem(R.id.menu_settings).setVisible(signedIn);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidating the menu makes onPrepareOptionsMenu run again, so returning from log in or
        // settings updates which item is shown.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_log_in) {
            AccountUtil.startLoginActivity(this);
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            EditSettingsActivity.start(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(List<Guide> shown) {
        // Both lists are cleared and refilled together to keep rows and guides aligned.
        guides.clear();
        guides.addAll(shown);
        adapter.clear();
        for (Guide guide : shown) {
            adapter.add(guide.getName());
        }
        empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists the published guides whose names hold the query.
     */
    void search(final String query) {
        new Task<List<Guide>>() {
            @Override
            protected List<Guide> execute() {
                // addQueryParameter encodes the query, so spaces and symbols in it reach the
                // server as one "q" value.
                HttpUrl url = HttpUrl.parse(Settings.getAPIHost(GuidesActivity.this) + "/api/guides/")
                        .newBuilder().addQueryParameter("q", query).build();
                // try-with-resources closes the response, including on the early return for a
                // non-success status.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        // A null result, here and on IOException, is what onPostExecute treats as
                        // failure.
                        return null;
                    }
                    List<Guide> found = new ArrayList<>();
                    // The body is parsed as a JSON array of manifests, and each manifest becomes a
                    // Guide built with null as its second argument.
                    for (Guide.Manifest manifest : new Gson().fromJson(response.body().string(), Guide.Manifest[].class)) {
                        found.add(new Guide(manifest, null));
                    }
                    return found;
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute() {
                // A successful but empty array still goes to show, which then displays the empty
                // view.
                if (getResult() != null) {
                    show(getResult());
                } else {
                    ToastUtil.showToastBottom(GuidesActivity.this, R.string.ERROR_CHECK_CONNECTION);
                }
            }
        }.queue();
    }

    /**
     * A guide that is not on the device yet is downloaded first.
     */
    void open(final Guide guide) {
        // A guide that is already on the device opens at once, with no network call.
        if (GuideSet.get().contains(guide.getGuideId())) {
            ContainerActivity.start(this, guide.getGuideId());
            return;
        }
        new Task<Boolean>() {
            @Override
            protected Boolean execute() {
                try {
                    // The download is keyed by product identifier, while the screen that opens
                    // afterwards is keyed by guide id.
                    GuideSet.download(getApplicationContext(), guide.getProductIdentifier());
                    return true;
                } catch (IOException e) {
                    // Only IOException is caught here; false makes onPostExecute show the
                    // connection error instead of opening the guide.
                    return false;
                }
            }

            @Override
            protected void onPostExecute() {
                if (getResult()) {
                    ContainerActivity.start(GuidesActivity.this, guide.getGuideId());
                } else {
                    ToastUtil.showToastBottom(GuidesActivity.this, R.string.ERROR_CHECK_CONNECTION);
                }
            }
        }.queue();
    }
}
