/*
 * Provides the web service to the rest of the program and handles "http", "https", "moapp" and
 * "moweb" links on top of BrowserManager and BrowserWindow. getInstance creates the single
 * instance, whose constructor registers it with ServiceLocator and for the four URL schemes;
 * unregister removes those registrations. openPage, openPageNoCache and openBrowser reuse or
 * create embedded browser windows for callers that keep the returned object. Each "moapp:" URL
 * gets one browser window, tracked in two mirrored tables (URL to browser and browser to URL), so
 * removeBrowser can clear both starting from the window.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class WebInterface implements WebApi, UrlHandler {

    public static WebInterface instance;
    /**
     * browserUrls and urlBrowsers must stay inverses of each other: handleUrl puts into both
     * tables and removeBrowser removes from both.
     */
    private Hashtable browserUrls = new Hashtable();
    private Hashtable urlBrowsers = new Hashtable();
    /**
     * Labels for the three image-quality levels, indexed by BrowserManager.imageQualityIndex,
     * which must stay within 0 to 2.
     */
    public static String[] qualityLabels;
    
    static {
        
        MultiME.classLoaded("WebInterface");
        
        qualityLabels = new String[] {
            
            "+----",
            "+++--",
            "+++++"
            
        };
        
    }
    
    /**
     * Sets instance itself, so the assignment in getInstance stores the same object.
     */
    private WebInterface() {
        
        instance = this;
        
        ServiceLocator.register(this);
        
        BaseForm.addUrlHandler("http", this);
        BaseForm.addUrlHandler("https", this);
        BaseForm.addUrlHandler("moapp", this);
        BaseForm.addUrlHandler("moweb", this);
        
    }

    /**
     * Expects instance to be set; after this call, getInstance builds and registers a fresh
     * instance.
     */
    public static void unregister() {
        
        BaseForm.removeUrlHandler("http", instance);
        BaseForm.removeUrlHandler("https", instance);
        BaseForm.removeUrlHandler("moapp", instance);
        BaseForm.removeUrlHandler("moweb", instance);
        
        ServiceLocator.unregister(instance);
        
        instance = null;
        
    }

    public static synchronized WebInterface getInstance() {
        if (instance == null) {
            instance = new WebInterface();
        }
        return instance;
    }

	public final String getName() {
        return "WebInterface";
    }
    
    /**
     * A BrowserWindow argument is reset and reused; anything else, null included, gets a new
     * embedded window. The page loads through navigate from the form's current URL without a
     * history entry, and navigate's last argument is the negation of cache.
     */
    public static Object openPage(Object browser, String url, PageListener loader, boolean cache) {
        
        BrowserWindow b = browser instanceof BrowserWindow ? (BrowserWindow) browser : BrowserManager.getInstance().createBrowser(false, true);
        b.reset();
        b.setListener(loader);
        b.setEmbedded(true);
        b.addToHistory = false;
        b.navigate(url, b.form.currentUrl, b.form, null, !cache);
        return b;
        
    }

    /**
     * Same reuse rule as openPage, but it forces a reload and loads through submitRequest instead
     * of navigate.
     */
    public static Object openPageNoCache(Object browser, String url, PageListener loader) {
        
        BrowserWindow b = browser instanceof BrowserWindow ? (BrowserWindow) browser : BrowserManager.getInstance().createBrowser(false, true);
        b.reset();
        b.setListener(loader);
        b.setEmbedded(true);
        b.setForceReload(true);
        b.submitRequest(b.form, null, url, 0, -1, -1, null, true);
        return b;
        
    }
    
    public final Object openUrl(Object browser, String url) {
        
        return openBrowser(browser, url, false, true);
        
    }
    
	/**
	 * Unlike openPage, an existing browser is closed and never reused, so the caller must keep the
	 * returned window in place of the old one.
	 */
	public final Object openBrowser(Object browser, String url, boolean shouldUpdateList, boolean shouldRaise) {
        
        if (browser instanceof BrowserWindow) {
            BrowserManager.getInstance().closeBrowser((BrowserWindow) browser);
        }
            
        BrowserWindow b = BrowserManager.getInstance().createBrowser(shouldRaise, true);
        b.setEmbedded(true);
        b.updateList = shouldUpdateList;
        b.openUrl(null, url, 0, null);
        
        return b;
        
    }
    
    /**
     * null is ignored; any other object must be a BrowserWindow or the cast fails.
     */
    public final void closeBrowser(Object object) {
        
        if (object == null) {
            return;
        }
        
        BrowserWindow b = (BrowserWindow) object;
        BrowserManager.getInstance().closeBrowser(b);
        
    }
    
    public final void removeBrowser(BrowserWindow browser) {
        
        if (browser == null) {
            return;
        }
        
        Object object;
        
        // A window that was never opened through a moapp URL is not in the tables, and nothing
        // happens.
        if ((object = urlBrowsers.remove(browser)) != null) {
            browserUrls.remove(object);
        }
        
    }
    
    /**
     * Returns false for unknown schemes and for moweb commands it does not recognise.
     */
    public final boolean handleUrl(String url) {
     
        if (StringUtil.startsWith(url, "http:") || StringUtil.startsWith(url, "https:")) {

            BrowserManager.getInstance().show();

            BrowserManager.getInstance().openUrl(url, true);
            
            return true;
            
        } else if (StringUtil.startsWith(url, "moapp:")) {

            // The full URL, prefix included, is the table key. The text after "moapp:" is what the
            // form loads, and only on first open.
            BrowserWindow b = (BrowserWindow) browserUrls.get(url);

            if (b == null) {
                b = BrowserManager.getInstance().createBrowser(true, true);
                b.setEmbedded(true);
                browserUrls.put(url, b);
                urlBrowsers.put(b, url);
                String path = url.substring("moapp:".length());
                b.form.load(path);
            }

            // The window is added back to the manager's list if it is missing, under the list's
            // own lock, before it is raised.
            Vector v = BrowserManager.getInstance().browsers;
            synchronized (v) {
                if (!v.contains(b)) {
                    v.addElement(b);
                }
            }

            b.bringToFront();

            return true;
            
        } else if (StringUtil.startsWith(url, "moweb:")) {

            String s = url.substring("moweb:".length());

            if (StringUtil.startsWith(s, "ShowStartPage")) {

                BrowserManager.getInstance().show();

                return true;
                
            } else if (StringUtil.startsWith(s, "LoadHotLinks")) {

                BrowserManager.getInstance().loadHotLinks(true);

                return true;
                
            } else if (StringUtil.startsWith(s, "LoadSearchEngines")) {

                // Clears the "WSE" record store and resets the engine index before the engines are
                // reloaded.
                RecordFile db = RecordFile.open("WSE");
                db.clear();
				BrowserManager.searchEngineIndex = 0;
                BrowserManager.getInstance().loadSearchEngines();

                return true;
                
            }

        }

        return false;
        
    }
    
    public final int getBrowserCount() {
        
        return BrowserManager.getInstance().browsers.size();
        
    }
    
    public final String getQualityLabel() {
        
        // Throws if imageQualityIndex is outside 0 to 2.
        return qualityLabels[BrowserManager.imageQualityIndex];
        
    }
    
    public final ChoiceItem createQualityPicker() {
        
        return new ChoiceItem(null, Strings.lookup("Image Quality"), null, qualityLabels, null, BrowserManager.imageQualityIndex);
        
    }

    /**
     * Stores the picker's selection in BrowserManager and in Config under WEB_IMAGE_QUALITY_IDX as
     * a decimal string.
     */
    public final void setQuality(ChoiceItem picker) {
        
        BrowserManager.imageQualityIndex = picker.selected;
        Config.put("WEB_IMAGE_QUALITY_IDX", String.valueOf(BrowserManager.imageQualityIndex));
        
    }

    /**
     * Rebuilds the quality labels the same way the static initializer does.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("WebInterface");
        qualityLabels = new String[] { "+----", "+++--", "+++++" };
    }

    /**
     * Clears only instance; the instance's ServiceLocator and URL-handler registrations stay in
     * place.
     */
    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
    
}
