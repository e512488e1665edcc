/*
 * A page fragment whose view is built directly as a tab list view chosen by the type argument.
 * newInstance packs type, keyword and autoPlay into the arguments, onCreateView picks the view
 * class from the type, and onViewCreated copies autoPlay onto that view.
 */
package vn.tormeto.app.vietkaraoke.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import vn.tormeto.app.vietkaraoke.tabview.AbstractTabView;
import vn.tormeto.app.vietkaraoke.tabview.DroidFavTabView;
import vn.tormeto.app.vietkaraoke.tabview.DroidTabView;
import vn.tormeto.app.vietkaraoke.tabview.DroidTabView2;

/**
 * One page of the main screen: the list view its tab type names. Types (as in the tab list
 * files): 2 a playlist, 3 the favourites, any other (1 search, 5 added by the user) a search.
 */
public class TabFragment extends Fragment {
    public static final int TYPE_PLAYLIST = 2;
    public static final int TYPE_FAVORITES = 3;

    /**
     * The arguments Bundle survives fragment recreation, unlike constructor fields, so all state
     * the page needs lives there.
     */
    public static TabFragment newInstance(int type, String keyword, boolean autoPlay) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("keyword", keyword);
        args.putBoolean("autoPlay", autoPlay);
        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int type = requireArguments().getInt("type");
        String keyword = requireArguments().getString("keyword");
        // An unknown type, or a missing one read as 0, also reaches the default search view.
        switch (type) {
            case TYPE_PLAYLIST:
                return new DroidTabView2(requireActivity(), keyword);
            case TYPE_FAVORITES:
                return new DroidFavTabView(requireActivity());
            default:
                return new DroidTabView(requireActivity(), keyword);
        }
    }

    /**
     * The cast holds only if each view class returned above is an AbstractTabView. autoPlay is set
     * after construction, so the view cannot read it in its constructor.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((AbstractTabView<?>) view).autoPlay = requireArguments().getBoolean("autoPlay");
    }
}
