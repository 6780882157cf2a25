/*
 * Builds the login form, shows it as a singleton, and logs in on a background thread. The username
 * comes from the caller or from LAST_USER with domain suffixes removed. The VIP box follows a
 * stored per-user flag. Submitting checks the input, writes the last user, auto-login user and VIP
 * flag to Config, then hands the credentials to run, which logs in and goes to the home screen.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import multime.MultiME;

public final class LoginScreen extends BaseForm implements Runnable {
   /**
    * Only checked for null here; when set, the form offers Forget Password? and the centre key no
    * longer submits.
    */
   public static ForgotPasswordHandler forgotPasswordHandler;
   private static LoginScreen instance;
   private Main.MORANGE mochaMidlet = Main.MORANGE.instance;
   private Command loginCommand;
   private Command forgotPasswordCommand;
   private CheckBox autoLoginBox;
   private TextItem usernameField;
   private TextItem passwordField;
   private CheckBox vipBox;
   private String pendingUser;
   private String pendingPassword;

   static {
      MultiME.classLoaded("LoginScreen");
   }

   public LoginScreen(String user, String password) {
      super(Strings.lookup("Login"), null, false);
      // Login takes the default command's priority and Forget Password? the next one.
      this.loginCommand = new Command(Strings.lookup("Login"), Command.SCREEN, defaultCommand.getPriority());
      this.forgotPasswordCommand = new Command(Strings.lookup("Forget Password?"), Command.SCREEN, defaultCommand.getPriority() + 1);
      // The wider of the two labels sets a shared label width so both fields line up.
      int labelWidth = Math.max(font.stringWidth(Strings.lookup("Username")), font.stringWidth(Strings.lookup("Password")));
      String initialUser = null;
      if (!StringUtil.isEmpty(user)) {
         initialUser = user;
      } else {
         initialUser = Config.get("LAST_USER");
      }

      initialUser = StringUtil.stripSuffix(initialUser, Strings.defaultDomain);
      initialUser = StringUtil.stripSuffix(initialUser, Strings.defaultDomain);
      if (!StringUtil.isEmpty(this.mochaMidlet.domain)) {
         initialUser = StringUtil.stripSuffix(initialUser, this.mochaMidlet.domain);
      }

      this.usernameField = new TextItem(this, Strings.lookup("Username"), null, initialUser, 64, 524289, true, labelWidth);
      this.passwordField = new TextItem(this, Strings.lookup("Password"), null, password, 16, 589824, true, labelWidth);
      this.vipBox = new CheckBox(this, Strings.lookup("VIP account"), false);
      this.autoLoginBox = new CheckBox(this, Strings.lookup("Auto login for me"), true);
      this.addItem(this.usernameField);
      // The domain line is indented by 2 + labelWidth / space width spaces so it lines up under
      // the field text; e.g. a 60-pixel label and 4-pixel space give 17 spaces.
      if (!StringUtil.isEmpty(this.mochaMidlet.domain) && this.mochaMidlet.showDomain) {
         this.addLine(StringUtil.repeat(' ', 2 + labelWidth / font.charWidth(' ')) + this.mochaMidlet.domain);
      }

      this.addItem(this.passwordField);
      this.addSeparator();
      this.addItem(this.vipBox);
      // The VIP choice is disabled when the VIP server property equals the normal server.
      if (StringUtil.equalsText(this.mochaMidlet.getAppProperty("SERVER_VIP"), this.mochaMidlet.getAppProperty("SERVER"))) {
         this.vipBox.setEnabled(false);
      }

      this.addItem(this.autoLoginBox);
      // The alternate layout puts the commands on the form as buttons; otherwise they go to the
      // soft keys.
      if (BaseItem.alternateLayout) {
         this.addItem(new CommandButton(this, this.loginCommand, 3));
         if (forgotPasswordHandler != null) {
            this.addItem(new CommandButton(this, this.forgotPasswordCommand, 3));
         }
      } else {
         this.useSoftKeys();
      }

      // Sets the VIP box from the stored flag of the prefilled user.
      this.onFieldChanged(this.usernameField);
   }

   /**
    * The username is lowercased before the checks, and the name-format check runs only when the
    * midlet's checkUsername is set. Returns true only when the login thread was started.
    */
   private boolean submitLogin() {
      String user = this.usernameField.getText().toLowerCase();
      String password = this.passwordField.getText();
      if (!StringUtil.isEmpty(user) && !StringUtil.isEmpty(password)) {
         if (this.mochaMidlet.checkUsername && !StringUtil.isEmpty(user) && !StringUtil.isValidName(user)) {
            this.showMessage(Strings.lookup("Illegal username."), 1);
            return false;
         } else {
            user = MORANGE.normalizeUsername(user);
            Config.put("LAST_USER", user);
            // An empty DEFAULT_USER is stored when auto login is unchecked.
            Config.put("DEFAULT_USER", this.autoLoginBox.checked ? user : "");
            Config.put("IS_VIP_" + user, this.vipBox.checked ? "1" : "0");
            // The credentials are passed to run through these fields before the thread starts.
            this.pendingUser = user;
            this.pendingPassword = password;
            (new Thread(this)).start();
            return true;
         }
      } else {
         this.showMessage(Strings.lookup("Please input username and password."), 1);
         return false;
      }
   }

   public final void handleBack() {
      super.handleBack();
   }

   public final void addCommands(Vector menu) {
      this.addCommand(menu, this.loginCommand);
      if (forgotPasswordHandler != null) {
         this.addCommand(menu, this.forgotPasswordCommand);
      }

   }

   /**
    * Login submits the form; true is returned only for the forgot-password command.
    */
   public final boolean handleCommand(Command command) {
      if (command == this.loginCommand) {
         this.submitLogin();
      }

      return command == this.forgotPasswordCommand;
   }

   /**
    * Shows Login on the centre key only when no forgot-password handler is set, matching
    * onCenterKey.
    */
   public final String getCenterLabel() {
      return forgotPasswordHandler == null ? this.loginCommand.getLabel() : null;
   }

   public final boolean onCenterKey() {
      if (forgotPasswordHandler == null) {
         this.submitLogin();
         return true;
      } else {
         return false;
      }
   }

   /** The login form, made on first use with the last user filled in. */
   public static synchronized LoginScreen getInstance() {
      if (instance == null) {
         instance = new LoginScreen(null, null);
      }

      return instance;
   }

   /**
    * Runs on the thread started by submitLogin; the home screen opens only when a HomeInterface
    * service is registered.
    */
   public final void run() {
      this.mochaMidlet.login(this.pendingUser, this.pendingPassword, true);
      BrowserHost home;
      if ((home = (BrowserHost)ServiceLocator.lookup("HomeInterface")) != null) {
         home.goHome();
      }

   }

   /**
    * Reloads the VIP box from IS_VIP_ plus the typed username whenever that field changes and is
    * not empty.
    */
   public final void onFieldChanged(BaseItem item) {
      if (item == this.usernameField) {
         String user;
         if (!StringUtil.isEmpty(user = this.usernameField.getText())) {
            this.vipBox.checked = Config.get("IS_VIP_" + user).equals("1");
         }
      }

   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("LoginScreen");
   }

   /**
    * Clearing the instance makes the next getInstance build a new form.
    */
   public static void staticSuperCleaningRoutine() {
      forgotPasswordHandler = null;
      instance = null;
   }
}
