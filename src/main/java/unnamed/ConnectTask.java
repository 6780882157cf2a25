package unnamed;

import multime.MultiME;

public final class ConnectTask
        implements Runnable
{

    public BrowserWindow connection;
    public String label;
    public String url;

    static
    {
        MultiME.classLoaded("fb");
    }



    public ConnectTask(BrowserWindow connection,
                       String url,
                       String label)
    {
        this.connection=connection;
        this.url=url;
        this.label=label;
    }



    public final void run()
    {
        while(!CanvasScreen.instance.isIdle())
        {
            try
            {
                Thread.sleep(50);
            }
            catch(Exception ex) {}
        }
        if(!connection.form.isVisible())
        {
            connection.bringToFront();
        }
        if(!StringUtil.startsWith(url,"http"))
        {
            url="http://"+url;
        }
        connection.openUrl(label,url,1,null);
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("fb");
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
