/*
 * Coordinates interstitial, banner, native and rewarded ads from three ad networks for the app's
 * activities, reading every placement id and on/off switch from string resources. One shared
 * instance holds the current activity, and the static flags isInterstitialDisplayed and
 * isInterstitialFired are set by ad listeners and read before an action ad is shown. Activities
 * call getInstance, then onResume to prepare the exit ad, Chartboost and the per-action ads, and
 * later ask for ads by action name. Each MyInterstitial tries its Facebook ad first, then AdMob,
 * then the Chartboost Default interstitial, and retries failed interstitial loads up to three
 * times.
 */
package rac.kamto.shiva.puzzle.game.utilities;

import android.app.Activity;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import rac.kamto.shiva.puzzle.game.R;

public class AdHelper {

    /************************************************* ATTRIBUTES *************************************************/
    private static AdHelper mInstance;
    /**
     * Static so every listener and MyInterstitial sees one value: Displayed is true while a
     * Facebook or AdMob interstitial is on screen, and Fired is true after
     * showInterstitalForActionName publishes an ad until a Facebook or AdMob ad is closed,
     * blocking further action ads until then.
     */
    public static boolean isInterstitialDisplayed = false,isInterstitialFired=false;
    MyInterstitial startAd; // for initial ad
    ArrayList<MyInterstitial> actionsAd;
    InterstitialAd appExit_facebook ;
    /**
     * Failed loads of the exit ad; the listener reloads only while this is below 4, so at most
     * three retries, and it is never reset.
     */
    int appExit_facebook_tryCounter=0;
    boolean showAppStart=false;
    Activity mContext;
    String testDeviceHash="0",testRequestId="0";
    boolean testAds=false;
    // Native
    AdsListener adsListener ;
    /**
     * Set by initializeNativeAds: false while loading, true once the manager delivered at least
     * one ad.
     */
    public static boolean nativeAdsLoaded=false;
    ArrayList<NativeAd> nativeAds ;
    NativeAdsManager manager;
    /************************************************* INTERFACES *************************************************/
    public interface AdsListener{
        public void nativeListen ();
    }
    /************************************************* CONSTRUCTOR *************************************************/
    public AdHelper(Activity context){
        mContext=context;
        actionsAd=new ArrayList<MyInterstitial> ();
    }
    // singleton instance
    public static synchronized AdHelper getInstance (Activity context){

        // Created once with the first activity; later calls swap in the caller's activity so ad
        // and Chartboost calls bind to it, while the action ads and exit ad built earlier are
        // kept.
        if (mInstance==null){ mInstance=new AdHelper (context);}
        mInstance.mContext=context;
        return mInstance;
    }// end of function
    /************************************************* ACTIVITY LIFE CIRCLE FUNCTIONS *************************************************/
    public void onStop (){
        // The displayed flag is cleared only when the activity is really closing, so a stop while
        // it stays alive, such as when an ad covers it, leaves the flag as it was.
        showAppStart=false;

        if (mContext.isFinishing ()){
            isInterstitialDisplayed=false;
        }
        Chartboost.onPause (mContext);
        Chartboost.onStop (mContext);
    }// end of function
    public void onDestroy (){
        Chartboost.onDestroy (mContext);
    }// end of function
    /************************************************* AD SET-UP FUNCTIONS *************************************************/
    public void loadStartInterstitial (){
        // The start ad is built, and starts loading, only when the switch reads YES in any case;
        // otherwise startAd stays null and showStartInterstitial returns false.
        if (mContext.getString (R.string.showAppStart).equalsIgnoreCase ("YES")) {
            startAd = new MyInterstitial ("start", mContext.getString (R.string.appStart_facebook), mContext.getString (R.string.appStart_adMob), 1);
        }
    }// end of function
    /**
     * Tries the start ad's Facebook interstitial, then its AdMob one, then the cached Chartboost
     * Default interstitial. A throw from the Facebook show is turned into false, and true is
     * returned only when the Facebook or AdMob ad was shown.
     */
    public boolean showStartInterstitial () {
        if(startAd!=null){
            if(startAd.facebookAd!=null&&startAd.facebookAd.isAdLoaded ()){
                try {
                    startAd.facebookAd.show ();
                    return  true;
                }catch (Exception ex){return  false;}
            }else if (startAd.adMobAd!=null&&startAd.adMobAd.isLoaded ()){startAd.adMobAd.show ();return  true;}
            else if(Chartboost.hasInterstitial ("Default")){Chartboost.showInterstitial ("Default");}}
    return false;
    }// end of function
    /**
     * Call on each resume. The exit ad is created once, when its switch reads YES and its id is
     * not 0, and kept for showAppExitInterstitial; Chartboost is started every time. With action
     * true the activity must implement AdsListener, or the cast below throws ClassCastException.
     */
    public void onResume (boolean action){
if (mContext.getString (R.string.showAppExit).equalsIgnoreCase ("YES")) {
    if (!mContext.getString (R.string.appExit_facebook).equalsIgnoreCase ("0")){
    if (appExit_facebook==null){
        appExit_facebook=new InterstitialAd (mContext,mContext.getString (R.string.appExit_facebook));
        appExit_facebook.setAdListener (new InterstitialAdListener () {
            @Override public void onInterstitialDisplayed (Ad ad) {
                if (mContext != null && !mContext.isFinishing ()) {
                    // Showing the exit ad finishes the activity behind it, so closing the ad does
                    // not return to that screen.
                    isInterstitialDisplayed = true;
                    mContext.finish ();}
            }// end of function
            @Override public void onInterstitialDismissed (Ad ad) {
                isInterstitialDisplayed = false;
            }// end of function
            @Override public void onError (Ad ad, AdError adError) {
                // The counter keeps counting across resumes because the ad is created only once.
                appExit_facebook_tryCounter++;
                if(appExit_facebook_tryCounter<4&&appExit_facebook!=null)
                    appExit_facebook.loadAd ();
            }// end of function
            @Override public void onAdLoaded (Ad ad) {}// end of function
            @Override public void onAdClicked (Ad ad) {}});
        if (testAds)
            AdSettings.addTestDevice (testDeviceHash);
        appExit_facebook.loadAd ();}}}
      initChartboost ();
        if(actionsAd.size ()==0&&action){
            adsListener = (AdsListener) mContext;
            String[] fullInters = mContext.getResources ().getStringArray (R.array.actionNames);
            String[] facebookInters = mContext.getResources ().getStringArray (R.array.actionFacebook);
            String[] adMobInters = mContext.getResources ().getStringArray (R.array.actionAdMob);
            String[] actionFire = mContext.getResources ().getStringArray (R.array.actionFire);
            // The four arrays are parallel columns: entry no of each gives one ad's name, Facebook
            // id, AdMob id and fire interval. Names {level, hint} with fires {3, 5} give two
            // entries; if any length differs none are built, and the check runs again on the next
            // action resume.
            if (fullInters.length == facebookInters.length && fullInters.length == adMobInters.length && fullInters.length == actionFire.length) {
                // Integer.valueOf throws NumberFormatException if a fire entry is not a whole
                // number.
                for (int no = 0; no < fullInters.length; no++)
                    actionsAd.add (new MyInterstitial (fullInters[no], facebookInters[no], adMobInters[no], Integer.valueOf (actionFire[no])));
        }
        }
    }// end of function
    /**
     * The activity is finished on every path: for a shown Facebook exit ad through its
     * onInterstitialDisplayed listener, otherwise directly here, after any cached Chartboost
     * Default interstitial has been requested.
     */
    public void showAppExitInterstitial (){
       if (mContext.getString (R.string.showAppExit).equalsIgnoreCase ("YES")) {
            if (appExit_facebook != null && appExit_facebook.isAdLoaded()) {
                try {appExit_facebook.show();} catch (Exception ex) {
                     if (mContext != null && !mContext.isFinishing()) {
                        mContext.finish();}}
            } else {
                if (Chartboost.hasInterstitial("Default")) {Chartboost.showInterstitial("Default");
                }if (mContext != null && !mContext.isFinishing()) {
                    mContext.finish();}
            }
        } else {
            if (mContext != null && !mContext.isFinishing()) {
                mContext.finish();}}
    }// end of function
    /**
     * Only the first entry whose name matches ignoring case counts the action and may show. While
     * isInterstitialFired is true no entry matches, so no counter advances; a successful show sets
     * the flag, and the Facebook and AdMob close listeners clear it.
     */
    public boolean showInterstitalForActionName (String name){
        boolean published=false;
        for (int no=0;no<actionsAd.size ();no++){
            if(actionsAd.get (no).name.equalsIgnoreCase (name)&&!isInterstitialFired) {
              published = actionsAd.get (no).showInterstitial ();
              isInterstitialFired=published;
              break;}}
        return published;
    }// end of function
    /**
     * Fills the container with a Facebook banner and keeps an AdMob smart banner as fallback. On a
     * non-network Facebook error while the Facebook view is alone in the container, the AdMob
     * banner is loaded and swapped in once it arrives; if Facebook later loads while AdMob is
     * shown, Facebook takes the container back and the AdMob view is destroyed.
     */
    public void addBanner (final ViewGroup container)
    {
        if(testAds)
            AdSettings.addTestDevice (testDeviceHash);
        if (container != null&&mContext.getString (R.string.showBanner).equalsIgnoreCase ("YES")) {
            container.removeAllViews ();
            final AdView adViewAdMob = new AdView (mContext);
            adViewAdMob.setAdUnitId (mContext.getString (R.string.banner_adMob));
            adViewAdMob.setAdSize (AdSize.SMART_BANNER);
            final com.facebook.ads.AdView adViewFacebook = new com.facebook.ads.AdView(mContext,
                    mContext.getString(R.string.banner_facebook), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adViewFacebook.setAdListener(new com.facebook.ads.AdListener() {
                // Failures for this banner only; reset on each successful Facebook load.
                int facebookBannerTryCounter=0;
                @Override public void onAdLoaded(Ad ad) {
                    facebookBannerTryCounter=0;
                    if (container != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof AdView && adViewFacebook != null) {
                    container.removeAllViews();container.addView(adViewFacebook);if (adViewAdMob!=null){adViewAdMob.destroy();}}
            }// end of function
                @Override public void onError(Ad ad, AdError adError) {
                    if(adError!=null&&adError.getErrorCode ()!=com.facebook.ads.AdError.NETWORK_ERROR_CODE){
                        if (container != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob!=null){
                            adViewAdMob.setAdListener (new com.google.android.gms.ads.AdListener () {
                                @Override  public void onAdLoaded () {
                                    super.onAdLoaded ();
                                    if (container != null && container.getChildCount() == 1 && container.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob!=null) {
                                        container.removeAllViews();container.addView(adViewAdMob);}
                                }// end of function
                                @Override public void onAdFailedToLoad (int i) {
                                    super.onAdFailedToLoad (i);
                                }// end of function
                            });
                            AdRequest adRequest = new AdRequest.Builder ().addTestDevice (testRequestId).build ();
                            adViewAdMob.loadAd (adRequest);}
                        facebookBannerTryCounter++;
                        // Network errors skip this branch and are not counted; on the fourth
                        // counted error the Facebook view stops refreshing and is destroyed.
                        if(facebookBannerTryCounter>3&&adViewFacebook!=null){adViewFacebook.removeAllViews ();adViewFacebook.disableAutoRefresh ();adViewFacebook.destroy ();}}
                }// end of function
                @Override public void onAdClicked(Ad ad) {}});
            if (container != null)
                container.addView(adViewFacebook);
            adViewFacebook.loadAd();
         }// end of if
    }// end of function
    /**
     * Replaces any earlier list and listener, so the listener passed here is the one notified,
     * once, after at least one ad arrives. Errors are ignored, leaving getNativeAds with an empty
     * list.
     */
    public  void initializeNativeAds(int adNo,AdsListener listener){
      adsListener=listener;
    if(testAds)
        AdSettings.addTestDevice (testDeviceHash);
    nativeAds=new ArrayList<NativeAd> ();
    nativeAdsLoaded=false;
       manager=new NativeAdsManager (mContext,mContext.getString (R.string.nativeAds_facebook),adNo);
        manager.setListener (new NativeAdsManager.Listener () {
            @Override public void onAdsLoaded () {
                // Takes as many ads as the manager reports unique, e.g. adNo 5 with 3 unique ones
                // gives 3 entries.
                for (int no=0;no<manager.getUniqueNativeAdCount();no++) {nativeAds.add (manager.nextNativeAd ());}
                nativeAdsLoaded=nativeAds!=null&&nativeAds.size ()>0 ;
                if(nativeAdsLoaded)
                    adsListener.nativeListen ();
          }// end of function
            @Override  public void onAdError (AdError adError) {}});
        manager.loadAds ();

    }// end of function
public ArrayList<NativeAd> getNativeAds (){return nativeAds;}
    /**
     * Runs on every onResume: starts Chartboost with the id and signature from resources, runs its
     * lifecycle hooks for the current activity, and caches the Default interstitial and the GItem
     * Store rewarded video so later has-checks can find them.
     */
    public void initChartboost (){
           Chartboost.startWithAppId (mContext,mContext.getString (R.string.chartboostID),mContext.getString (R.string.chartboostSign));
    Chartboost.onCreate (mContext);
        Chartboost.onStart (mContext);
        Chartboost.onResume (mContext);
        Chartboost.cacheInterstitial ("Default");
        Chartboost.cacheRewardedVideo ("GItem Store");
    }// end of function
    /**
     * Returns true after showing a cached rewarded video; otherwise requests one and returns
     * false, so a later call may succeed.
     */
    public boolean startRewardVideo (){
        if(Chartboost.hasRewardedVideo ("GItem Store")) {
            Chartboost.showRewardedVideo ("GItem Store");
        return true;}
        else{Chartboost.cacheRewardedVideo ("GItem Store");}
return false;}// end of function
    /************************************************* INNER CLASS *************************************************/
    public  class  MyInterstitial{
        String name;
        InterstitialAd facebookAd;
        com.google.android.gms.ads.InterstitialAd adMobAd;
        /**
         * currentActionFire counts calls to showInterstitial; actionFire is the interval between
         * shows, where 0 means this action never shows.
         */
        int currentActionFire=0,actionFire,facebookAdTryCounter=0,adMobAdTryCounter=0,adMobFire=0;


       /**
        * Creates both network ads for one action and starts loading them at once. Each is reloaded
        * after it closes and retried up to three times after failed loads. adMobFire comes from
        * the shared adMobAction resource, so every action uses the same AdMob interval.
        */
       public MyInterstitial (String nam, String facebookId, String adMobId, int fire) {
name=nam;actionFire=fire;
 if(testAds)
AdSettings.addTestDevice (testDeviceHash);
facebookAd=new InterstitialAd (mContext,facebookId);
facebookAd.setAdListener (new InterstitialAdListener () {
    @Override  public void onInterstitialDisplayed (Ad ad) { isInterstitialDisplayed=true;}
    @Override  public void onInterstitialDismissed (Ad ad) {
        isInterstitialDisplayed=false;
        // Clearing both static flags lets the next action ad fire.
        isInterstitialFired=false;
        facebookAdTryCounter=0;
        if(facebookAd!=null)
        facebookAd.loadAd ();
    }// end of function
    @Override  public void onError (Ad ad, AdError adError) {
        facebookAdTryCounter++;
        if(facebookAdTryCounter<4&&facebookAd!=null)
            facebookAd.loadAd ();
    }// end of function
    @Override public void onAdLoaded (Ad ad) {}
    @Override public void onAdClicked (Ad ad) {}
});
facebookAd.loadAd ();
adMobFire=Integer.parseInt (mContext.getString (R.string.adMobAction));
adMobAd=new com.google.android.gms.ads.InterstitialAd (mContext);
adMobAd.setAdUnitId (adMobId);
adMobAd.setAdListener (new com.google.android.gms.ads.AdListener () {
    @Override public void onAdClosed () {
        super.onAdClosed ();
        adMobAdTryCounter=0;
        AdRequest adRequest = new AdRequest.Builder ().addTestDevice(testRequestId).build ();
    if(adMobAd!=null)
        adMobAd.loadAd (adRequest);
    isInterstitialDisplayed=false;
    isInterstitialFired=false;
    }// end of function
    @Override  public void onAdFailedToLoad (int i) {
        super.onAdFailedToLoad (i);
        adMobAdTryCounter++;
        if(adMobAdTryCounter<4&&adMobAd!=null)
        {AdRequest  adRequest = new AdRequest.Builder ().addTestDevice(testRequestId).build ();adMobAd.loadAd (adRequest);}
    }// end of function
    @Override public void onAdLeftApplication () {
        super.onAdLeftApplication ();
    }// end of function
    @Override  public void onAdLoaded () {super.onAdLoaded ();}
    @Override  public void onAdOpened () {super.onAdOpened ();
        isInterstitialDisplayed=true;
    }// end of function
});
AdRequest adRequest = new AdRequest.Builder ().addTestDevice(testRequestId).build ();
adMobAd.loadAd (adRequest);
       }// end of constructor
        /**
         * Each call counts one action; an ad is tried only on every actionFire-th call when none
         * is on screen. Facebook goes first, AdMob only if the count is also a multiple of
         * adMobFire, Chartboost last. With actionFire 3 and adMobFire 2, the sixth call is the
         * first where AdMob can stand in for an unloaded Facebook ad; if nothing shows, the next
         * try is actionFire calls later.
         */
        public boolean showInterstitial(){
            boolean published=false;
if(actionFire!=0){
currentActionFire++;
if(currentActionFire%actionFire==0&&!isInterstitialDisplayed){
 if(facebookAd!=null&&facebookAd.isAdLoaded ()){
    try{ facebookAd.show ();
        published=true;
    }catch (Exception ex){ published=false;}
}else if(adMobAd!=null&&adMobAd.isLoaded()&&currentActionFire%adMobFire==0){ adMobAd.show();
    published=true;
}

else if(Chartboost.hasInterstitial ("Default")){Chartboost.showInterstitial ("Default");

    published=true;
}

}}
            return published;
        }// end of function

    }
}
