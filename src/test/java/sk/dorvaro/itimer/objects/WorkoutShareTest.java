package sk.dorvaro.itimer.objects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sk.dorvaro.itimer.AppTestRunner;
import sk.dorvaro.itimer.database.DB;
import sk.dorvaro.itimer.helper.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share of a workout as a .itimer3 file and its way back in, as ImportActivity.onStart reads it
 * (ImportActivity itself is out of the build until the screens compile).
 */
@RunWith(AppTestRunner.class)
public class WorkoutShareTest {

    @Test
    public void sharedWorkoutFileIsReadBackAsTheSameWorkout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Workout workout = TestWorkouts.simple("Leg day?", 3, 40, 20);
        long id = DB.insertWorkout(activity, workout);

        DB.getWorkout(activity, id).share(activity);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("sk.dorvaro.itimerad.fileprovider", uri.getAuthority());
        assertEquals("Leg_day_.itimer3", uri.getLastPathSegment());
        String json = Utils.read(new File(activity.getExternalFilesDir(null), uri.getLastPathSegment()).getPath());

        // the receiving side, as ImportActivity reads a mail attachment: no readable path, so it is copied first
        Uri attachment = Uri.parse("content://mail.attachments/1/Leg_day_.itimer3");
        shadowOf(activity.getContentResolver()).registerInputStream(attachment, new ByteArrayInputStream(json.getBytes("UTF-8")));
        Activity importer = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, attachment)).get();
        assertEquals("", Utils.read(attachment.getPath()));
        FileContent fc = Utils.gmailAttachment(importer);
        assertEquals(".itimer3", fc.getExtension());
        Workout imported = Workout.parseJSON(importer, Utils.read(fc.getPath()));

        assertEquals("Leg day?", imported.getName());
        assertEquals(workout.getTotal(), imported.getTotal());
        assertEquals(TestWorkouts.intervals(workout), TestWorkouts.intervals(imported));
    }

    @Test
    public void unreadableOrEmptyFileGivesNoWorkout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File empty = new File(activity.getCacheDir(), "empty.itimer3");
        empty.createNewFile();

        assertEquals("", Utils.read("/no/such/file.itimer3"));
        assertEquals("", Utils.read(empty.getPath()));
        assertNull(Workout.parseJSON(activity, Utils.read(empty.getPath())));
        Activity importer = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://nobody/file.itimer3"))).get();
        assertEquals("", Utils.gmailAttachment(importer).getExtension());
    }
}
