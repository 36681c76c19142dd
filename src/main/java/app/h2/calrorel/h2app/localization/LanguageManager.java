package app.h2.calrorel.h2app.localization;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the app offers, as pairs of ISO-639 code and display name, and the chosen one.
 */
public class LanguageManager {

  private static LanguageManager instance;

  private List<Pair<String, String>> languages = new ArrayList<>();

  private String currentLanguage;

  private LanguageManager() {
    languages.add(new Pair<>("en", "English"));
    languages.add(new Pair<>("de", "Deutsch"));
  }

  public static synchronized LanguageManager getInstance() {
    if (instance == null) {
      instance = new LanguageManager();
    }
    return instance;
  }

  public List<Pair<String, String>> getLanguages() {
    return languages;
  }

  /**
   * The chosen language, else the system's one when it is offered, else null.
   */
  public String getCurrentLanguage() {
    if (currentLanguage != null) {
      return currentLanguage;
    }
    for (Pair<String, String> language : languages) {
      if (language.first.equals(Locale.getDefault().getLanguage())) {
        return language.first;
      }
    }
    return null;
  }

  public void setCurrentLanguage(String languageCode) {
    currentLanguage = languageCode;
  }

  /**
   * Makes the language the current one and switches the default locale and the resources behind
   * the context to it.
   */
  public void applyLanguage(String languageCode, Context context) {
    setCurrentLanguage(languageCode);
    Locale locale = new Locale(languageCode);
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
  }
}
