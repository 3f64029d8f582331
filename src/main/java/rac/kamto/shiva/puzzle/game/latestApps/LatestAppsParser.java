/*
 * Reads a list of apps from XML with a SAX handler, filling three parallel public lists (titles
 * per language, icon links, market links) and reading interstitial settings from the root
 * element's attributes. parseXML tries a network copy first, then a cached file, then a bundled
 * asset, and reports which source served as 1, 2 or 3. Each fresh parse clears the lists at the
 * root element, so entries from a failed attempt are discarded when the next attempt starts. When
 * the root carries firstInterstitial attributes, the matching image is taken from a local cache or
 * downloaded, scaled to the screen, kept in the static interstitialBitmap and announced through
 * ILoadImage.
 */
package rac.kamto.shiva.puzzle.game.latestApps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

import rac.kamto.shiva.puzzle.game.R;
import rac.kamto.shiva.puzzle.game.UIApplication;
import rac.kamto.shiva.puzzle.game.utilities.ScalingPhotos;

public class LatestAppsParser extends DefaultHandler {
	Context context;
	String icon;
	String marketLink;
	final String SERVER_ADDRESS_PREFIX = "http://apps.example/content/LiveWallpapersAndBackgrounds/";
	/**
	 * Static and rebuilt by every constructor call, so all instances share the URL built last.
	 */
	public static String serverXMLLocation = "";
	String serverIntertitialIconLocation="";
	/**
	 * Count of entries in the three parallel lists below; parseXML treats zero as failure.
	 */
	public int sizeOfLists = 0;
    public ArrayList<HashMap<String, String>> appTitles = new ArrayList<HashMap<String, String>>();
    public ArrayList<String> appIconLinks = new ArrayList<String>();
    public ArrayList<String> appMarketLinks = new ArrayList<String>();
	
	/**
	 * Title map of the most recent appTitle element, added to appTitles when its latestApp element
	 * closes.
	 */
	HashMap<String, String> tempAppTitles; 
	HashMap<String, String> firstInterstitialMetaData;
	public static Bitmap interstitialBitmap;
	
	public static File file;
	
	/**
	 * Set when an entry's market link ends in this app's own package; that entry is left out, and
	 * the last entry is then not trimmed when the root closes.
	 */
	boolean samePackageNameFound = false;
	public String fbInterstitialOnStart;
	public String fbInterstitialOnExit;
	boolean pesaInterstitialOn = false;
	/**
	 * Set when the interstitial image download fails, so the fallback sources skip re-parsing and
	 * keep the lists the network parse already filled.
	 */
	boolean stopParse = false;

	/**
	 * A callback interface invoked once the interstitial image has been loaded
	 */
	 public interface ILoadImage {
	     void onImageLoaded();
	 }
	  
	 private ILoadImage listener;
			
	public LatestAppsParser(Context con, ILoadImage listener) {
		context = con;
		this.listener = listener;
		serverXMLLocation = SERVER_ADDRESS_PREFIX + con.getString(R.string.latestAppXMLLoc);
		serverIntertitialIconLocation = SERVER_ADDRESS_PREFIX+"icons/";
		fbInterstitialOnStart = UIApplication.DEFAULT_FB_INTERSTITIAL_ON_START; 
		fbInterstitialOnExit = UIApplication.DEFAULT_FB_INTERSTITIAL_ON_EXIT;
	}
	
	/**
	 * Handles three element names case-insensitively; every kept value comes from attributes.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException, NumberFormatException {
		if (qName.equalsIgnoreCase("latestApps")) {
			// The root element resets all collected state, so each parse starts from empty lists.
			firstInterstitialMetaData = new HashMap<String, String>();
			appTitles.clear();
			appIconLinks.clear();
			appMarketLinks.clear();
			sizeOfLists = 0;
			samePackageNameFound = false;
			if(attributes.getValue("fbInterstitialOnStart") != null) {
				fbInterstitialOnStart = attributes.getValue("fbInterstitialOnStart");
			}
			if(attributes.getValue("fbInterstitialOnExit") != null) {
				fbInterstitialOnExit = attributes.getValue("fbInterstitialOnExit");
			}
			for(int i=0;i<attributes.getLength();i++) {
				// Every attribute whose name starts with firstInterstitial is kept for
				// getIntertitialImageName and turns pesaInterstitialOn on. It also forces
				// fbInterstitialOnStart to "no", even when the root set that attribute itself.
				if(attributes.getQName(i).startsWith("firstInterstitial")) {
					firstInterstitialMetaData.put(attributes.getQName(i), attributes.getValue(attributes.getQName(i)));
					pesaInterstitialOn = true;
					fbInterstitialOnStart = "no";
				}
			}
		}
		else if(qName.equalsIgnoreCase("latestApp")) {
			// Missing links become empty strings so endElement can safely call substring on
			// marketLink.
			icon = (attributes.getValue("appIconLink") != null)? attributes.getValue("appIconLink") : "";
			marketLink = (attributes.getValue("marketLink") != null)? attributes.getValue("marketLink") : "";
		}
		else if(qName.equalsIgnoreCase("appTitle")) {			
			tempAppTitles = new HashMap<String, String>();
			int length = attributes.getLength();
			for (int i = 0; i < length; i++)
			{
				// Maps each attribute name to its value and falls back to the en attribute when a
				// value is empty; e.g. en="Puzzle" de="" stores de -> Puzzle.
				tempAppTitles.put(attributes.getQName(i), (attributes.getValue(attributes.getQName(i)) == null || attributes.getValue(attributes.getQName(i)).equalsIgnoreCase("") ? attributes.getValue("en") : attributes.getValue(attributes.getQName(i))));
			}
		}
	}

	/**
	 * Element text is ignored; nothing the parser keeps comes from character data.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(qName.equalsIgnoreCase("latestApp")) {
			// Keeps the entry unless the text after the last '=' of its market link equals this
			// app's package; e.g. a link ending in id=x.y is dropped when the package is x.y. An
			// empty link yields an empty string and is kept.
			if(!marketLink.substring(marketLink.lastIndexOf("=")+1).equals(context.getPackageName())) {
				appTitles.add(tempAppTitles);
				appIconLinks.add(icon);
				appMarketLinks.add(marketLink);
				sizeOfLists++;
			}
			else {
				this.samePackageNameFound = true;
			}
		}
		else if(qName.equalsIgnoreCase("latestApps")) {
			// If the own package never appeared, the last entry is dropped instead; e.g. four
			// entries with none matching leave three.
			if(!samePackageNameFound && sizeOfLists > 0) {
				appTitles.remove(appTitles.size()-1);
				appIconLinks.remove(appIconLinks.size()-1);
				appMarketLinks.remove(appMarketLinks.size()-1);
				sizeOfLists--;
			}
		}
	}
	
	/**
	 * Synchronized, so two calls cannot fill the same lists at once. Returns 1 for the network
	 * copy, 2 for the cached file and 3 for the bundled asset, and throws when the final lists are
	 * empty.
	 */
	public synchronized Integer parseXML(Context c) throws Exception {
		Integer ret = 1;
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Keep external entities out of the downloaded XML
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
        // If the factory rejects either feature, parsing goes on with the factory defaults.
        SAXParser sp = spf.newSAXParser();
        // ParserAdapter wraps the SAX1 parser so that this handler's SAX2 content callbacks
        // receive the events.
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);

		File root = c.getFilesDir();
        File dir = new File(root.getAbsolutePath() + File.separator + c.getPackageName());
        if (!dir.exists()) {
             dir.mkdirs();
        }
		// The cached list lives at filesDir/<package>/<name from latestAppXMLLoc>; parseXML only
		// reads it.
		file = new File(dir, c.getString(R.string.latestAppXMLLoc));

		try {
			InputSource inSource = new InputSource(new URL(serverXMLLocation).openStream());
			inSource.setEncoding("UTF-8");
			pa.parse(inSource);
			inSource.getByteStream().close();
			// The image is loaded only after a successful parse, because the interstitial keys
			// come from the root attributes that parse just read.
			if(pesaInterstitialOn) {
				loadInterstitialImage(c, getIntertitialImageName(c, firstInterstitialMetaData));
			}
		}
		catch(Exception e) {
			if(e instanceof IOException) {
			}
			try {
				// Second source is the cached file; a missing file throws and moves on to the
				// bundled asset.
				InputSource inSource = new InputSource(new FileInputStream(file));
				inSource.setEncoding("UTF-8");
				// With stopParse set by a failed image download, the lists from the network parse
				// are kept rather than parsed again.
				if(!stopParse)
					pa.parse(inSource);
				inSource.getByteStream().close();
				ret = 2;
				if(pesaInterstitialOn) {
					loadInterstitialImage(c, getIntertitialImageName(c, firstInterstitialMetaData));
				}
			}
			catch(Exception ex) {
					// Last source is the XML bundled in assets; a failure here propagates out of
					// parseXML.
					AssetManager assManager = c.getAssets();
					InputStream is = null;
					try {
						is = assManager.open(c.getString(R.string.defaultLatestAppXMLLoc));
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
			        InputSource inSource = new InputSource(is);
					inSource.setEncoding("UTF-8");
					if(!stopParse)
						pa.parse(inSource);					        
					if(is != null)
						is.close();
					ret = 3;
			}
		}
		
		// Whatever source was used, an empty list counts as failure and throws.
		if(sizeOfLists == 0) {
			ret = -1;
			throw new Exception();
		}
		return ret;
	}
	
	/**
	 * Picks the interstitial image file name (the text after the last '/' of an icon link) and
	 * stores the promoted package (the text after the last '=' of a market link) through
	 * UIApplication.editor. When the primary market link points at this app itself, the Alt icon
	 * link and Alt market link are used instead. The map must hold every firstInterstitial key
	 * read here.
	 */
	String getIntertitialImageName(Context context, HashMap<String, String> iil) {
		String imageName = "";
		if(iil != null) {
			if(context.getPackageName().equalsIgnoreCase(iil.get("firstInterstitialMarketLink").substring(iil.get("firstInterstitialMarketLink").lastIndexOf("=")+1))) {
				imageName = iil.get("firstInterstitialAltIconLink").substring(iil.get("firstInterstitialAltIconLink").lastIndexOf("/")+1);
	    		UIApplication.editor.putString("interstitialAdPackageName", iil.get("firstInterstitialAltMarketLink").substring(iil.get("firstInterstitialAltMarketLink").lastIndexOf("=")+1));
			}
			else {
				imageName = iil.get("firstInterstitialIconLink").substring(iil.get("firstInterstitialIconLink").lastIndexOf("/")+1);
	    		UIApplication.editor.putString("interstitialAdPackageName", iil.get("firstInterstitialMarketLink").substring(iil.get("firstInterstitialMarketLink").lastIndexOf("=")+1));
			}
			UIApplication.editor.commit();
		}
		return imageName;
	}
	
	/**
	 * Loads the image from filesDir/<package>/interstitial/<imageName> when present, else
	 * downloads it from the icons folder and caches it as PNG. A failed download sets stopParse,
	 * clears pesaInterstitialOn and throws, which sends parseXML to its next source.
	 */
	void loadInterstitialImage(Context context, String imageName) throws Exception {
		File root = context.getFilesDir();
        File dir = new File(root.getAbsolutePath() + File.separator + context.getPackageName() + File.separator + "interstitial");
        if (!dir.exists()) {
             dir.mkdirs();
        }
        File file = new File(dir, imageName);
        if(file.exists()) {
			interstitialBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
    	}
    	else {
	    	try {
				interstitialBitmap = BitmapFactory.decodeStream((InputStream)new URL(serverIntertitialIconLocation+imageName).getContent());
			} catch (IOException e) {
				stopParse = true;
				pesaInterstitialOn = false;
				throw new IOException();
			}
			if(interstitialBitmap != null) {
				// On screens narrower than 288 px the download is shrunk to a square of 4/5 the
				// width before caching; e.g. width 240 gives 192.
				if(UIApplication.screenWidth < 288) {
					interstitialBitmap = ScalingPhotos.scaleBitmapToDimension(context, interstitialBitmap, UIApplication.screenWidth*4/5, UIApplication.screenWidth*4/5);
				}
				saveImageFromServer(context, interstitialBitmap, file);
			}
    	}
        if(interstitialBitmap != null) {
        	// Scales to a square whose side is the shorter screen dimension minus a margin of
        	// factor times density. The factor is 10 below 5 inches, 50 from 5 to under 8, and 200
        	// from 8. E.g. a 5.5 inch portrait screen 1080 wide at density 3 gives 1080 - 150 =
        	// 930.
        	int deviceResolutionDependencyFactor;
        	if(UIApplication.screenInches >=5 && UIApplication.screenInches<8)
        		deviceResolutionDependencyFactor = 50;
        	else if(UIApplication.screenInches>=8)
        		deviceResolutionDependencyFactor = 200;
        	else
        		deviceResolutionDependencyFactor = 10;
			if(UIApplication.screenHeight>=UIApplication.screenWidth)
				interstitialBitmap = ScalingPhotos.scaleBitmapToDimension(context, interstitialBitmap, UIApplication.screenWidth - (int)(deviceResolutionDependencyFactor*UIApplication.screenDensity), UIApplication.screenWidth - (int)(deviceResolutionDependencyFactor*UIApplication.screenDensity));
			else
				interstitialBitmap = ScalingPhotos.scaleBitmapToDimension(context, interstitialBitmap, UIApplication.screenHeight - (int)(deviceResolutionDependencyFactor*UIApplication.screenDensity), UIApplication.screenHeight - (int)(deviceResolutionDependencyFactor*UIApplication.screenDensity));
			// The listener is called only when a bitmap was obtained; a null decode ends without
			// notice.
			if (listener != null) {
			     listener.onImageLoaded();
			 }
        }
	}
	
	/**
	 * Reads the whole response into memory before decoding. Returns null when the URL is malformed
	 * or the connection fails before the buffer exists; otherwise decodeByteArray gets the bytes
	 * and yields null if they are not an image.
	 */
	public static Bitmap loadImageFromUrl (String url) {
		ByteArrayOutputStream out = null;
		InputStream i = null;
		try {
			URL m = new URL(url);
			i = (InputStream) m.getContent();
	        BufferedInputStream bis = new BufferedInputStream(i, 8192);
	        
	        out = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int len;
	        while ( (len = bis.read(buffer)) != -1) {
	            out.write(buffer, 0, len);
	        }
	        out.close();
	        bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if(i != null)
					i.close();
			} catch (IOException ignored) {
			}
		}
		if(out == null)
			return null;
    	
        final byte[] data = out.toByteArray();
    	return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * PNG ignores the quality argument, so the cached copy is lossless; the stream is closed even
	 * when the write fails.
	 */
	void saveImageFromServer(Context c, Bitmap bitmapToSave, File destFile) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    	bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, bytes);
    	destFile.createNewFile();
        FileOutputStream fo = new FileOutputStream(destFile);
		try {
			fo.write(bytes.toByteArray());
			fo.flush();
		} finally {
			fo.close();
		}
	}
	
	public static void saveXMLFromServer(Context c, String soruceURL, File destFile) throws Exception {
		URL sourceUrl = new URL(soruceURL);
        InputStream is = sourceUrl.openStream();
        BufferedInputStream bis = new BufferedInputStream(is);

        // 5000 is only the starting capacity; the buffer grows with the data as it is read one
        // byte at a time.
        ByteArrayBuffer baf = new ByteArrayBuffer(5000);
        int current = 0;
        FileOutputStream fos = null;
        try {
                while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                }
                // Written once the whole list is read, so a broken download leaves the cached copy as it was.
                fos = new FileOutputStream(destFile);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
        } finally {
                bis.close();
                if(fos != null)
                        fos.close();
        }
	}
}
