/*
 * Hosts the main screen: a navigation drawer listing divisions, and a content frame that shows a
 * GridFragment for the chosen division. onCreate styles the action bar, wires up the drawer
 * through init, then shows the grid for the first division. Picking a drawer row clears the
 * fragment back stack and swaps in a grid whose token comes from divisions_index at the same
 * position, so that array must line up with the divisions array the drawer shows. The home button
 * and the hardware menu key both toggle the drawer, and collapse and clear the search view
 * whenever it opens.
 */
package rw.mobit.gushimisha;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import rw.mobit.gushimisha.adapters.DivListAdapter;
import rw.mobit.gushimisha.fragments.GridFragment;
import rw.mobit.gushimisha.utilities.Utils;

public class MainGushimishaActivity extends ActionBarActivity implements OnItemClickListener {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * Set only in onCreateOptionsMenu; the drawer-toggling paths use it to reset the search box.
     */
    private SearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for a 32-bit RGBA window surface before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Set content view
        setContentView(R.layout.main_gushimisha);

        // Enables home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //Set action bar color
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.main_cover_color)));

        init();
        addCompleteList();
    }

    private void init() {
        mDrawerList = (ListView) findViewById(R.id.main_list_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Add adapter
        mDrawerList.setAdapter(new DivListAdapter(getApplicationContext()));

        mDrawerList.setOnItemClickListener(this);
        // Ties the action bar home icon to the drawer; the same string resource serves as both the
        // open and the close description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.action_search,
                R.string.action_search) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Posted so it runs after the layout pass, letting the toggle icon match the drawer's
        // current open or closed state.
        mDrawerLayout.post(new Runnable() {

            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Disables/Enables swipe mode of the navigation drawer
     * depending on the given parameter.
     *
     * @param enabled
     */
    public void enableSwipeMode(boolean enabled) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes, while UNLOCKED
        // restores normal swipe behaviour.
        if (enabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar, menu);

        MenuItem mMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // When the toggle has handled the icon, this branch opens or closes the drawer
            // explicitly; on opening it collapses the search view and empties its query without
            // submitting it.
            if (mDrawerLayout.isDrawerVisible(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
                mSearchView.onActionViewCollapsed();
                mSearchView.setQuery("", false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Add a complete list to the views.
     */
    private void addCompleteList() {

        GridFragment mGridFragment = new GridFragment();
        // The first entry of divisions_index is the default token at startup, shown under the
        // app-name title rather than a division title.
        mGridFragment.setToken(getResources().getStringArray(R.array.divisions_index)[0]);
        
        // Add fragment
        Utils.addFragment(this, mGridFragment, R.id.main_grid_content_frame, false);

        getSupportActionBar().setTitle(getString(R.string.gushimisha));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        view.setSelected(true);
        // Popping with a null name and the INCLUSIVE flag removes every back-stack entry, so Back
        // does not step through grids from earlier divisions.
        getSupportFragmentManager().
                popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        mDrawerLayout.closeDrawer(mDrawerList);
        mDrawerList.setItemChecked(position, true);

        // Example: tapping row 2 sets the title to divisions[2] and loads the grid for
        // divisions_index[2].
        getSupportActionBar().setTitle(
                getResources().getStringArray(R.array.divisions)[position]);

        GridFragment mGridFragment = new GridFragment();
        mGridFragment.setToken(
                getResources().getStringArray(R.array.divisions_index)[position]);
        Utils.addFragment(this, mGridFragment, R.id.main_grid_content_frame, false);
    }

    /**
     * Closes the drawer if it is showing; returning true marks the submit as handled.
     */
    public boolean onQueryTextSubmit(String keyWord) {
        if (mDrawerLayout.isDrawerVisible(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Inflates the layout again and rebuilds the drawer views and toggle for the new
        // configuration.
        setContentView(R.layout.main_gushimisha);
        init();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer the same way the home button does; the event is
        // still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout.isDrawerVisible(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
                mSearchView.onActionViewCollapsed();
                mSearchView.setQuery("", false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
