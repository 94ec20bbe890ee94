/*
 * Builds the main screen and routes between its screens. Two RecyclerView drawers are attached to
 * adapters that read listaSecciones and listaNoticias, and MercurioDataLoader is then handed each
 * list with its adapter to fill. The bottom bar's TabListener puts a new tab screen in
 * fragment_container and clears the back stack. activateBarButtons sets barButtonsActive and
 * re-runs onPrepareOptionsMenu, which shows or hides the two action bar buttons. The back stack
 * listener turns the buttons back on once the stack is empty.
 */
package mx.solvadex.elmercurio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import mx.solvadex.elmercurio.clasificados.ClasificadosFragment;
import mx.solvadex.elmercurio.editoriales.EditorialesFragment;
import mx.solvadex.elmercurio.imagenes.ImagenesFragment;
import mx.solvadex.elmercurio.newsObjects.MCArticle;
import mx.solvadex.elmercurio.newsObjects.MCCompleteData;
import mx.solvadex.elmercurio.portada.PortadaFragment;
import mx.solvadex.elmercurio.utilities.MercurioDataLoader;
import mx.solvadex.elmercurio.utilities.drawers.SectionDrawer;
import mx.solvadex.elmercurio.videos.VideosFragment;

/**
 * The app's start: five tab screens in fragment_container, the site's sections in the left drawer
 * and the latest articles in the right one.
 */
public class MainActivity extends AppCompatActivity {

    public MCCompleteData mData;

    DrawerLayout drawerLayout;
    /**
     * The adapters and the loader share these exact list objects, so they must be filled in place
     * and never replaced. StartApp also reads them directly.
     */
    List<SectionDrawer> listaSecciones = new ArrayList<>();
    List<MCArticle> listaNoticias = new ArrayList<>();

    /**
     * The drawer buttons show on the tab screens only.
     */
    private boolean barButtonsActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The adapter starts on an empty list, so the drawer shows no rows until the loader adds
        // sections to this same list.
        SectionListDrawerAdapter adapterLeft = new SectionListDrawerAdapter(listaSecciones, this);
        RecyclerView leftDrawer = (RecyclerView) findViewById(R.id.left_drawer);
        leftDrawer.setLayoutManager(new LinearLayoutManager(this));
        leftDrawer.setAdapter(adapterLeft);

        NewsListDrawerAdapter adapterRight = new NewsListDrawerAdapter(listaNoticias, this);
        RecyclerView rightDrawer = (RecyclerView) findViewById(R.id.right_drawer);
        rightDrawer.setLayoutManager(new LinearLayoutManager(this));
        rightDrawer.setAdapter(adapterRight);

        MercurioDataLoader dataLoader = new MercurioDataLoader();
        // Both loads start only after the adapters are attached, so the loader has a live adapter
        // for each list it fills.
        dataLoader.getCategories(listaSecciones, adapterLeft);
        dataLoader.getLatestArticles(listaNoticias, adapterRight);

        // The listener fires on every back stack change but acts only when the count reaches 0.
        // For example, pressing back on an article opened over a tab pops the one entry, and the
        // drawer buttons come back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    activateBarButtons(true);
                }
            }
        });

        // The bar reports its selected tab at once. After a recreation the restored screen stays.
        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Replacing the fragment on a recreation would drop the restored screen, so the listener
        // is told to skip the bar's first report.
        bottomBar.setOnTabSelectListener(new TabListener(savedInstanceState == null));
    }

    /**
     * showSelected is a one-shot skip. Once a report has been skipped, every later selection
     * builds a fresh screen.
     */
    private class TabListener implements OnTabSelectListener {
        boolean showSelected;

        TabListener(boolean showSelected) {
            this.showSelected = showSelected;
        }

        @Override
        public void onTabSelected(int tabId) {
            // After a rotation, showSelected starts false. The bar's initial report sets it true
            // and returns, leaving fragment_container as the FragmentManager restored it.
            if (!showSelected) {
                showSelected = true;
                return;
            }
            Fragment fragment;
            switch (tabId) {
                case R.id.tab_editoriales:
                    fragment = new EditorialesFragment();
                    break;
                case R.id.tab_imagenes:
                    fragment = new ImagenesFragment();
                    break;
                case R.id.tab_videos:
                    fragment = new VideosFragment();
                    break;
                case R.id.tab_clasificados:
                    fragment = new ClasificadosFragment();
                    break;
                // tab_portada, and any id not listed above, gets the front page.
                default:
                    fragment = new PortadaFragment();
            }
            FragmentManager fm = getSupportFragmentManager();
            // Pops every entry, so an article or section opened from a drawer does not stay under
            // the new tab. The pop and the replace are queued in that order.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            // Needed even without a back stack change: when the stack was already empty, the back
            // stack listener does not fire.
            activateBarButtons(true);
        }
    }

    /**
     * Shows or hides the two drawer buttons, and unlocks or locks both drawers closed.
     */
    public void activateBarButtons(boolean active) {
        barButtonsActive = active;
        // The lock applies to both drawers. LOCKED_CLOSED keeps them shut and blocks the edge
        // swipe, matching the hidden buttons.
        drawerLayout.setDrawerLockMode(active ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Makes the menu be prepared again, so the visibility set in onPrepareOptionsMenu follows
        // the new flag.
        supportInvalidateOptionsMenu();
    }

    /**
     * The drawer adapters call this before opening the tapped screen.
     */
    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both buttons follow the same flag, so they are always shown or hidden together.
        menu.findItem(R.id.action_sections).setVisible(barButtonsActive);
        menu.findItem(R.id.action_latest).setVisible(barButtonsActive);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sections button opens the START (left) drawer and the latest button opens the END
        // (right) drawer.
        switch (item.getItemId()) {
            case R.id.action_sections:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.action_latest:
                drawerLayout.openDrawer(GravityCompat.END);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
