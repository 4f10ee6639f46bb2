/*
 * Builds the song picker: the layout holds the tabContainer that tab fragments go into, the action
 * bar switches to tab navigation with a preset tab and a local tab, and an ad for the PICK_SONG
 * slot is set up last. Each tab owns a TabListener that creates its fragment the first time the
 * tab is selected and afterwards only attaches and detaches that same instance. The fragment
 * therefore keeps its state while the other tab is shown.
 */
package com.ixnezo.lyricstranslator.picksongs;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.ixnezo.lyricstranslator.R;
import com.ixnezo.lyricstranslator.ads.AdsEnum;
import com.ixnezo.lyricstranslator.ads.AdsManager;

/**
 * Song picker: an action bar tab for the preset songs and one for the local MP3s, above the
 * PICK_SONG banner.
 */
public class PickSongsTabsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_songs_tabs_activity);

        ActionBar actionBar = getActionBar();
        // Tab mode is set before the tabs are added; the first tab added is selected, so its
        // listener runs and creates the preset fragment.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_preset)
                .setTabListener(new TabListener(PickSongsPresetFragTab.class)));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_local)
                .setTabListener(new TabListener(PickSongsLocalFragTab.class)));

        AdsManager adsManager = new AdsManager(this);
        adsManager.definisciCustomAd(AdsEnum.PICK_SONG);
    }

    /**
     * Creates its tab's fragment the first time the tab is selected, then shows and hides it.
     */
    private class TabListener implements ActionBar.TabListener {
        /**
         * Instantiated by class name through Fragment.instantiate, so the class needs a public
         * no-argument constructor.
         */
        private final Class<? extends Fragment> fragmentClass;
        /**
         * Null until the tab is first selected; kept afterwards so the same instance is reattached
         * rather than recreated.
         */
        private Fragment fragment;

        TabListener(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment == null) {
                fragment = Fragment.instantiate(PickSongsTabsActivity.this, fragmentClass.getName());
                // The action bar supplies and commits ft, so no commit is made here.
                ft.add(R.id.tabContainer, fragment);
            } else {
                // attach rebuilds the detached fragment's view without creating a new fragment.
                ft.attach(fragment);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // detach removes the view but leaves the fragment in the manager, which is what lets
            // attach restore it later; the null check covers a tab that is unselected before it
            // was ever selected.
            if (fragment != null) ft.detach(fragment);
        }

        /**
         * Reselecting the shown tab leaves its fragment as it is.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
