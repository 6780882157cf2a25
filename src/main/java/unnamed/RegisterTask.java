/*
 * Obtains an account for the midlet and shows its username and password before start-up goes on.
 * When credentials already exist they are only shown; otherwise a GET to /register5 returns the
 * address for a POST of the registration form, and the reply's key=value lines fill in result,
 * username and password. Result 0 stores the credentials in Config and shows them; any other
 * result or an exception shows a connection error and start-up does not continue here.
 */
package unnamed;

import Main.MORANGE;

import multime.MultiME;

public final class RegisterTask implements Runnable {
   static {
      MultiME.classLoaded("RegisterTask");
   }

   /**
    * Blocks the calling thread, polling every 100 ms until the dialog is closed, then waits 500 ms
    * more before continuing start-up.
    */
   private static void showCredentials() {
      CanvasScreen screen = CanvasScreen.instance.currentScreen;
      screen.showMessage(Strings.lookup("Please take note") + ":\n" + Strings.lookup("Username") + ": " + Main.MORANGE.instance.getFullUsername() + "\n" + Strings.lookup("Password") + ": " + Main.MORANGE.instance.password, 1);

      // start-up goes on once the user has taken note (OK)
      while (screen.dialog != null) {
         try {
            Thread.sleep(100L);
         } catch (Exception ignored) {
         }
      }

      try {
         Thread.sleep(500L);
      } catch (Exception ignored) {
      }

      Main.MORANGE.instance.continueStartup(true);
   }

   public final void run() {
      MORANGE midlet;
      if (!StringUtil.isEmpty((midlet = Main.MORANGE.instance).username) && !StringUtil.isEmpty(midlet.password)) {
         showCredentials();
      } else {
         CanvasScreen.instance.currentScreen.showProgress(Strings.lookup("Initializing") + "... ");
         String action = "gen";
         HttpClient client = new HttpClient();

         try {
            String connectionMode = midlet.network.getSessionId();
            // The body of the first reply is used as-is as the URL for the POST.
            byte[] response = (byte[])client.fetchWithRetry(connectionMode, midlet.getAppProperty("SERVER") + ":" + Main.MORANGE.instance.port, "/register5", "GET", null, null, null);
            String registerUrl = StringUtil.fromBytes(response);
            StringBuffer form = new StringBuffer();
            form.append("a=" + action + "&");
            form.append("l=" + StringUtil.language + "&");
            form.append("p=" + "m" + ".&");
            form.append("d=" + StringUtil.urlEncode(StringUtil.orDefault(midlet.domain, Strings.defaultDomain)));
            response = (byte[])client.fetch(connectionMode, registerUrl, "POST", null, StringUtil.toBytes(form.toString()), null);
            int result = -1;
            // Lines with unknown keys are ignored; without an r= line the result stays -1 and
            // counts as failure, and a non-numeric r= value throws into the catch below.
            Tokenizer lines = new Tokenizer(StringUtil.fromBytes(response), "\r\n");

            while(lines.hasMoreElements()) {
               String line = lines.nextToken();
               if (line.startsWith("r=")) {
                  result = Integer.parseInt(line.substring(2));
               } else if (line.startsWith("e=")) {
                  // Username and password are written to the midlet as soon as they are parsed,
                  // before the result is checked.
                  midlet.username = line.substring(2);
               } else if (line.startsWith("p=")) {
                  midlet.password = line.substring(2);
               }
            }

            CanvasScreen.instance.currentScreen.hideProgress();
            switch(result) {
            case 0:
               Main.MORANGE.instance.username = midlet.username;
               Main.MORANGE.instance.password = midlet.password;
               Config.put("LAST_USER", Main.MORANGE.instance.username);
               Config.put("UNREGISTERED_USERNAME", Main.MORANGE.instance.username);
               // The password is stored under a key built from the username.
               Config.put("PASSWORD_" + Main.MORANGE.instance.username, Main.MORANGE.instance.password);
               showCredentials();
               break;
            default:
               CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Unable to connect to server.") + " " + Strings.lookup("Please check network connection."), 1);
               return;
            }

         } catch (Exception e) {
            CanvasScreen.instance.currentScreen.hideProgress();
            midlet.logger.logException(e);
            CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Unable to connect to server.") + " " + Strings.lookup("Please check network connection."), 1);
         }
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("RegisterTask");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
