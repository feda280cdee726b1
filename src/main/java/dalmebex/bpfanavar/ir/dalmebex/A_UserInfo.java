/*
 * Shows the stored personal code and preselects the grade from App.gradeItems at once, while a
 * background thread fetches the cities over SOAP and fills the city spinner on the main thread
 * through handler. Saving copies the trimmed code and the chosen city and grade ids into
 * App.UserItem and writes it with C_DBHandler.saveUserItem. Spinner positions map back to ids by
 * index, so each spinner's titles must keep the order of cities and App.gradeItems.
 */
package dalmebex.bpfanavar.ir.dalmebex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import dalmebex.bpfanavar.ir.dalmebex.DBHandler.C_DBHandler;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_CityItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_GradeItem;
import dalmebex.bpfanavar.ir.dalmebex.Services.C_Soap;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the user set the personal code, city and grade of App.UserItem and saves them; opens
 * MainActivity afterwards unless the extra "mustOpenLibrary" is 0.
 */
public class A_UserInfo extends AppCompatActivity {
    EditText ET_PersonalId;
    Spinner SP_City;
    Spinner SP_Grade;
    /**
     * Empty until the city fetch succeeds, and save keeps the stored cityId while it is empty.
     */
    ArrayList<C_CityItem> cities = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so runnables posted to it run where the
     * spinners may be touched.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("sans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.a_user_info);
        ET_PersonalId = findViewById(R.id.ET_PersonalId);
        SP_City = findViewById(R.id.SP_City);
        SP_Grade = findViewById(R.id.SP_Grade);

        ET_PersonalId.setText(App.UserItem.personalId);
        ArrayList<String> grades = new ArrayList<>();
        // selected becomes the count of titles added before the match, which is the index that
        // title gets. For example, gradeId on the third grade gives 2. It stays -1 when no grade
        // matches.
        int selected = -1;
        for (C_GradeItem grade : App.gradeItems) {
            if (grade.Id == App.UserItem.gradeId)
                selected = grades.size();
            grades.add(grade.Title);
        }
        setChoices(SP_Grade, grades, selected);

        // The SOAP call blocks on the network, so it runs off the main thread. A failure is only
        // logged and leaves the city spinner empty.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<C_CityItem> items = new C_Soap().GetCities();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaced on the main thread, the same thread save runs on, so save
                            // indexes the list the spinner shows.
                            cities = items;
                            ArrayList<String> titles = new ArrayList<>();
                            int selected = -1;
                            for (C_CityItem city : cities) {
                                if (city.Id == App.UserItem.cityId)
                                    selected = titles.size();
                                titles.add(city.Title);
                            }
                            setChoices(SP_City, titles, selected);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        findViewById(R.id.BT_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** Fills the spinner with titles and selects the index selected, if it is not -1. */
    private void setChoices(Spinner spinner, ArrayList<String> titles, int selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (selected != -1)
            spinner.setSelection(selected);
    }

    private void save() {
        // Only a blank code is refused. The toast shows, and nothing is saved or closed.
        String personalId = ET_PersonalId.getText().toString().trim();
        if (personalId.length() == 0) {
            Toast.makeText(this, getString(R.string.personal_code_needed), Toast.LENGTH_SHORT).show();
            return;
        }
        App.UserItem.personalId = personalId;
        // A position outside the list leaves the stored cityId unchanged. This covers -1 when
        // there is no item, and any position while cities is still empty.
        if (SP_City.getSelectedItemPosition() >= 0 && SP_City.getSelectedItemPosition() < cities.size())
            App.UserItem.cityId = cities.get(SP_City.getSelectedItemPosition()).Id;
        if (SP_Grade.getSelectedItemPosition() >= 0 && SP_Grade.getSelectedItemPosition() < App.gradeItems.size())
            App.UserItem.gradeId = App.gradeItems.get(SP_Grade.getSelectedItemPosition()).Id;
        C_DBHandler.saveUserItem(this);
        // A missing extra counts as 1, so only a caller that passes 0 gets no MainActivity.
        if (getIntent().getIntExtra("mustOpenLibrary", 1) != 0)
            startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply fontPath attributes to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
