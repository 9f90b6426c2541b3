/*
 * Browses the device file system as a list that shows only the entries the filter accepts, and
 * returns the absolute path of a chosen file to the caller as the action of a result Intent. An
 * integer "filter" extra selects which extension list the filter uses and which caption is shown.
 * listDirectory rebuilds two parallel lists, the labels shown and the paths behind them.
 * onListItemClick maps a tapped position back to its path and either descends into a directory or
 * finishes with a file. Files over 100,000 bytes go through a confirmation dialog first, and the
 * folder of the last chosen file is remembered statically for the next opening.
 */
package sk.dorvaro.itimerad;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import sk.dorvaro.itimerad.adapter.FileAdapter;
import sk.dorvaro.itimerad.objects.AnyFileFilter;

public class FileExplorerActivity extends ListActivity {

    /**
     * Static, so the folder of the last picked file survives across openings within the process;
     * it is set only when a file is chosen, not while browsing.
     */
    private static String lastDirectory;
    /**
     * Static layout flag from the latest onCreate; it also selects the dialog layout and the
     * styling path in showLargeFileDialog.
     */
    private static boolean extendedMode = false;

    /**
     * Used when the filter extra is present but is not 1, 2 or 3.
     */
    private static final Vector mediaExtensions = new Vector();
    static {
        mediaExtensions.add("3gp");
        mediaExtensions.add("mp4");
        mediaExtensions.add("m4a");
        mediaExtensions.add("mp3");
        mediaExtensions.add("mid");
        mediaExtensions.add("wav");
        mediaExtensions.add("ogg");
    }
    private static final Vector itiExtensions = new Vector();
    static {
        itiExtensions.add("iti");
    }
    private static final Vector itsExtensions = new Vector();
    static {
        itsExtensions.add("its");
    }
    private static final Vector itaExtensions = new Vector();
    static {
        itaExtensions.add("ita");
    }

    /**
     * Kept index-aligned with filePaths, so a list position maps to the path to open.
     */
    private List displayNames = null;
    private List filePaths = null;
    private String rootPath = "/";

    private AnyFileFilter fileFilter;

    private TextView pathView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Prefs.getPreferences(this).contains("edd")) {
            extendedMode = true;
            setContentView(R.layout.file_explorer);
            if (Prefs.getPreferences(this).contains("_o")) {
                TimerActivity.setTextColor(this, R.id.captionTextView, getResources().getColor(R.color.secondary));
            }
        } else {
            extendedMode = false;
            setContentView(R.layout.tablet_file_explorer);
        }

        if (!extendedMode) {
            styleViews();
        }

        fileFilter = new AnyFileFilter();
        Intent i = getIntent();
        // Without a filter extra, the filter's extensions and the caption are left as they are.
        if (i != null && i.hasExtra("filter")) {
            switch (i.getIntExtra("filter", 0)) {
                case 1:
                    fileFilter.extensions = itiExtensions;
                    ((TextView)findViewById(R.id.captionTextView)).setText(R.string.scoreSteps);
                    break;
                case 2:
                    fileFilter.extensions = itsExtensions;
                    ((TextView)findViewById(R.id.captionTextView)).setText(R.string.statistics);
                    break;
                case 3:
                    fileFilter.extensions = itaExtensions;
                    ((TextView)findViewById(R.id.captionTextView)).setText(R.string.achievements);
                    break;
                default:
                    fileFilter.extensions = mediaExtensions;
                    ((TextView)findViewById(R.id.captionTextView)).setText(R.string.customSound);
                    break;
            }
        }

        pathView = (TextView) findViewById(R.id.currentPathTextView);

        // Reopens in the folder of the previously chosen file when there is one, otherwise at the
        // root.
        if (lastDirectory != null) {
            listDirectory(lastDirectory);
        } else {
            listDirectory(rootPath);
        }
    }

    /**
     * Rebuilds both lists for the given folder and replaces the adapter. Outside the root the
     * first two rows are the root and the parent, so for "/sdcard/Music" the rows start with "/"
     * and "..", whose paths are "/" and "/sdcard", followed by the filtered entries.
     */
    private void listDirectory(String directoryPath) {
        pathView.setText(getString(R.string.directory) + directoryPath);
        displayNames = new ArrayList();
        filePaths = new ArrayList();
        File dir = new File(directoryPath);
        File[] files = dir.listFiles(fileFilter);
        // listFiles returns null when the directory is missing or cannot be listed
        if (files == null) {
            files = new File[0];
        }
        // File sorts by its full path name, so entries come out in path order, with folders not
        // grouped before files.
        Arrays.sort(files);

        if (!directoryPath.equals(rootPath)) {
            displayNames.add(rootPath);
            filePaths.add(rootPath);

            displayNames.add("..");
            filePaths.add(dir.getParent());
        }

        for (int i=0; i<files.length; i++) {
            File file = files[i];
            filePaths.add(file.getPath());
            // The trailing slash appears only in the label; the stored path has none.
            if(file.isDirectory()){
                displayNames.add(file.getName() + "/");
            } else {
                displayNames.add(file.getName());
            }
        }

        // The last argument tells the adapter whether the old layout is in use.
        setListAdapter(new FileAdapter(this, R.layout.file_row, displayNames, !extendedMode));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes filePaths directly, which works because listDirectory adds labels
        // and paths in the same order.
        File file = new File((String) filePaths.get(position));
        if (file.isDirectory()) {
            if (file.canRead()) {
                listDirectory((String) filePaths.get(position));
            } else {
                Toast.makeText(this, getString(R.string.cannot_open, file.getName()), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Stored before the size check, so even a large file that is then cancelled sets the
            // next starting folder.
            lastDirectory = file.getParent();
            // The limit is 100,000 bytes: a 150,000-byte file asks for confirmation, while a
            // 90,000-byte file returns at once.
            if (file.length() > 100 * 1000L) {
                showLargeFileDialog(file.getAbsolutePath());
            } else {
                setResult(RESULT_OK, new Intent(file.getAbsolutePath()));
                finish();
            }
        }
    }

    /**
     * Asks whether to use a file above the size limit. OK returns the path exactly as for a small
     * file, and Cancel only closes the dialog and leaves the explorer on the current list. The
     * neutral and procrastinate buttons of the shared layout are hidden, and the limit is passed
     * into the message as a format argument.
     */
    private void showLargeFileDialog(final String path) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View content = inflater.inflate(extendedMode ? R.layout.large_file_dialog : R.layout.tablet_large_file_dialog, null);

        content.findViewById(R.id.neutralButton).setVisibility(View.GONE);
        content.findViewById(R.id.procrastinateButton).setVisibility(View.GONE);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(content)
                .create();

        ((TextView)content.findViewById(R.id.largeFileTitleTextView)).setText(R.string.attention);
        ((TextView)content.findViewById(R.id.largeFileBodyTextView)).setText(getString(R.string.largeSoundFile, 100 * 1000L));

        content.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(RESULT_OK, new Intent(path));
                finish();
            }
        });

        content.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The old layout gets the TimerActivity dialog styling; the new one is recolored only when
        // the "_o" key is present.
        if (!extendedMode) {
            TimerActivity.styleDialog(this, content);
            TimerActivity.styleBackground(this, content.findViewById(R.id.mainWrapper));
        } else {
            if (Prefs.getPreferences(this).contains("_o")) {
                int color = getResources().getColor(R.color.secondary);
                NewTimer.applyTextColor(content, new int[]{R.id.largeFileTitleTextView, R.id.largeFileBodyTextView}, color);
                NewTimer.applyBackground(content, new int[]{R.id.neutralButton}, R.drawable.border);
            }
        }
        dialog.show();
    }

    private void styleViews() {
        TimerActivity.styleBackground(this, findViewById(R.id.topWrapper));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.captionTextView));
        TimerActivity.styleTextView(this, (TextView) findViewById(R.id.currentPathTextView));
    }
}
