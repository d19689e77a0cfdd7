/*
 * A PagerAdapter that shows one prebuilt GridView per page. instantiateItem adds the page's view
 * to the container and returns the view itself as the page key. isViewFromObject matches on
 * identity and destroyItem removes the view. A null list counts as zero pages.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

// 会议室列表的分页适配器，每页一个GridView
public class ConfViewPageAdapter extends PagerAdapter {
    private Context mContext;
    private List<GridView> mLists;

    public ConfViewPageAdapter(Context context, List<GridView> lists) {
        mContext = context;
        mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists == null ? 0 : mLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gv = mLists.get(position);
        // The same GridView instance comes back each time its page is needed, so it depends on
        // destroyItem having removed it from the container first.
        container.addView(gv);
        return gv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
