public final class Locale {
  /**
   * Ids outside 0..4 change nothing. languageIndex is read by loadingText, and German is the
   * only language that reads puzzle bank 1.
   */
  public static final void setLanguage(int langId) {
    switch (langId) {
      case 0:
        WoFApp.language = "en";
        WoFApp.languageIndex = 0;
        WoFApp.puzzleBank = 0;
        break;
      case 1:
        WoFApp.language = "fr";
        WoFApp.languageIndex = 1;
        WoFApp.puzzleBank = 0;
        break;
      case 2:
        WoFApp.language = "it";
        WoFApp.languageIndex = 2;
        WoFApp.puzzleBank = 0;
        break;
      case 3:
        WoFApp.language = "de";
        WoFApp.languageIndex = 3;
        WoFApp.puzzleBank = 1;
        break;
      case 4:
        WoFApp.language = "es";
        WoFApp.languageIndex = 4;
        WoFApp.puzzleBank = 0;
    }
  }

  public static final String loadingText() {
    switch (WoFApp.languageIndex) {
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
   * A null argument keeps the current language and offers the language menu; any other value
   * forces language 1, with "true" treated as a flag and other strings kept as a URL.
   */
  public static final void applyMoreGames(String url) {
    if (url == null) {
      WoFApp.moreGamesMode = 0;
      WoFApp.languageMenu = true;
    } else {
      setLanguage(1);
      if (url.equals("true")) {
        WoFApp.moreGamesMode = 2;
        WoFApp.languageMenu = false;
      } else {
        WoFApp.moreGamesMode = 1;
        WoFApp.moreGamesUrl = url;
        WoFApp.languageMenu = false;
      }
    }
  }
}
