/*
 * Preference row that, when bound, may add a native express ad to its rlNativeAds container. It
 * does so only when MainActivity.adsRemoved is false, the platform is Lollipop or newer, the
 * screen is in portrait and the container holds no ad view yet. The ad is sized from the screen
 * width in dp, kept hidden until it loads, centered and then requested.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

public class CustomPreferenceAds extends Preference {

	/**
	 * Per instance, so each preference uses the context it was constructed with.
	 */
	private Context context = null;
	private RelativeLayout nativeAdsLayout;
		
	public CustomPreferenceAds(Context context){
		super(context, null);
		initContext(context, null);
	}
	
    public CustomPreferenceAds(Context context, AttributeSet attrs) {
            super(context, attrs);
            initContext(context, attrs);
    }

    public CustomPreferenceAds(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initContext(context, attrs);
    }  
    
    private void initContext(Context context, AttributeSet attrs) {
    	this.context = context;
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // The row layout must contain rlNativeAds, or hasAdView below fails on null.
        nativeAdsLayout = (RelativeLayout)view.findViewById(R.id.rlNativeAds);
        
        if(!MainActivity.adsRemoved && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
        			&& !hasAdView(nativeAdsLayout)){
        		
        		// Screen width in dp
        		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
				// Pixels are divided by density and rounded: 1080 px at density 3.0 gives 360 dp,
				// so the ad below is 328 by 132.
				int deviceWidth = (int)((displayMetrics.widthPixels / displayMetrics.density) + 0.5);
				
		        final NativeExpressAdView adView = new NativeExpressAdView(context);
				
				// Wider screens are capped at 1168, the width a 1200 dp screen gets after the same
				// 32 dp margin.
				if(deviceWidth > 1200){
					AdSize customAdSize = new AdSize(1168, 132);
					adView.setAdSize(customAdSize);
				}
				else{
					AdSize customAdSize = new AdSize(deviceWidth - 32, 132);
					adView.setAdSize(customAdSize);
				}
				
			    // The ad starts hidden, and the listener shows it only after an ad has loaded, so
			    // until then it takes up no space in the row.
			    adView.setVisibility(View.GONE);
			    adView.setAdUnitId("YOUR_AD_UNIT_ID");
			    
			    VideoOptions vo = new VideoOptions.Builder().setStartMuted(true).build();
			    adView.setVideoOptions(vo);
		    	AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		    	adView.setAdListener(new AdListener() {
		    		@Override
		    		public void onAdLoaded() {
		    			adView.setVisibility(View.VISIBLE);
		    		}
		    	});
		    	nativeAdsLayout.addView(adView);
		    	// The params are read after addView, because adding the child to the
		    	// RelativeLayout gives it RelativeLayout params; before that, getLayoutParams
		    	// returns null.
		    	RelativeLayout.LayoutParams adsLP = (RelativeLayout.LayoutParams)adView.getLayoutParams();
				adsLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.setLayoutParams(adsLP);
		    	adView.loadAd(adRequest);
        	}
    	}
    }    

    /**
     * Scans the children for an existing ad view, so a row bound again with the same view does not
     * get a second ad.
     */
    private static boolean hasAdView(RelativeLayout layout) {
    	for (int i = 0; i < layout.getChildCount(); i++) {
    		if (layout.getChildAt(i) instanceof NativeExpressAdView) {
    			return true;
    		}
    	}
    	return false;
    }
   
}
