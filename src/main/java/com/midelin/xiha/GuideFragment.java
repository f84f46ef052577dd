/*
 * Shows one banner as the background image of its view and opens the banner's browser link when
 * tapped. The banner info arrives through the constructor or updateInfo and survives recreation
 * through the saved-state bundle. updateImageInfo draws it, downloading http and https images
 * through the application's image loader and using a bundled drawable for anything else.
 */
package com.midelin.xiha;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midelin.xiha.bean.BannerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final public class GuideFragment extends Fragment {
	/**
	 * Bundle key under which onSaveInstanceState stores the banner info and onCreate reads it
	 * back.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	public static GuideFragment newInstance(BannerInfo content) {
		GuideFragment fragment = new GuideFragment(content);
		return fragment;
	}
	
	/**
	 * Read by updateImageInfo and the click listener, so it must be non-null by the time
	 * onCreateView runs, because image_url is dereferenced there.
	 */
	private BannerInfo mInfo;
	private XihaApplication mApp;
	private DisplayImageOptions mImageOptions;

	public GuideFragment() {
		this(null);
	}

	public GuideFragment(BannerInfo content) {
		mInfo = content;
		// Downloaded images are cached on disk and in memory and decoded with an integer sample
		// size, so large images are reduced in size before display.
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated through the no-argument constructor starts with mInfo null, so the
		// info saved in the bundle is restored here.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mInfo = (BannerInfo) savedInstanceState.getSerializable(KEY_CONTENT);
		}
	}
	
	/**
	 * Replaces the banner and redraws it in place. getView() must already return a view, so call
	 * this only after onCreateView; the adapter uses it to refresh placeholder fragments.
	 */
	public void updateInfo( BannerInfo content ) {
		mInfo = content;
		ImageView guideImage = (ImageView) getView().findViewById(R.id.banner_image );
		updateImageInfo( guideImage );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.bannerlayout, null ); 
		ImageView guideImage = (ImageView) view.findViewById(R.id.banner_image );
		updateImageInfo( guideImage );
		return view;
	}
	
	private void updateImageInfo( ImageView guideImage ) {
		// Only absolute web URLs are downloaded. Any other value, such as the adapter's default
		// banner, whose image_url holds a resource id as text, takes the else branch and shows the
		// local drawable.
		if ( mInfo.image_url.startsWith("http://") || mInfo.image_url.startsWith("https://") ) {
			mApp = (XihaApplication)getActivity().getApplication();
			mApp.getImageLoader().displayImage(mInfo.image_url, guideImage,
					mImageOptions, 
                    new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    	// A missing or recycled bitmap leaves the current background unchanged.
                    	if ( null != loadedImage && !(loadedImage.isRecycled()) ) {
                            guideImage.setBackground(new BitmapDrawable(loadedImage));
                    	}
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    	// A failed download falls back to the same local drawable used for
                    	// other URLs.
                    	guideImage.setBackgroundResource(R.drawable.main_scroll_one);
                    }  
            });
		} else {
			guideImage.setBackgroundResource( R.drawable.main_scroll_one );
		}
		// mInfo is read when the tap happens, so after updateInfo a tap opens the new link; a null
		// browser_url makes the tap do nothing.
		guideImage.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( null != mInfo.browser_url ) {
					Uri uri = Uri.parse( mInfo.browser_url );
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, mInfo);
	}
}
