// Replacement for Fragmentation's SupportActivity over AndroidX AppCompatActivity and its FragmentManager; only the members the app calls.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Back presses take AppCompatActivity's default path, unlike Fragmentation, which offers them to
 * the fragments first.
 */
public class SupportActivity extends AppCompatActivity {

    /** Adds the root fragment into containerId, tagged with its class name. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commit();
    }

    /** The fragment of that class that loadRootFragment added, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }
}
