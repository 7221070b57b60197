/*
 * Base for fragments whose activity must be Home: on create it checks that the activity implements
 * HostActivityInterface and keeps it both through that interface and as Home. It offers one root
 * view that is inflated once and reused each time the fragment's view is rebuilt. On detach it
 * clears the framework's private child fragment manager by reflection. On resume it hides Home's
 * search bar unless the top fragment is the home pager or the search screen. Subclasses give a
 * tag, which Home uses as both fragment tag and back stack name, and a back-press handler.
 */
package com.galrovan.controllers.common.baseControllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovan.utils.AppUtils;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {
    protected HostActivityInterface hostInterface;
    private View cachedView;


    private Home homeActivity;

    @Override
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(getActivity() instanceof HostActivityInterface)) {
            throw new ClassCastException("Hosting activity must implement HostActivityInterface.");
        } else {
            hostInterface = (HostActivityInterface) getActivity();
            // A host that implements the interface but is not Home still fails here, with the
            // ClassCastException from the cast.
            homeActivity = (Home) getActivity();
        }
    }

    /**
     * The resource id matters only on the first call. Later calls return the same view after
     * taking it out of its old parent, so the caller can attach it again without an "already has a
     * parent" error.
     */
    public View inflateCachedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resourceId) {
        if (cachedView == null) {
            cachedView = inflater.inflate(resourceId, null);
        } else {
            if (((ViewGroup) cachedView.getParent()) != null) {
                ((ViewGroup) cachedView.getParent()).removeView(cachedView);
            }
        }

        return cachedView;
    }

    /**
     * Home pops the back stack only when this returns false; true means the fragment used the
     * press itself.
     */
    public abstract boolean handleBackPress();

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clear the fragment's private child fragment manager through reflection
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Either reflection failure becomes an unchecked exception thrown out of onDetach.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public abstract String getFragmentTag();

    @Override
    public void onResume() {
        super.onResume();
        String fragmentTag = AppUtils.getTopFragmentName(homeActivity);

        // Skips the header once Home has run onDestroy.
        if (!homeActivity.destroyed) {
            if (!fragmentTag.equals("homeViewPagerFragment") && !fragmentTag.equals("searchFragment")) {
                homeActivity.hideSearchBar();
            }
        }
    }


}
