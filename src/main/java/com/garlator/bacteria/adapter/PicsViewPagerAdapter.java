/*
 * Pager adapter that shows a fixed list of ImageViews, one per page; each page's key object is the
 * view itself, so isViewFromObject is an identity check and add and remove use the same list
 * entries.
 */
package com.garlator.bacteria.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class PicsViewPagerAdapter extends PagerAdapter {
	List<ImageView> lstImageView;

	public PicsViewPagerAdapter(List<ImageView> lstImageView) {
		this.lstImageView = lstImageView;
	}

	@Override
	public int getCount() {
		
		// A null list gives zero pages rather than throwing.
		return lstImageView == null ? 0 : (lstImageView.size() > 0 ? lstImageView.size() : 0);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		 container.removeView(lstImageView.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		 container.addView(lstImageView.get(position),0);
		 return lstImageView.get(position);
	}
}
