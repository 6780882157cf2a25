/*
 * Runnable that waits until the canvas screen is idle, brings the browser window forward if its
 * form is hidden, then opens the stored url under the stored label.
 */
package unnamed;

import multime.MultiME;

public final class ConnectTask
        implements Runnable
{

    public BrowserWindow window;
    public String label;
    public String url;

    static
    {
        MultiME.classLoaded("ConnectTask");
    }



    public ConnectTask(BrowserWindow window,
                       String url,
                       String label)
    {
        this.window=window;
        this.url=url;
        this.label=label;
    }



    public final void run()
    {
        // Polls every 50 ms, and exceptions from sleep are swallowed, so the loop ends only when
        // the screen reports idle.
        while(!CanvasScreen.instance.isIdle())
        {
            try
            {
                Thread.sleep(50);
            }
            catch(Exception ex) {}
        }
        if(!window.form.isVisible())
        {
            window.bringToFront();
        }
        if(!StringUtil.startsWith(url,"http"))
        {
            url="http://"+url;
        }
        window.openUrl(label,url,1,null);
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("ConnectTask");
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
