/*
 * Tests the tab manager activity, where tabs are checked, reordered, added and removed, and the
 * saved result the main screen reads. open builds the activity and waits for its checkable list,
 * and row lays the list out so view holders exist. addTab and clickPositive drive the add dialog
 * and the confirmation dialogs. leave presses back, waits for RESULT_OK and pauses the controller.
 * The tests then rebuild the main screen from the intent it starts, or read the saved tab file
 * directly.
 */
package vn.tormeto.app.vietkaraoke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.findList;
import static vn.tormeto.app.vietkaraoke.activity.MainScreenTest.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.CheckableListAdapter;
import unnamed.JsonListCache;
import unnamed.SearchKeyword;

import vn.tormeto.app.vietkaraoke.R;
import vn.tormeto.app.vietkaraoke.tabview.DroidTabManagerView;

/** The tab manager: check, reorder, add and remove tabs, saved for the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {
    /**
     * Kept so leave() and the last test can move the activity through pause, stop and destroy.
     */
    private ActivityController<DroidTabManagerActivity> controller;
    private RecyclerView list;
    private CheckableListAdapter adapter;

    private void open(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(DroidTabManagerActivity.class, intent).setup();
        list = waitFor(() -> findList(controller.get().findViewById(R.id.content_container)));
        adapter = (CheckableListAdapter) list.getAdapter();
    }

    private RecyclerView.ViewHolder row(int position) {
        // A measure spec of 0 is UNSPECIFIED, letting the list size itself; the 2000 px layout
        // then creates holders for every row these tests use, up to index 6.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Null for a position with no laid-out row.
        return list.findViewHolderForAdapterPosition(position);
    }

    private void addTab(String name) {
        // The add item opens a dialog with one text field for the tab name.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_btn_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        clickPositive(dialog);
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work reaches the list through the main looper, so it is idled before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void leave() throws InterruptedException {
        DroidTabManagerActivity activity = controller.get();
        activity.onBackPressed();
        // Back finishes only after the result is set, so the test polls for it.
        waitFor(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // As on a device, the result reaches the screen below while this one is only paused.
        controller.pause();
    }

    @Test
    public void editedTabsShowOnTheMainScreen() throws Exception {
        DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        main.getMenuView().getMenu().performIdentifierAction(R.id.menu_btn_download_lyric, 0);
        Intent manager = shadowOf(main).getNextStartedActivityForResult().intent;
        open(manager);
        // Six built-in tabs when none are saved.
        assertEquals(6, adapter.getItemCount());
        // Tap "Dân Ca" to uncheck it, drag "Bolero" below "Nhạc Trẻ", add a tab by name.
        row(0).itemView.performClick();
        // The drag callback is private to the tab manager view, so it is read by reflection;
        // calling onMove moves the row as a drag would, with no touch events.
        Field drag = DroidTabManagerView.class.getDeclaredField("dragCallback");
        drag.setAccessible(true);
        ((ItemTouchHelper.Callback) drag.get(list.getParent().getParent())).onMove(list, row(1), row(2));
        // Worked example: "Karaoke Nhạc Vàng" is expected to keep that title, with keyword " nhạc
        // vàng" (the leading Karaoke dropped, lower-cased, space kept) and type 5.
        addTab("Karaoke Nhạc Vàng");
        // Added tabs go to the end, after the six built-in ones.
        SearchKeyword added = adapter.getItem(6);
        assertEquals(" nhạc vàng", added.keyword);
        assertEquals(5, added.type);
        leave();

        // The main screen starts afresh on the tab manager's OK.
        shadowOf(main).receiveResult(manager, Activity.RESULT_OK, null);
        // The main screen finishes and starts itself; the intent it started builds the new main
        // screen.
        assertTrue(main.isFinishing());
        main = Robolectric.buildActivity(DrawerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The unchecked tab is absent and the drag holds: Bolero now follows Nhạc Trẻ, with the
        // added tab last.
        String[] expected = {"Nhạc Trẻ", "Bolero", "Dân Ca Ba Miền", "Yêu Thích", "Karaoke Nhạc Vàng"};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void onlyAddedTabsCanBeRemoved() throws Exception {
        open(null);
        // Tapping the check icon of a built-in tab shows the not-allowed toast and removes
        // nothing.
        row(0).itemView.findViewById(R.id.check_icon).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_allow_remove_tab), ShadowToast.getTextOfLatestToast());
        assertEquals(6, adapter.getItemCount());

        addTab("Nhạc Vàng");
        // Index 6 is the tab just added; its icon asks for confirmation, and OK removes it,
        // leaving Yêu Thích last at index 5.
        row(6).itemView.findViewById(R.id.check_icon).performClick();
        clickPositive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(6, adapter.getItemCount());
        assertEquals("Yêu Thích", adapter.getItem(5).title);
    }

    @Test
    public void anEmptiedListIsNotSaved() throws Exception {
        String saved = "[{\"title\":\"Mine\",\"keyword\":\"mine\",\"type\":5}]";
        // Written under the file name the manager reads, so it opens with this single tab.
        JsonListCache.writeCacheFile(RuntimeEnvironment.getApplication(), saved, "tabs_vi.txt");
        open(null);
        row(0).itemView.findViewById(R.id.check_icon).performClick();
        clickPositive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(0, adapter.getItemCount());
        leave();
        // Stopping and destroying gives the activity every later chance to write; the file must
        // still hold the original text byte for byte.
        controller.stop().destroy();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tabs_vi.txt");
        assertEquals(saved, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
