/*
 * Maps a tab position to a new fragment. create serves the home screen, where 0 is a HomeFragment
 * given the HomeActivity and 1 is Demo2Fragment. createLocal serves the local screen, where 0 is
 * the downloads list and 1 the device video list. Any other position returns null, and each call
 * builds a fresh instance.
 */
package com.zalvelin.hyhuo.fragment;

import android.support.v4.app.Fragment;

import com.zalvelin.hyhuo.activity.HomeActivity;
import com.zalvelin.hyhuo.activity.LocalDemoActivity;
import com.zalvelin.hyhuo.fragment.base.BaseFragment;

/**
 * 描述：Fragment工厂
 */
public class FragmentFactory extends Fragment {

    /**
     * 根据position创建不同的Fragment
     */
    public static Fragment create(int position, HomeActivity homeActivity) {
        Fragment fragment = null;

        if (fragment == null) {
            switch (position) {
                case 0:
                    // HomeFragment needs its activity before requestData runs, since it calls
                    // initStart and registers the category listener on it.
                    fragment = HomeFragment.newInstance();
                    ((HomeFragment) fragment).setHomeActivity(homeActivity);
                    break;
                case 1:
                    fragment = new Demo2Fragment();
                    break;

                default:
                    break;
            }
        }
        return fragment;
    }

    /**
     * 根据position创建不同的Fragment
     */
    public static Fragment createLocal(int position, LocalDemoActivity localDemoActivity) {
        BaseFragment fragment = null;

        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = DownloadVideoFragment.newInstance();
                    break;
                case 1:
                    fragment = LocalVideoFragment.newInstance();
                    break;

                default:
                    break;
            }
        }
        return fragment;
    }
}
