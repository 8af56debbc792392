/*
 * One page per image URL: each page is an ImageView filled by the ImageLoader and added to the
 * pager, and a tap opens the link at the same index.
 */
package com.renbenex.net_bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 广告滚动: 每个广告一页, 点击在浏览器里打开它的链接
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<String> mImageUrls;
	private List<String> mLinks;
	private ImageLoader mLoader;

	public ImagePagerAdapter(Context context, List<String> imageUrls, List<String> links, ImageLoader loader) {
		mContext = context;
		mImageUrls = imageUrls;
		mLinks = links;
		mLoader = loader;
	}

	@Override
	public int getCount() {
		return mImageUrls == null ? 0 : mImageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Links may be fewer than images or null; a page without a non-empty link ignores
				// taps, so with 3 images and 2 links the third does nothing.
				String link = mLinks == null || position >= mLinks.size() ? null : mLinks.get(position);
				if (!TextUtils.isEmpty(link)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					// Needed because mContext need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
		container.addView(imageView);
		mLoader.displayImage(mImageUrls.get(position), imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
