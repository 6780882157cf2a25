/*
 * Declares the browser's navigation and entry operations, plus a home URL read from the HOME_URL
 * property or a built-in default.
 */
package unnamed;

import Main.MORANGE;

public interface BrowserHost extends BaseListener {

  void goHome();

  void reload();

  void stopLoading();

  void goBack();

  void putEntry(EntryItem item);

  void removeEntry(int id);

  BaseForm getCurrentForm();

  void close();

  String homeUrl = MORANGE.instance.getProperty("HOME_URL", "mohomepage:ShowHome?embedImages=0");
}
