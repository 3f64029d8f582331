/*
 * Feeds a grid with up to three app cells, each showing a localized title and an icon loaded
 * through the shared Universal Image Loader instance. The constructor configures that loader and
 * the display options. getView then recycles cells through a holder, sizes the icon from the
 * screen dimensions held in UIApplication, and picks the title that matches the device language.
 * The three lists passed in are parallel: entry i of each describes one app, so each must hold at
 * least as many entries as getCount reports.
 */
package rac.kamto.shiva.puzzle.game.latestApps;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rac.kamto.shiva.puzzle.game.R;
import rac.kamto.shiva.puzzle.game.UIApplication;

public class LatestAppsGridAdapter extends BaseAdapter {
	
	Context mContext;
    public ArrayList<HashMap<String, String>> appTitles;
    public ArrayList<String> appIconLinks;
    public ArrayList<String> appMarketLinks;
    LayoutInflater mInflater;
    DisplayImageOptions options;
    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    String ASSETS_PREFIX = "assets://latest_icons/";
    
    public LatestAppsGridAdapter(Context context, ArrayList<HashMap<String, String>> appTitles, ArrayList<String> appIconLinks, ArrayList<String> appMarketLinks) {
    	this.mContext = context;
    	// Configures the process-wide ImageLoader with a 1 MiB LRU memory cache (1048576 bytes),
    	// one cached size per image and five loader threads.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.memoryCache(new LruMemoryCache(1048576))
		.denyCacheImageMultipleSizesInMemory()
		.threadPoolSize(5)
		.build();
		ImageLoader.getInstance().init(config);
    	
    	this.appTitles = appTitles;
    	this.appIconLinks = appIconLinks;
    	this.appMarketLinks = appMarketLinks;
    	
    	mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// The launcher icon is shown while loading, for an empty URI and on failure; loaded images
    	// are cached both in memory and on disk.
    	options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
    }

	@Override
	public int getCount() {
		// At most three cells are shown, e.g. five market links still give 3; the count follows
		// appMarketLinks alone.
		return appMarketLinks.size() <= 3 ? appMarketLinks.size() : 3;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LatestAppItemHolder latestAppItemHolder;
		
        // A new cell is inflated and its views looked up once; a recycled cell reuses the holder
        // stored as its tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.latest_apps_grid_item, null);
            latestAppItemHolder = new LatestAppItemHolder();

            latestAppItemHolder.latestAppIcon = (ImageView) convertView.findViewById(R.id.latestAppImg);
            latestAppItemHolder.txtlatestAppTitle = (TextView) convertView.findViewById(R.id.latestAppTitle);
            
            convertView.setTag(latestAppItemHolder);
        }
        else {
        	latestAppItemHolder = (LatestAppItemHolder)convertView.getTag();
        }
        
        // The icon side scales with screen width: 90/515 of it when the height is under 800 px,
        // else 110/515; e.g. 720 wide and 1280 high gives 720*110/515 = 153 after integer
        // division.
        int latestAppIconDim;
		if(UIApplication.screenHeight < 800) {
			latestAppIconDim = UIApplication.screenWidth * 90 / 515;
		}
		else {
			latestAppIconDim = UIApplication.screenWidth * 110 / 515;
		}
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(latestAppIconDim, latestAppIconDim);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	latestAppItemHolder.latestAppIcon.setLayoutParams(params);
        
        latestAppItemHolder.txtlatestAppTitle.setText(getLocalizedAppTitle(appTitles.get(position)));
        
        // Links containing "http" go to the loader unchanged, and any other name is read from the
        // bundled assets folder; a null list or null entry makes no image request.
        if(appIconLinks != null && appIconLinks.get(position) != null) {
        	if(appIconLinks.get(position).contains("http")) {
        		ImageLoader.getInstance().displayImage(appIconLinks.get(position), latestAppItemHolder.latestAppIcon, options);
        	}
        	else {
        		ImageLoader.getInstance().displayImage(ASSETS_PREFIX+appIconLinks.get(position), latestAppItemHolder.latestAppIcon, options);
        	}
        }
		        
        return convertView;
	}
	
	/**
	 * Returns the title whose key equals the device language, ignoring case, so "de" picks the de
	 * entry. Without a match it returns the "en" value, which is null if that key is absent. A
	 * null map gives "Loading...".
	 */
	String getLocalizedAppTitle(HashMap<String, String> appTitles) {
		if(appTitles != null) {
			String phoneSetLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
			Iterator<?> iterator = appTitles.entrySet().iterator();
		    while (iterator.hasNext()) {
		        Map.Entry pairs = (Map.Entry)iterator.next();
		        if(phoneSetLanguage.equalsIgnoreCase((String)pairs.getKey())) {
					return (String)pairs.getValue();
		        }
		    }
			return appTitles.get("en");
		}
		else {
			return "Loading...";
		}
	}

	/**
	 * Holds the views of one inflated cell so getView can skip findViewById on recycled cells.
	 */
	public class LatestAppItemHolder
	{
        ImageView latestAppIcon;
        TextView txtlatestAppTitle;
        TextView txtlatestAppMarketLink;
	}

	/**
	 * Fades an image in over 100 ms only the first time its URI finishes loading; the static list
	 * is shared by all instances and grows by one entry per new URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
				  FadeInBitmapDisplayer.animate(imageView, 100);
				  displayedImages.add(imageUri);
				}
			}
		}
	}
}
