/*
 * Builds the app's settings screen from one of two preference XML resources, chosen by the running
 * package name, and wires each preference's summary and click handling. Backup and restore share
 * one flow. If cloud backup is allowed and no account is stored, getAccount starts an account
 * picker whose request code carries the purpose, and onActivityResult hands the chosen account to
 * accountSelected, which runs backup or restore again. Backup joins awards, statistics and
 * workouts into one '|'-separated text, compresses it with Deflater, and either posts it with
 * Volley or passes it to Utils.sendFile. Restore gets its data from a server or a picked file and
 * runs RestoreAsyncTask behind a modal progress dialog until restoreFinished dismisses it. A
 * shared-preferences listener keeps the weight and vibration summaries matched to the stored
 * values.
 */
package sk.dorvaro.itimer.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calldorado.android.ui.SettingsActivity;
import com.google.android.gms.common.AccountPicker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;

import sk.dorvaro.itimer.HelpActivity;
import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.database.DBObsolete;
import sk.dorvaro.itimer.helper.Constants;
import sk.dorvaro.itimer.helper.Prefs;
import sk.dorvaro.itimer.helper.RestoreAsyncTask;
import sk.dorvaro.itimer.helper.Utils;
import sk.dorvaro.itimer.objects.Award;
import sk.dorvaro.itimer.objects.Statistic;
import sk.dorvaro.itimer.objects.Workout;
import sk.dorvaro.itimer.preferences.VibratePatternDialogPreference;
import sk.dorvaro.itimer.preferences.WeightDialogPreference;
import sk.dorvaro.itimer.sounds.SoundManager;

/**
 * Serves as the callback target both for account selection (accountSelected) and for the restore
 * task (restoreFinished).
 */
public class SettingsFragment extends PreferenceFragment implements Utils.AccountSelectedInterface, RestoreAsyncTask.RestoreFinished {

    /**
     * Request codes for the account picker double as the purpose: onActivityResult treats any code
     * other than PICKFILE_REQUEST_CODE as an account result, so these values must stay distinct
     * from 555.
     */
    private static final int PURPOSE_ACCOUNT_SELECTION = 50;
    private static final int PURPOSE_BACKUP = 100;
    private static final int PURPOSE_RESTORE = 200;

    /**
     * Request code for the file chooser opened by a local restore; onActivityResult uses it to
     * tell a picked backup file from an account result.
     */
    public static final int PICKFILE_REQUEST_CODE = 555;
    /**
     * Static and rewritten in each onCreate; it chooses the preference XML and decides whether the
     * caller-id and terms entries get click handlers.
     */
    public static String PACKAGE_NAME;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PACKAGE_NAME = getPackageName(getActivity());
        // Only the exact package "sk.dorvaro.itimer" loads R.xml.preferences; every other package
        // name loads R.xml.preferences1.
        if (PACKAGE_NAME.equals("sk.dorvaro.itimer")) {
            addPreferencesFromResource(R.xml.preferences);

        } else {
            addPreferencesFromResource(R.xml.preferences1);
        }

        // Shows the stored account as the summary, with "" as the fallback when nothing is stored,
        // so the summary is blank until an account is chosen.
        bindPreferenceSummaryToValue(findPreference("user_account"), "");

        Context context = getActivity();
        SharedPreferences sharedPreferences = Prefs.getSharedPreferences(context);
        // Registering here lets later edits from the weight and vibration dialogs update their
        // summaries; the listener field is initialised when the fragment is constructed, so it is
        // not null at this point.
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        // These summaries are filled once from stored values; onSharedPreferenceChangeListener
        // refreshes them after the user edits a pattern.
        Preference vibTick = findPreference("vib_tick");
        vibTick.setSummary(Prefs.getPattern(getActivity(), "vib_tick"));

        Preference vibNext = findPreference("vib_next_round");
        vibNext.setSummary(Prefs.getPattern(getActivity(), "vib_next_round"));

        Preference vibFinish = findPreference("vib_finish");
        vibFinish.setSummary(Prefs.getPattern(getActivity(), "vib_finish"));

        Preference userWeight = findPreference("user_weight_string");
        userWeight.setSummary(Prefs.getUserWeightString(getActivity()));

        Preference soundsRestartInfo = findPreference("sounds_info");
        soundsRestartInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                // The ".what." extra names the help page that HelpActivity should open.
                helpIntent.putExtra(".what.", "how-to-change-sounds.html");
                startActivity(helpIntent);
                return true;
            }
        });

        // on preference click listener
        Preference prefImport = findPreference("import_from_itimer");
        prefImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showImportDialog();
                return true;
            }
        });

        // on preference click listener
        Preference userPref = findPreference("user_account");
        userPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                getAccount(PURPOSE_ACCOUNT_SELECTION);
                // Returning false reports the click as unhandled; the picker is started either
                // way, and the summary updates later through accountSelected.
                return false;
            }
        });

        Preference analogTimerPrecise = findPreference("analog_timer_precise");
        analogTimerPrecise.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A checkbox preference toggles its value before the click listener runs, so
                // isChecked already reflects the new state when the summary is chosen.
                setAnalogPreciseSummary(preference);
                return false;
            }
        });
        // Sets the initial summary, because the click listener only updates it after a tap.
        setAnalogPreciseSummary(analogTimerPrecise);

        // Import stays enabled only when one of the two listed packages is installed; the empty
        // branch means "keep enabled".
        if (Utils.isPackageInstalled("sk.dorvaro.itimer", getActivity()) || Utils.isPackageInstalled("sk.dorvaro.itimerad", getActivity())) {
        } else {
            prefImport.setEnabled(false);
        }

        findPreference("backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                backup();
                return true;
            }
        });

        findPreference("restore").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                restore();
                return true;
            }
        });

        // A promo unlock swaps in the fuller theme title and value arrays; otherwise the lists
        // from XML stay as they are.
        if (Prefs.isUnlockedViaPromo(getActivity())) {
            ((ListPreference) findPreference("theme")).setEntries(R.array.theme_list_titles_full);
            ((ListPreference) findPreference("theme")).setEntryValues(R.array.theme_list_values_full);
        }

        // set color schemes
        findPreference("theme").setSummary(getThemeName(Prefs.getTheme(getActivity())));
        findPreference("theme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The theme takes effect only after a restart, so the new name is shown with a
                // restart note, e.g. "Dark Green (restart)" for the value GreenDark.
                preference.setSummary(getThemeName(newValue.toString()) + " (" + getString(R.string.restart) + ")");
                return true;
            }
        });

        //set Sounds
        findPreference("finish_sound").setSummary(Prefs.getFinishSoundName(getActivity()));
        ((ListPreference) findPreference("finish_sound")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The list position is both the stored sound id and the index into
        // SoundManager.FINISH_SOUNDS, so the list's order must match that array; picking the third
        // entry stores 2 and plays FINISH_SOUNDS[2].
        int position = ((ListPreference) preference).findIndexOfValue(newValue.toString());
        String name = ((ListPreference) preference).getEntries()[((ListPreference) preference).findIndexOfValue(newValue.toString())].toString();
        preference.setSummary(name);

        // save to prefs
        Prefs.setFinishSoundId(getActivity(), position);
        Prefs.setFinishSoundName(getActivity(), name);

        // play the sound now
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), SoundManager.FINISH_SOUNDS[position]);
        // Plays a preview of the chosen sound straight away.
        mediaPlayer.start();

        return true;
    }
});

        // itimerad CallerId settings
        if (PACKAGE_NAME.equals("sk.dorvaro.itimerad")) {

            findPreference("Caller_id").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent callerid = new Intent(getActivity(),
                            SettingsActivity.class);
                    // Opens caller-id settings as a new task, clearing any copy of it above in the
                    // stack and keeping it out of recents.
                    callerid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(callerid);
                    return true;
                }
            });

            // itimerad terms_and_conditions
            findPreference("terms_and_conditions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse("http://ciamedia.com/general-terms-conditions/"));
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference called = findPreference("pause_when_call");
        called.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // On API 23 and later, READ_PHONE_STATE is requested when missing; that request
                // code is not matched in onRequestPermissionsResult and goes to the default
                // branch.
                if(Build.VERSION.SDK_INT >= 23)
                {
                    int hasPhoneStatePermission = getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                    if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, Constants.REQUEST_CODE_ASK_PERMISSION_READ_PHONE_STATE);
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shows confirmation dialog for import callback
     */
    private void showImportDialog() {
        // On OK, each kind of record is read from DBObsolete and inserted into DB in turn: simple
        // workouts, extended workouts, awards, then statistics. All of it runs in the click
        // handler on the UI thread.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_import)
                .setMessage(R.string.import_data_from_itimer)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // import simple workouts
                        ArrayList<Workout> trainings = DBObsolete.getTrainings(getActivity());
                        DB.insertWorkouts(getActivity(), trainings);

                        // import extended workouts
                        ArrayList<Workout> extendeds = DBObsolete.getExtendeds(getActivity());
                        DB.insertExtendedWorkouts(getActivity(), extendeds);

                        // import awards
                        ArrayList<Award> awards = DBObsolete.getAwards(getActivity());
                        DB.insertAwards(getActivity(), awards);

                        // import stats
                        ArrayList<Statistic> stats = DBObsolete.getStats(getActivity());
                        DB.insertStatistics(getActivity(), stats);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Sets summary for analog timer
     *
     * @param preference The CheckBoxPreference belonging to analog timer
     */
    private void setAnalogPreciseSummary(Preference preference) {
        // Casts without checking, so it may only be given the analog_timer_precise
        // CheckBoxPreference.
        if (((CheckBoxPreference) preference).isChecked()) {
            preference.setSummary(R.string.analog_timer_precise_summary);
        } else {
            preference.setSummary(R.string.analog_timer_precise_summary_off);
        }
    }

    /**
     * Attaches the shared summary listener and then calls it once with the stored string, or with
     * name when the key is unset, so the summary is correct before any change happens.
     */
    private static void bindPreferenceSummaryToValue(Preference preference, String name) {

        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        sBindPreferenceSummaryToValueListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), name));
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // For a ListPreference the summary shows the entry label for the stored value; an
            // unknown value gives index -1 and clears the summary. Any other preference shows the
            // raw string.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {

                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {

                // For all other preferences, set the summary to the value's simple string representation
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Also reached from onActivityResult after the account is already stored;
     * PURPOSE_ACCOUNT_SELECTION matches no case, so a plain selection only refreshes the summary.
     */
    @Override
    public void accountSelected(String account, int purpose) {
        Prefs.setUserAccount(getActivity(), account);
        bindPreferenceSummaryToValue(findPreference("user_account"), "");
        switch (purpose) {
            case PURPOSE_BACKUP:
                backup();
                break;
            case PURPOSE_RESTORE:
                restore();
                break;
        }
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Perform backup after checking account
     */
    private void backup() {
        // With cloud backup and no stored account, the picker is started and this call returns;
        // accountSelected later calls backup again, which then finds the email and goes on to the
        // dialog. Without cloud backup, no account is needed.
        if (Prefs.isCloudBackupAllowed(getActivity())) {
            String email = Prefs.getUserAccount(getActivity());
            if (email != null && !"".equals(email)) {
            } else {
                getAccount(PURPOSE_BACKUP);
                return;
            }
        }
        showBackupDialogDeflate();
    }

    /**
     * Shows confirmation dialog for backup
     */
    private void showBackupDialogDeflate() {
        // Does nothing if the activity is finishing. On Marshmallow and later, missing write
        // permission is requested and this method returns; onRequestPermissionsResult calls it
        // again once permission is granted.
        if (!getActivity().isFinishing()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_CODE_ASK_PERMISSION_WRITE_SD);
                    return;
                }
            }
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.backup)
                    .setMessage(R.string.backup_summary)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // perform backup
                            backupByDeflation(getActivity());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_ASK_PERMISSION_WRITE_SD:
                // An empty grantResults (an interrupted request) counts as denied and shows the
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBackupDialogDeflate();
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Performs the backup using compressing (Deflater)
     */
    public void backupByDeflation(Context context) {

        // Layout: award lines "timestamp;award", then '|', then statistic lines with seven
        // ';'-separated fields, then '|', then one workout JSON per line. For example, two awards
        // give "t1;a1\nt2;a2\n|" before the statistics.
        final StringBuilder backupSb = new StringBuilder();

        // put awards to string builder
        final ArrayList<Award> awards = DB.getAwards(context, -1, -1);
        for (Award award : awards) {
            // timestamp, award
            backupSb.append(award.getTimestamp()).append(';').append(award.getAward()).append('\n');
        }
        backupSb.append('|');

        // put statistics to string builder
        final ArrayList<Statistic> stats = DB.getStatistics(context, -1, -1);
        for (Statistic stat : stats) {
            // workout name, when, workout, rest, total, kcal, note
            backupSb.append(stat.getWorkoutName().replaceAll(";", ",").replaceAll("\\|", ",")).append(';')
                    .append(stat.getWhen()).append(';')
                    .append(stat.getWorkout()).append(';')
                    .append(stat.getRest()).append(';')
                    .append(stat.getTotal()).append(';')
                    .append(stat.getKcal()).append(';')
                    .append(stat.getNote().replaceAll(";", ",").replaceAll("\\|", ",")).append('\n');
        }
        backupSb.append('|');

        // put workouts to string builder
        final ArrayList<Workout> workouts = DB.getWorkouts(context, true, Constants.TYPE_ALL);
        for (Workout workout : workouts) {
            backupSb.append(workout.toJSON(context)).append('\n');
        }

        try {
            String backupString = backupSb.toString();

            // input.length is the uncompressed UTF-8 size; it is sent as backup_length and also
            // prefixes the local file.
            final byte[] input = backupString.getBytes("UTF-8");

            // Compress
            Deflater compresser = new Deflater();
            compresser.setInput(input);
            compresser.finish();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Deflates in 8192-byte chunks until the deflater reports it has finished, since one
            // deflate call may not hold all the output; end() then frees the deflater's native
            // memory.
            byte[] buf = new byte[8192];
            while (!compresser.finished()) {
                int byteCount = compresser.deflate(buf);
                baos.write(buf, 0, byteCount);
            }
            compresser.end();

            byte[] compressed = baos.toByteArray();
            // Arrays.toString turns the compressed bytes into text such as "[120, -100, 3]", with
            // signed byte values; this text, not raw binary, is what gets sent or saved.
            final String deflatedData = Arrays.toString(compressed);

            // now do the file sending
            if (Prefs.isCloudBackupAllowed(context)) {
                StringRequest postRequest;
                String url = context.getString(R.string.backup_url_deflater);

                // Volley asks for the form fields through getParams; "3.0" marks the compressed
                // backup format.
                postRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("email", Prefs.getUserAccount(context));
                        params.put("data", deflatedData);
                        params.put("backup_length", "" + input.length);
                        params.put("version", "3.0"); // compressed backup version
                        return params;
                    }
                };

                RequestQueue queue = Volley.newRequestQueue(context);
                queue.add(postRequest);
            } else {
                // The local file is named with the current date and the ".itimer3back" extension;
                // its content is the uncompressed length followed directly by the byte list, e.g.
                // "123[120, -100, ...]" for a 123-byte input.
                Utils.sendFile(context, "backup-" + Utils.getSimpleDate(System.currentTimeMillis()) + ".itimer3back", input.length + deflatedData);
            }
        } catch (Exception e) {
            Log.e("skhalmiitimer", "unable to backup!", e);
        }
    }

    /**
     * it simply calls the restore procedure
     */
    private void restore() {
        // Uses the same account check as backup: when no account is stored for a cloud restore,
        // the picker runs and accountSelected calls restore again.
        if (Prefs.isCloudBackupAllowed(getActivity())) {
            String email = Prefs.getUserAccount(getActivity());
            if (email != null && !"".equals(email)) {
            } else {
                getAccount(PURPOSE_RESTORE);
                return;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restore)
                .setMessage(R.string.restore_summary)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A cloud restore posts only the email, and responseRestoreListener gets
                        // the body; otherwise a chooser for any MIME type is opened, and
                        // onActivityResult reads the file.
                        if (Prefs.isCloudBackupAllowed(getActivity())) {
                            StringRequest postRequest;
                            String url = getString(R.string.restore_url_deflater);
                            postRequest = new StringRequest(Request.Method.POST, url, responseRestoreListener, errorListener) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("email", Prefs.getUserAccount(getActivity()));
                                    return params;
                                }
                            };

                            RequestQueue queue = Volley.newRequestQueue(getActivity());
                            queue.add(postRequest);
                        } else {
                            final Intent intent;

                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            startActivityForResult(intent, PICKFILE_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Kept as a field so restoreFinished can dismiss the progress dialog that
     * showRestoreProgressDialog opened.
     */
    private Dialog importDialog;

    /**
     * Shows restore progress dialog and runs the async task
     */
    @SuppressLint("StringFormatInvalid")
    private void showRestoreProgressDialog(String restoreData) {

        if (!getActivity().isFinishing()) {
            // The string "0" means there is no backup for the stored account, and a warning names
            // that account. Any other data starts RestoreAsyncTask behind a non-cancelable
            // progress dialog.
            if ("0".equals(restoreData)) {
                Utils.showOKDialog(getActivity(), R.string.warning, getString(R.string.no_backup_for_email, Prefs.getUserAccount(getActivity())));
            } else {
                importDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.restore)
                        .setCancelable(false)
                        .setView(new ProgressBar(getActivity()))
                        .create();
                new RestoreAsyncTask(this, restoreData, getActivity()).execute();
                importDialog.show();
            }
        }
    }

    /**
     * @param theme name of theme
     * @return display name of the theme (GreenDark => Dark Green)
     */
    private String getThemeName(String theme) {
        // Only "GreenDark" has a display name of its own; every other theme value is shown as it
        // is.
        String name = null;

        if ("GreenDark".equals(theme)) {
            name = "Dark Green";
        } else {
            name = theme;
        }

        return name;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the host activity's title whenever the fragment attaches.
        getActivity().setTitle(R.string.title_settings);
    }

    public void getAccount(int purpose) {
        // Limits the picker to the listed account types and passes purpose as the request code, so
        // the result comes back to onActivityResult tagged with its purpose.
        Intent pickAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.outlook.Z7.eas", "com.linkedin.android", "com.facebook.auth.login", "com.twitter.android.auth.login", "com.google.android.legacyimap", "com.google", "sk.fpt"}, false, null, null, null, null);
        try {
            startActivityForResult(pickAccountIntent, purpose);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or chooser leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICKFILE_REQUEST_CODE) {
                // The value is the file's display name, not a path; an empty name skips the
                // restore, and otherwise the name and Uri both go to Utils.read.
                String filePath = getRealPathFromUri(getActivity(), data.getData());
                if (!"".equals(filePath)) {
                    String restoreData = Utils.read(getActivity(), data.getData(), filePath);
                    showRestoreProgressDialog(restoreData);
                }
            } else { // otherwise its account picker
                // Any request code other than PICKFILE_REQUEST_CODE is taken to be an account
                // picker result and is passed on as the purpose.
                String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Prefs.setUserAccount(getActivity(), email);
                accountSelected(email, requestCode);
            }
        }
    }

    /**
     * Returns the DISPLAY_NAME column of the first row of the Uri's query, or "" when the query
     * returns no cursor.
     */
    public static String getRealPathFromUri(Activity context, Uri contentUri) {
        String realPath = "";
        Cursor returnCursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (returnCursor != null) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            realPath = returnCursor.getString(nameIndex);
            returnCursor.close();
        }
        return realPath;
    }


    /**
     * The backup response must be an integer: 0 or 1 shows the success toast, any other number is
     * shown in a warning dialog, and text that is not a number is only logged.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                int result = Integer.parseInt(response.toString());

                boolean resultStatus = (result == 0) || (result == 1);
                if (resultStatus)
                    Toast.makeText(getActivity(), R.string.sucess_backup, Toast.LENGTH_LONG).show();
                else {
                    Utils.showOKDialog(getActivity(), R.string.warning, response.toString());
                }
            } catch (Exception e) {
                Log.e("skhalmiitimer", "couldn't parse: " + response.toString(), e);
            }
        }
    };

    /**
     * Shared by the backup and restore requests; the dialog is shown only while the fragment is
     * still attached to an activity.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("skhalmiitimer", "request failed", error);
            if (getActivity() != null) {
                Utils.showOKDialog(getActivity(), R.string.warning, String.valueOf(error));
            }
        }
    };

    /**
     * The whole response body is treated as restore data, so a body of "0" gives the no-backup
     * warning in showRestoreProgressDialog.
     */
    Response.Listener<String> responseRestoreListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            showRestoreProgressDialog(response.toString());
        }
    };

    /**
     * Called by RestoreAsyncTask when it is done; it closes the progress dialog if one was created
     * and reports success.
     */
    @Override
    public void restoreFinished() {
        if (importDialog != null) {
            importDialog.dismiss();
        }
        Toast.makeText(getActivity(), R.string.restore_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Listener for SharedPreferences change
     */
    SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Looks up the preference for the changed key. Only weight and vibration-pattern
            // dialog preferences get a new summary; other keys, and keys not on this screen (a
            // null lookup), are ignored.
            Preference preference = findPreference(key);
            if (preference instanceof WeightDialogPreference) {
                preference.setSummary(sharedPreferences.getString(key, ""));
            } else if (preference instanceof VibratePatternDialogPreference) {
                preference.setSummary(sharedPreferences.getString(key, ""));
            }
        }
    };
}
