/*
 * Checks at run time whether the wireless messaging classes exist and, if they do, builds one
 * SmsGateway by reflection from unnamed.SmsSender2. isSupported caches the result in supportState:
 * -1 not checked yet, 0 unsupported, 1 supported.
 */
package unnamed;

import multime.MultiME;

public final class SmsSupport
{
    private static SmsGateway provider;


    private static int supportState;

    static
    {
        MultiME.classLoaded("SmsSupport");
        supportState=-1;
    }



    public static boolean isSupported()
    {
        if(supportState==-1)
        {
            // Checked once; later calls reuse the cached state even if getProvider would answer
            // differently.
            supportState=getProvider()==null?0:1;
        }
        if(supportState==1)
        {
            return true;
        }
        return false;
    }



    public synchronized static SmsGateway getProvider()
    {
        if(provider==null)
        {
            try
            {
                // Both classes must load, and any Throwable, such as a missing class, leaves
                // provider null; while it is null, each call tries again.
                Class.forName("javax.wireless.messaging.MessageConnection");
                Class.forName("javax.wireless.messaging.TextMessage");
                provider=(SmsGateway)Class.
                         forName("unnamed.SmsSender2").newInstance();
            }
            catch(Throwable e)
            {
                provider=null;
            }
        }
        return provider;
    }



    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("SmsSupport");
        supportState=-1;
    }



    public static void staticSuperCleaningRoutine()
    {
        provider=null;
        // Sets 0 rather than -1, so isSupported reports false until staticClinitSuperClone resets
        // the state to -1.
        supportState=0;
    }


}
