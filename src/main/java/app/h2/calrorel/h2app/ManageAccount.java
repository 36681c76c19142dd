/*
 * Account screen for a logged-in user: it shows the last username, offers clearing of the place
 * image assignment, and lets the user pick an app language in a spinner fed by LanguageManager.
 * The spinner shows each language's display name, the pair's second value, while saving stores the
 * code, the first value, in preferences, applies it and opens PlaceOverview.
 */
package app.h2.calrorel.h2app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.h2.calrorel.h2app.localization.LanguageManager;
import app.h2.calrorel.h2app.utility.BosHelper;
import app.h2.calrorel.h2app.utility.Preferences;

import java.util.List;

public class ManageAccount extends LoggedInBaseActivity {

  private DrawerLayout drawerLayout;
  private Spinner languageSpinner;
  private LanguageAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_account);

    // Kept as a field because the menu click listener opens it later.
    drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

    View menu = findViewById(R.id.manage_account_menu);

    menu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drawerLayout.openDrawer(Gravity.LEFT);
      }
    });

    TextView usernameTxt = (TextView)findViewById(R.id.manage_account_username);
    usernameTxt.setText(getUsername());

    findViewById(R.id.manage_account_clear_cache_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only clears the assignment; this screen shows no feedback.
        BosHelper.clearPlaceImageAssignment(ManageAccount.this);
      }
    });

    findViewById(R.id.manage_account_save_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        try {
          // Get the selected item
          String selectedLanguageCode = adapter.getItem(languageSpinner.getSelectedItemPosition()).first;
          // Save it in the preferences
          Preferences.getInstance().set("Language", selectedLanguageCode, ManageAccount.this);

          LanguageManager.getInstance().applyLanguage(selectedLanguageCode, ManageAccount.this.getBaseContext());

          Intent i = new Intent(ManageAccount.this, PlaceOverview.class);
          startActivity(i);
        } catch(Exception e) {
          // Any failure is only printed: the screen stays open and the steps after the failing one
          // are skipped.
          e.printStackTrace();
        }



      }
    });

    List<Pair<String, String>> languages = LanguageManager.getInstance().getLanguages();

    languageSpinner = (Spinner)findViewById(R.id.manage_account_language);
    adapter = new LanguageAdapter(this, android.R.layout.simple_spinner_dropdown_item, languages);
    languageSpinner.setAdapter(adapter);

    String currentLanguage = LanguageManager.getInstance().getCurrentLanguage();
    // The loop finds the list position of the current code; if nothing matches, index stays 0, so
    // an unknown code selects the first entry.
    if(currentLanguage != null) {
      int index = 0;
      for(Pair<String, String> language : languages) {
        if(language.first.equals(currentLanguage)) {
          index = languages.indexOf(language);
          break;
        }
      }
      languageSpinner.setSelection(index);
    } else {
      languageSpinner.setSelection(0);
    }

  }

  /**
   * Items pair a language code with its display name; both the closed and the dropdown views show
   * only the name.
   */
  public class LanguageAdapter extends ArrayAdapter<Pair<String, String>> {

    public LanguageAdapter(@NonNull Context context, @LayoutRes int resource, List<Pair<String, String>> pairs) {
      super(context, resource, pairs);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) getContext()
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // A recycled view is reused, and a new one is inflated only when none is given.
      if (convertView == null) {
        convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
      }

      TextView text = (TextView)convertView;
      text.setText(getItem(position).second);

      return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      // super builds the view from the resource; its text is then replaced with the display name
      // instead of the pair's string form.
      View v= super.getView(position, convertView, parent);

      TextView tv = (TextView)v;
      tv.setText(getItem(position).second);

      return v;
    }
  }
}
