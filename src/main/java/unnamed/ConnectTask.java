package unnamed;

import multime.MultiME;

public final class ConnectTask
        implements Runnable
{

    public Connection2 connection;
    public String label;
    public String url;

    static
    {
        MultiME.classLoaded("fb");
    }



    public ConnectTask(Connection2 connection,
                       String url,
                       String label)
    {
        this.connection=connection;
        this.url=url;
        this.label=label;
    }



    public final void run()
    {
        while(!AppState.instance.isReady())
        {
            try
            {
                Thread.sleep(50);
            }
            catch(Exception ex) {}
        }
        if(!connection.view.isShown())
        {
            connection.view.show();
        }
        if(!StringUtil.startsWith(url,"http"))
        {
            url="http://"+url;
        }
        connection.open(label,url,1,null);
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("fb");
    }



    public static void staticSuperCleaningRoutine()
    {
    }


}
