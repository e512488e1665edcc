package vn.tormeto.app.vietkaraoke.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.WeakAlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.internal.ads.app.CleverAdActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import unnamed.KeyboardUtils;

import vn.tormeto.app.vietkaraoke.R;

/**
 * Base of the app's screens: a drawer with the app menu, a toolbar with the tab strip below it,
 * a search box shown over the toolbar by the find item, the content container and the ad frame.
 * Screens opened from the menu are started with request code 10.
 */
public class SuperActivity extends CleverAdActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected static final int REQUEST_CODE = 10;

    protected ViewGroup contentContainer;
    private DrawerLayout drawerLayout;
    private NavigationView menuView;
    private Toolbar toolbar;
    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuView = findViewById(R.id.navigation_view);
        menuView.setNavigationItemSelectedListener(this);
        contentContainer = findViewById(R.id.content_container);
        searchBox = findViewById(R.id.search_box);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            String query = v.getText().toString().trim();
            if (query.isEmpty()) return true;
            hideOverlay();
            Intent intent = new Intent(this, DroidSearchActivity.class).setAction(Intent.ACTION_SEARCH)
                    .putExtra(SearchManager.QUERY, query);
            startActivityForResult(intent, REQUEST_CODE);
            return true;
        });
    }

    public Toolbar getToolbarView() {
        return toolbar;
    }

    public NavigationView getMenuView() {
        return menuView;
    }

    /**
     * The toolbar's up button then calls onHomeSelected.
     */
    protected void setupActionBar() {
        toolbar.setNavigationOnClickListener(v -> onHomeSelected());
    }

    protected void onHomeSelected() {
        onBackPressed();
    }

    /**
     * For the main screen: the toolbar's button opens and closes the drawer.
     */
    protected void finishSetup() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        closeDrawer();
        int id = item.getItemId();
        if (id == R.id.menu_btn_download_lyric) {
            startActivityForResult(new Intent(this, DroidTabManagerActivity.class), REQUEST_CODE);
        } else if (id == R.id.menu_btn_find) {
            searchBox.setText("");
            searchBox.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(this, searchBox);
        } else if (id == R.id.menu_btn_settings) {
            startActivityForResult(new Intent(this, DroidPreferenceActivity.class), REQUEST_CODE);
        }
        return true;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean isOverlayShown() {
        return searchBox.getVisibility() == View.VISIBLE;
    }

    public void hideOverlay() {
        KeyboardUtils.hideKeyboard(this, searchBox);
        searchBox.setVisibility(View.GONE);
    }

    /**
     * Asks before leaving the app.
     */
    public void confirmExit() {
        new WeakAlertDialog.Builder(this).setMessage(R.string.ask_to_exit)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen with tabs starts afresh when a screen it opened returns OK (the tab manager
        // may have changed the tabs).
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK
                && findViewById(R.id.tab_layout).getVisibility() == View.VISIBLE) {
            startActivity(getIntent());
            finish();
        }
    }
}
