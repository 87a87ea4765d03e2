public final class Locale {
  /**
   * Ids outside 0..4 change nothing. currentMenu doubles as the language index read by
   * loadingText, and German is the only language that sets selectedIndex to 1.
   */
  public static final void setLanguage(int langId) {
    switch (langId) {
      case 0:
        WoFApp.language = "en";
        WoFApp.currentMenu = 0;
        WoFApp.selectedIndex = 0;
        break;
      case 1:
        WoFApp.language = "fr";
        WoFApp.currentMenu = 1;
        WoFApp.selectedIndex = 0;
        break;
      case 2:
        WoFApp.language = "it";
        WoFApp.currentMenu = 2;
        WoFApp.selectedIndex = 0;
        break;
      case 3:
        WoFApp.language = "de";
        WoFApp.currentMenu = 3;
        WoFApp.selectedIndex = 1;
        break;
      case 4:
        WoFApp.language = "es";
        WoFApp.currentMenu = 4;
        WoFApp.selectedIndex = 0;
    }
  }

  public static final String loadingText() {
    switch (WoFApp.currentMenu) {
      case 1:
        return "Chargement...";
      case 2:
        return "Caricamento...";
      case 3:
        return "Laden...";
      case 4:
        return "Cargando...";
      default:
        return "Loading...";
    }
  }

  /**
   * A null argument keeps the current language and turns music on; any other value forces language
   * 1, with "true" treated as a flag and other strings kept as a URL.
   */
  public static final void handleResponse(String url) {
    if (url == null) {
      WoFApp.retryCount = 0;
      WoFApp.musicOn = true;
    } else {
      setLanguage(1);
      if (url.equals("true")) {
        WoFApp.retryCount = 2;
        WoFApp.musicOn = false;
      } else {
        WoFApp.retryCount = 1;
        WoFApp.moreGamesUrl = url;
        WoFApp.musicOn = false;
      }
    }
  }
}
