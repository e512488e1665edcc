/*
 * Drives the recordings activity under Robolectric against real files in the app's recording
 * folder. Helpers write dated audio files and start the activity with or without the three
 * permissions. They then poll the main looper until the list thread has filled the record view.
 * Rows are read by measuring and laying out the list by hand. A row action goes through the row's
 * menu button and an options dialog, and, for rename and delete, a second dialog. The activity
 * field is replaced on each start, so every helper acts on the latest screen.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FileUtils;
import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.DroidRecordView;

/** The recordings screen: list, rename, delete, play, share, and the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsScreenTest {
    /**
     * The permissions start(true) grants up front; the permission test also sizes its result array
     * from this array, one result per entry.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recordings are written here before the activity starts, so its first listing already sees
     * them.
     */
    private final File dir = FileUtils.getStorageDir(app, "VietKaraoke/record");
    private RecordActivity activity;

    /** Files named oldest first, each a second newer than the one before. */
    private void addFiles(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            // 1536 bytes is shown as 1.5 KB (1536 / 1024), which the details check relies on.
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[1536]); }
            // For ("b_old.mp3", "c_mid.wav", "a_new.mp3") the stamps step by 1000 ms, so a_new
            // sorts first and b_old last; list order is checked against these times, not the
            // names.
            f.setLastModified(1_600_000_000_000L + i * 1000L);
        }
    }

    private RecordActivity start(boolean granted) {
        // Without the grant the activity meets missing permissions and shows its dialog instead of
        // the list.
        if (granted) shadowOf(app).grantPermissions(PERMS);
        // setup() takes the activity through create, start and resume, so a permission dialog or
        // the list load has begun when this returns; rows() and pick() read this field.
        activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        return activity;
    }

    /** Waits for the list thread, then lays the list out and returns its rows' names. */
    private List<String> rows() throws Exception {
        DroidRecordView view = null;
        // Up to 250 rounds of 20 ms, about five seconds, for the loading thread; each round idles
        // the main looper so results it posted get applied.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view = (DroidRecordView) activity.contentContainer.getChildAt(0);
            View first = view.getChildAt(0);
            // A first child other than the spinner means loading ended, in either the list or the
            // empty text.
            if (first != null && !(first instanceof android.widget.ProgressBar)) break;
            Thread.sleep(20);
        }
        List<String> names = new ArrayList<>();
        RecyclerView rv = view.findViewById(R.id.recyclerview_playlist);
        // No list view means the empty state; its text comes back as a single "empty: " entry, so
        // one equality assertion covers both outcomes.
        if (rv == null) {
            names.add("empty: " + ((TextView) view.getChildAt(0)).getText());
            return names;
        }
        // Off screen the RecyclerView has no size and binds no rows; an exact 480 by 1600 pass
        // makes it bind rows, enough for the few files these tests write.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // For a list freshly laid out from the top, child order is adapter order.
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    /** Taps the row's menu button and picks an option (0 play, 1 rename, 2 delete, 3 share). */
    private AlertDialog pick(int row, int option) throws Exception {
        // Loads and lays out the list first so the row index maps to a child view.
        rows();
        RecyclerView rv = activity.findViewById(R.id.recyclerview_playlist);
        rv.getChildAt(row).findViewById(R.id.file_menu_btn).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option's position is passed as both position and id; the click listener needs no
        // view.
        options.getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
        // For rename and delete this is the follow-up dialog; for play and share the callers
        // ignore it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    private static void tap(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(int row, String name) throws Exception {
        AlertDialog d = pick(row, 1);
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        // The rename happens on OK; the test checks the disk right after this returns.
        tap(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsNewestFirstAndRenames() throws Exception {
        addFiles("b_old.mp3", "c_mid.wav", "a_new.mp3");
        // A non-audio file in the same folder, expected to stay out of the list.
        new File(dir, "notes.txt").createNewFile();
        start(true);
        assertEquals(Arrays.asList("a_new.mp3", "c_mid.wav", "b_old.mp3"), rows());
        TextView details = activity.findViewById(R.id.text_details);
        // Reads the first details view in the layout; the message argument shows the actual text
        // if the prefix check fails.
        assertTrue(details.getText().toString(), details.getText().toString().startsWith("Size: 1.5 KB\nModified: "));

        // Row 1 is c_mid.wav; the padded name is expected trimmed, the extension to become mp3,
        // and the row to keep its place.
        rename(1, " song.mp3 ");
        assertFalse(new File(dir, "c_mid.wav").exists());
        assertTrue(new File(dir, "song.mp3").exists());
        assertEquals(Arrays.asList("a_new.mp3", "song.mp3", "b_old.mp3"), rows());
    }

    @Test
    public void deletesAfterOkAndShowsEmptyTextAfterTheLast() throws Exception {
        addFiles("one.mp3", "two.mp3");
        start(true);
        // Row 0 is two.mp3, the newer file; option 2 asks to delete, and Cancel must leave it on
        // disk.
        tap(pick(0, 2), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(dir, "two.mp3").exists());

        tap(pick(0, 2), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "two.mp3").exists());
        assertEquals(Arrays.asList("one.mp3"), rows());

        // Deleting the last file switches the view to its empty text, the retry message.
        tap(pick(0, 2), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "one.mp3").exists());
        assertEquals(Arrays.asList("empty: " + app.getString(R.string.tap_to_retry)), rows());
    }

    /** What a device does with a started intent as it leaves the app (Robolectric skips it). */
    private Intent leaving(Intent intent) {
        // Moves EXTRA_STREAM into the intent's clip data, then runs the checks made as an intent
        // leaves the process; an exception from either, under the policy the test set, fails the
        // test.
        intent.migrateExtraStreamToClipData(activity);
        intent.prepareToLeaveProcess(activity);
        return intent;
    }

    @Test
    public void playsAndSharesTheFile() throws Exception {
        addFiles("a.mp3", "b.mp3");
        start(true);
        // The policy Android sets at the app's start for its target (file links throw from 24 on).
        StrictMode.initVmDefaults(app.getApplicationInfo());
        // The expected link for both intents is the plain file URI of a.mp3.
        Uri uri = Uri.fromFile(new File(dir, "a.mp3"));
        // Row 1 is a.mp3 because b.mp3 was stamped a second later; option 0 plays it.
        pick(1, 0);
        // getNextStartedActivity removes the intent it returns, so the share check below sees the
        // next one.
        Intent play = leaving(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());

        pick(1, 3);
        Intent chooser = leaving(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Puts back a lax policy so later tests in the process don't run under the one set above.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    @Test
    public void withoutPermissionsAsksFirstAndOffersTheSettingsOnlyAfterADenial() throws Exception {
        addFiles("a.mp3");
        start(false);
        // Lets the activity post and show its permission dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_permission_required),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Nothing goes into the content container until permission is granted.
        assertEquals(0, activity.contentContainer.getChildCount());
        // Never asked before: OK makes the system request.
        tap(d, DialogInterface.BUTTON_POSITIVE);
        // The request code the test expects; the same code is fed back below.
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] results = new int[PERMS.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Robolectric doesn't answer a permission request, so the denial is delivered by hand.
        activity.onRequestPermissionsResult(1003, PERMS, results);
        assertEquals(0, activity.contentContainer.getChildCount());

        // Denied for good (the system gives no rationale): the next visit offers the app settings.
        start(false);
        // start() replaced the activity field, so the dialog check and the later grant go to the
        // second screen.
        shadowOf(Looper.getMainLooper()).idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_permission_denied),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        tap(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // A grant that comes back from the system request shows the list.
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The grant reaches the second activity, which then loads the list that rows() waits for.
        activity.onRequestPermissionsResult(1003, PERMS, results);
        assertEquals(Arrays.asList("a.mp3"), rows());
    }
}
