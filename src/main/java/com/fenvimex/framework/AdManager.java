/*
 * Puts an AdWhirl banner into the GameActivity's layout and later shows, hides or removes it.
 * Every view change is posted to the main looper, so callers on any thread can use these methods,
 * and each call returns before its change takes effect. Init must run first to set the activity.
 * The single adWhirlLayout field is created by loadAds, made visible again by showAds, hidden by
 * hideAds, and detached and cleared by unloadAds, so the next showAds builds a new banner.
 * fixHouseAds caps the banner at screen width and 75 density-scaled pixels high, and stretches
 * image banners to fill it.
 */
package com.fenvimex.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.fenvimex.davinciquest.GameActivity;
import com.fenvimex.davinciquest.R;

public class AdManager
{
	public static GameActivity		mContext		= null;
	private static AdWhirlLayout	adWhirlLayout	= null;	

	public static void Init(GameActivity context)
	{
		mContext = context;
	}

	/**
	 * Height in density-independent units. For example, at density 1.5 the max height is
	 * (int)112.5 = 112 and scaledHeight is (int)(112.5 + 0.5) = 113; here at 92 it is passed
	 * unscaled as pixels.
	 */
	private static final int	diHeight	= 75;

	public static void fixHouseAds()
	{
		int diWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		  
	    float density = mContext.getResources().getDisplayMetrics().density;
	    
	    adWhirlLayout.setMaxWidth(diWidth);
	    adWhirlLayout.setMaxHeight((int) (diHeight * density));
	    
	    //center the banner
	    ((LinearLayout) mContext.findViewById(R.id.main)).setGravity(Gravity.CENTER_HORIZONTAL);
		
		final int scaledHeight = (int) (diHeight * density + 0.5f);
		final int scaledWidth = diWidth;
		
		// Fires each time AdWhirl adds a child. Only a RelativeLayout child whose first child is
		// an ImageView is changed; every other child is left as added.
		adWhirlLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() { 
		    
		    @Override 
		    public void onChildViewRemoved(View parent, View child) { } 
		    
		    @Override 
		    public void onChildViewAdded(View parent, View child) { 
		        
		        if (child instanceof RelativeLayout) { 
		        	
		            RelativeLayout banner = (RelativeLayout) child; 

		            if (banner.getChildAt(0) instanceof ImageView) { 
		                
		                View image = banner.getChildAt(0); 
		                        
		                image.setMinimumHeight(scaledHeight); 
		                image.setMinimumWidth(scaledWidth); 
		                
		                // Stretch the image so it fills out the banner
		                ((ImageView) image).setScaleType(ImageView.ScaleType.FIT_XY);
		                
		            } 
		            
		        } 
		    } 
		}); 
	}
	
	public static void loadAds()
	{
		try
		{
			Handler handler = new Handler(Looper.getMainLooper());
			// Views may only be touched on the UI thread, so creation is deferred there and
			// adWhirlLayout is still null when loadAds returns.
			handler.post(new Runnable() 
			{
				public void run() 
				{
					LinearLayout linearLayout = mContext.findViewById(R.id.adwhirl_layout);
					// If the activity has no adwhirl_layout container, nothing is built and
					// adWhirlLayout stays null, so the next showAds tries again.
					if (linearLayout != null)
					{	
						AttributeSet attrs = null;
						try 
						{
							adWhirlLayout = new AdWhirlLayout(mContext, attrs);
							Display display = mContext.getWindowManager().getDefaultDisplay();
							RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(display.getWidth(), diHeight);
							linearLayout.addView(adWhirlLayout, adWhirlLayoutParams);
							linearLayout.invalidate();
							
							
							// Needs adWhirlLayout to be assigned already. Any exception here is
							// swallowed by the empty catch, and the field may then hold a partly
							// set up banner.
							fixHouseAds();
						}
						catch (Exception e) { }
					}
				}
			});
	
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public static void unloadAds()
	{
		try
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{
				public void run() 
				{
					// Calling unloadAds when no banner exists does nothing.
					if(adWhirlLayout != null )
					{
						// Stop listening for ad events.
						adWhirlLayout.setAdWhirlInterface(null);   

						// Remove adWhirl view from its parent. 
						ViewGroup v = (ViewGroup) adWhirlLayout.getParent(); 
						v.removeView(adWhirlLayout);
						// Clearing the field makes the next showAds go through loadAds and build a
						// fresh banner.
						adWhirlLayout = null;
					}
				}	
			});
	
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
		
	public static void showAds()
	{
		try
		{
			// Checked on the caller's thread, while the posted tasks run later in post order on
			// the main looper.
			if (adWhirlLayout == null)
			{
				loadAds();
			}
			else
			{
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() 
				{
					public void run() 
					{
						// Checked again because an unloadAds task posted earlier may have cleared
						// the field before this task runs.
						if (adWhirlLayout != null)
						{
							adWhirlLayout.setVisibility(View.VISIBLE);	
						}
					}
				});
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public static void hideAds()
	{
		try
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{
				public void run() 
				{
					if (adWhirlLayout != null)
					{
						// INVISIBLE keeps the banner's space in the layout, while GONE would not.
						adWhirlLayout.setVisibility(View.INVISIBLE);
					}
				}
			});
			
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

}
