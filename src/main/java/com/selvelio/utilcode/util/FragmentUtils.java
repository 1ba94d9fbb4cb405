package com.selvelio.utilcode.util;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import java.util.List;

/**
 * Framework (android.app) fragment helpers.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Adds all fragments to the container in one transaction, tagged with their class name, and
     * shows only the one at showIndex. A fragment already added under the same tag (left over from
     * a recreated activity) is removed first.
     */
    public static void add(FragmentManager fm, List<Fragment> adds, int containerId, int showIndex) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < adds.size(); i++) {
            Fragment fragment = adds.get(i);
            String tag = fragment.getClass().getName();
            Fragment old = fm.findFragmentByTag(tag);
            if (old != null && old != fragment && old.isAdded()) {
                ft.remove(old);
            }
            ft.add(containerId, fragment, tag);
            if (i == showIndex) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }
}
