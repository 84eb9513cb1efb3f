/*
 * Hosts one section fragment at a time in the container view and lets the options menu switch
 * between sections. The menu is built from ItemMenu with each constant's ordinal as the item id,
 * and a selection maps the id back to its constant and calls navigateTo. navigateTo empties the
 * back stack before replacing the fragment. Fragments also call replaceFragment to push further
 * screens onto the stack.
 */
package za.co.welbetec.myopine;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import za.co.welbetec.myopine.fragments.PrizesFragment;
import za.co.welbetec.myopine.fragments.ScannerFragment;
import za.co.welbetec.myopine.fragments.SettingsFragment;
import za.co.welbetec.myopine.fragments.TermsFragment;
import za.co.welbetec.myopine.preferences.SettingsStorage;
import za.co.welbetec.myopine.util.CalendarUtil;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the fragment manager restores the shown
        // fragment, and the expired-event cleanup has already run.
        if (savedInstanceState == null) {
            if (new SettingsStorage(this).isCalendarEnabled()) {
                CalendarUtil.removeAllExpiredCalendarEvens(this);
            }
            navigateTo(ItemMenu.SCANNER);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (ItemMenu item : ItemMenu.values()) {
            menu.add(Menu.NONE, item.ordinal(), Menu.NONE, item.titleRes);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids below the constant count are sections, e.g. id 1 maps to PRIZES; any other id goes
        // to the default handling.
        if (item.getItemId() < ItemMenu.values().length) {
            navigateTo(ItemMenu.values()[item.getItemId()]);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the section's fragment in place of all that is shown now.
     */
    public void navigateTo(ItemMenu item) {
        // Popping inclusively removes every back stack entry, so the chosen section becomes the
        // root and back does not return to pushed screens.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        switch (item) {
            case PRIZES:
                replaceFragment(PrizesFragment.newInstance(), false);
                break;
            case TERMS:
                replaceFragment(TermsFragment.newInstance(), false);
                break;
            case SETTINGS:
                replaceFragment(SettingsFragment.newInstance(), false);
                break;
            default:
                replaceFragment(ScannerFragment.newInstance(), false);
        }
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // Replacing removes whatever fragment is in the container; with addToBackStack, popping
        // the stack restores it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
