/*
 * Wraps view lookup for subclasses. initCache stores a root view, getView finds views under that
 * root by id and remembers each hit in a SparseArray, and setText writes text through that lookup.
 * initCache must run before getView or setText, since lookups search under the stored root.
 */
package com.milazo.mydroid.common.content;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewCachingFragment extends Fragment {

    private View mRootView;
    private SparseArray<View> mCache = new SparseArray<View>();

    protected void initCache(View pRootView) {
        if (pRootView == null) {
            throw new RuntimeException("pRootView cannot be null");
        }
        mRootView = pRootView;
        // Views of a previous root are dropped, so a rebuilt view is the one that is updated.
        mCache.clear();
    }

    protected void setText(int pResourceId, CharSequence pText) {
        TextView textView = (TextView) getView(pResourceId);
        if (textView == null) {
            throw new RuntimeException("View not found");
        }
        textView.setText(pText);
    }

    /**
     * Misses are not cached, so an id absent from the layout is searched again on each call.
     */
    protected View getView(int pResourceId) {
        View view = mCache.get(pResourceId);
        if (view == null) {
            view = mRootView.findViewById(pResourceId);
            if (view != null) {
                mCache.put(pResourceId, view);
            }
        }
        return view;
    }

}
