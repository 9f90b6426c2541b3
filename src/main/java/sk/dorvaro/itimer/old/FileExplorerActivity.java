/*
 * Lets the user browse the device file system and pick one file, starting from the last directory
 * a file was picked from, or from the root. It shows only entries that pass a file filter whose
 * extension set comes from the "filter" intent extra. Each listing rebuilds two lists that share
 * indexes, so a clicked row position maps straight to a path. Picking a directory lists it.
 * Picking a file returns its absolute path as the result intent's action, after a confirmation
 * dialog when the file is over 100000 bytes.
 */
package sk.dorvaro.itimer.old;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import sk.dorvaro.itimer.R;
import sk.dorvaro.itimer.old.adapter.FileAdapter;
import sk.dorvaro.itimer.old.helper.Constants;
import sk.dorvaro.itimer.old.objects.AnyFileFilter;
import sk.dorvaro.itimerad.TimerActivity;
import sk.dorvaro.itimerad.NewTimer;

public class FileExplorerActivity extends ListActivity
{

   /**
    * Parallel to path: row i shows item.get(i) and opens path.get(i), so getDir must always add to
    * both together.
    */
   private List< String > item = null;
   private List< String > path = null;
   private String root = "/";
   private TextView pathView;
   /**
    * Static, so it outlives this activity instance within the process; it is set only when a file
    * row is clicked.
    */
   private static String lastDir;
   private AnyFileFilter filter;
   /**
    * Static but reassigned in every onCreate; it picks the alternate layouts and the colour flag
    * passed to FileAdapter.
    */
   private static boolean eddDesign = false;

   /**
    * These shared vectors are assigned to the filter by reference, one per launch, according to
    * the intent's filter code.
    */
   private static final Vector< String > supportedAudioExtensions = new Vector< String >();

   static
   {
      supportedAudioExtensions.add("3gp");
      supportedAudioExtensions.add("mp4");
      supportedAudioExtensions.add("m4a");
      supportedAudioExtensions.add("mp3");
      supportedAudioExtensions.add("mid");
      supportedAudioExtensions.add("wav");
      supportedAudioExtensions.add("ogg");
   }

   private static final Vector< String > supportedPresetExtensions = new Vector< String >();
   static
   {
      supportedPresetExtensions.add("iti");
   }

   private static final Vector< String > supportedStatsExtensions = new Vector< String >();
   static
   {
      supportedStatsExtensions.add("its");
   }

   private static final Vector< String > supportedAwardsExtensions = new Vector< String >();
   static
   {
      supportedAwardsExtensions.add("ita");
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // A design name containing "edd" selects the alternate layout; one that also contains "_o"
      // gets orange message text.
      if (Prefs.getDesign(this).contains("edd"))
      {
         eddDesign = true;
         setContentView(R.layout.old_alternate_import_file);
         if (Prefs.getDesign(this).contains("_o"))
         {
            int color = getResources().getColor(R.color.edd_text_orange_chk);
            TimerActivity.setTextColor(this, R.id.import_msg, color);
         }
      }
      else
      {
         eddDesign = false;
         setContentView(R.layout.old_import_file);
      }
      if (!eddDesign)
      {
         setColors();
      }

      filter = new AnyFileFilter();

      Intent i = getIntent();
      if (i != null)
      {
         // Without a "filter" extra, no extension set is assigned here and the message keeps its
         // layout text. Codes 1, 2 and 3 pick presets, stats and awards; any other value, such as
         // 0 or 7, picks audio.
         if (i.hasExtra("filter"))
         {
            int filterType = i.getIntExtra("filter", 0);
            switch (filterType)
            {
               case 1 :
                  filter.supportedExtensions = supportedPresetExtensions;
                  ((TextView)findViewById(R.id.import_msg)).setText(R.string.import_msg_presets);
                  break;
               case 2 :
                  filter.supportedExtensions = supportedStatsExtensions;
                  ((TextView)findViewById(R.id.import_msg)).setText(R.string.import_msg_stats);
                  break;
               case 3 :
                  filter.supportedExtensions = supportedAwardsExtensions;
                  ((TextView)findViewById(R.id.import_msg)).setText(R.string.import_msg_awards);
                  break;
               default :
                  filter.supportedExtensions = supportedAudioExtensions;
                  ((TextView)findViewById(R.id.import_msg)).setText(R.string.import_msg_audio);
            }
         }
      }

      pathView = (TextView) findViewById(R.id.path);
      if (lastDir != null)
         getDir(lastDir);
      else
         getDir(root);
   }

   private void getDir(String dirPath)
   {

      pathView.setText(getString(R.string.directory) + dirPath);

      item = new ArrayList< String >();
      path = new ArrayList< String >();

      File f = new File(dirPath);
      File[] files = f.listFiles(filter);
      // listFiles returns null for unreadable or missing directories
      if (files == null)
         files = new File[0];

      // File ordering compares path names, so directories and files are interleaved rather than
      // grouped.
      Arrays.sort(files);

      // Outside the root, rows 0 and 1 navigate to "/" and "..". In /sdcard holding a.mp3, item is
      // ["/", "..", "a.mp3"] and path is ["/", "/", "/sdcard/a.mp3"].
      if (!dirPath.equals(root))
      {

         item.add(root);
         path.add(root);

         item.add("..");
         path.add(f.getParent());

      }

      for (int i=0; i < files.length; i++)
      {
         File file = files[i];

         path.add(file.getPath());
         // The trailing "/" marks a directory in the label only; the stored path has none.
         if (file.isDirectory())
            item.add(file.getName() + "/");
         else
            item.add(file.getName());
      }

      ArrayAdapter< String > fileList = new FileAdapter(this, R.layout.old_file_explorer_line, item, !eddDesign);

      setListAdapter(fileList);

   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {

      File file = new File(path.get(position));

      if (file.isDirectory())
      {
         // An unreadable directory is not opened; a toast names it and the current listing stays.
         if (file.canRead())
            getDir(path.get(position));
         else
         {
            Toast.makeText(this, getString(R.string.directory_cannot_read, file.getName()), Toast.LENGTH_SHORT).show();
         }
      }
      else
      {
         // Recorded before the size check, so it is kept even if the size dialog is then
         // cancelled.
         lastDir = file.getParent();

         // A 150000-byte file goes through the confirmation dialog, while a file of exactly 100000
         // bytes returns at once.
         if (file.length() > 100000L)
            showPreferedSizeDialog(file.getAbsolutePath());
         else
         {
            // The chosen path travels as the result intent's action string rather than as an
            // extra.
            setResult(RESULT_OK, new Intent(file.getAbsolutePath()));
            finish();
         }
      }
   }

   /**
    * Reuses the pattern dialog layout with its input and example hidden. OK returns the path the
    * same way a small file does; cancel only closes the dialog, so browsing continues.
    */
   private void showPreferedSizeDialog(final String path)
   {
      LayoutInflater factory = LayoutInflater.from(this);
      int layout = R.layout.old_pattern_dialog;
      if (eddDesign)
      {
         layout = R.layout.old_alternate_pattern_dialog;
      }
      final View textEntryView = factory.inflate(layout, null);
      textEntryView.findViewById(R.id.e_pattern).setVisibility(View.GONE);
      textEntryView.findViewById(R.id.t_msg_example).setVisibility(View.GONE);

      final AlertDialog dialog = new AlertDialog.Builder(this).setView(textEntryView)
      .create();

      ((TextView) textEntryView.findViewById(R.id.t_title)).setText(R.string.sure);
      ((TextView) textEntryView.findViewById(R.id.t_msg)).setText(getString(R.string.recommended_file_lenght, 100000L));

      textEntryView.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {

         public void onClick(View v)
         {
            dialog.dismiss();
            setResult(RESULT_OK, new Intent(path));
            finish();
         }
      });

      textEntryView.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            dialog.dismiss();
         }
      });

      // The default design takes dialog and background colours from TimerActivity; the alternate
      // design changes colours only for its orange variant.
      if (!eddDesign)
      {
         TimerActivity.setDialogColors(this, textEntryView);
         TimerActivity.setBackgroundColor(this, textEntryView.findViewById(R.id.dialog_background));
      }
      else
      {
         if (Prefs.getDesign(this).contains("_o"))
         {
            int color = getResources().getColor(R.color.edd_text_orange_chk);
            NewTimer.changeColors(textEntryView, new int[] { R.id.t_title, R.id.t_msg }, color);
            NewTimer.changeBackground(textEntryView, new int[] { R.id.e_pattern }, R.drawable.alternate_screen_o);
         }
      }

      dialog.show();
   }

   /**
    * Applies the default design's background, text and status-bar colours; onCreate calls it only
    * when the alternate design is off.
    */
   private void setColors()
   {
      TimerActivity.setBackgroundColor(this, findViewById(R.id.background));

      TimerActivity.setTextColor(this, (TextView)findViewById(R.id.import_msg));
      TimerActivity.setTextColor(this, (TextView)findViewById(R.id.path));
      Constants.changeStatusBarColor(this);
   }
}
