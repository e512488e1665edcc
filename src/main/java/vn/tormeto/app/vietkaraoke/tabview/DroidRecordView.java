/*
 * Lists the recorded audio files in the app's record folder, newest first, and lets the user play,
 * rename, delete or share each one. fetchItems builds the sorted list and showList hosts it in a
 * RecyclerView. A tap on a row's file control opens an options dialog and stores the row's
 * position in selectedIndex. The rename and delete callbacks then use that stored position to
 * update the adapter.
 */
package vn.tormeto.app.vietkaraoke.tabview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import vn.tormeto.app.vietkaraoke.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import unnamed.FileListAdapter;
import unnamed.FileUtils;
import unnamed.ItemListAdapter;
import unnamed.KeyboardUtils;

public class DroidRecordView extends AbstractTabView<File>{
    /**
     * Labels for the options dialog. Their order must match the index checks in onOptionSelected:
     * 0 play, 1 rename, 2 delete, anything else share.
     */
    private String[] dialogOptions;
    /**
     * Adapter position of the row whose options dialog was last opened, set in onFileClick. Rename
     * and delete update this row, so it must still point to the right file when their dialogs are
     * confirmed.
     */
    private int selectedIndex;
    private FileListAdapter adapter;

    public DroidRecordView(Activity context){
        super(context);
        dialogOptions = context.getResources().getStringArray(R.array.record_dialog_options);
        getData();
    }

    @Override
    protected ArrayList<File> fetchItems() {
        ArrayList<File> files = listAudioFiles(FileUtils.getStorageDir(activity, "VietKaraoke/record"));
        try {
            // Newest recordings first
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return compareByModified(o1, o2);
                }
                public int compareByModified(File f1, File f2) {
                    Long modified1 = f1.lastModified();
                    return Long.valueOf(f2.lastModified()).compareTo(modified1);
                }
            });
        } catch (Throwable e){
        }
        return files;
    }

    @Override
    protected void showRetryButton(){
        removeAllViews();
        TextView txtNoData = new TextView(activity);
        txtNoData.setText(R.string.tap_to_retry);
        txtNoData.setOnClickListener(view -> getData());
        setGravity(Gravity.CENTER);
        addView(txtNoData, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void showList(ArrayList<File> items) {
        super.showList(items);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated with attachToRoot false and added only at the end of this method, after the
        // adapter is wired.
        View view = layoutInflater.inflate(R.layout.yt_play_list_layout, this, false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_playlist);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.view_refresh);
        swipeRefreshLayout.setRefreshing(false);
        // Pull-to-refresh is turned off because the file list is reloaded only through getData.
        swipeRefreshLayout.setEnabled(false);

        adapter = new FileListAdapter(activity, items);
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A plain row tap plays the file directly and leaves selectedIndex unchanged.
                playFile(adapter.getItem(position));
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // This is the only path that sets selectedIndex before a dialog opens, so rename and
        // delete always act on the row chosen here.
        adapter.setOnFileClickListener(new FileListAdapter.FileClickListener() {
            @Override
            public void onFileClick(File item, int position) {
                try {
                    if (item != null){
                        selectedIndex = position;
                        showFileOptions(item);
                    }
                } catch (Throwable e){
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        setGravity(Gravity.TOP);
        addView(view);
    }

    private ArrayList<File> listAudioFiles(File dir){
        // Only names ending in one of these suffixes are kept. The match is case-sensitive, so
        // "take.MP3" is skipped.
        File[] files = dir.listFiles((dir1, name) -> {
            return (name.endsWith(".3gp") || name.endsWith(".wav") || name.endsWith(".acc") || name.endsWith(".mp3") || name.endsWith(".midi"));
        });
        return new ArrayList<>(Arrays.asList(files));
    }

    private void showFileOptions(File file) {
        WeakAlertDialog.Builder builder = new WeakAlertDialog.Builder(activity);
        builder.setTitle(file.getName());
        builder.setItems(dialogOptions, (dialog, which) ->
            onOptionSelected(file, dialog, which)
        ).create().show();
    }

    /**
     * The dialog is dismissed before any branch runs, so a follow-up dialog from rename or delete
     * opens on its own.
     */
    private void onOptionSelected(File file, DialogInterface dialog, int which) {
        dialog.dismiss();
        if(which == 0){
            playFile(file);
        } else if(which == 1){
            // The rename dialog uses the label of the chosen option as its title.
            showRenameDialog(dialogOptions[which], file);
        } else if(which == 2){
            confirmDelete(file);
        } else {
            try {
                // Shares the file as an audio stream through the system chooser. The text adds the
                // app name and a store link built from the package name. Any failure, such as no
                // activity to handle the intent, is swallowed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.putExtra(Intent.EXTRA_TEXT, "\n\n-------------\n" + activity.getString(R.string.app_name) + "\nLink: market://details?id=" + activity.getPackageName());
                activity.startActivity(Intent.createChooser(intent, "Share Sound File"));
            } catch (Throwable e){
            }
        }
    }

    private void showRenameDialog(String title, File file){
        WeakAlertDialog.Builder builder = new WeakAlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.rename_layout, this, false);
        EditText editText = view.findViewById(R.id.et_name);
        editText.setText(file.getName());
        // The 100 ms delay lets the dialog's window appear before the keyboard is requested for
        // the field.
        editText.postDelayed(() -> showKeyboard(editText), 100);
        builder.setPositiveButton(R.string.ok, (dialog, which) ->
            onRenameConfirmed(editText, title, file, dialog, which)
        );
        builder.setNegativeButton(R.string.cancel, (dialog, which) ->
            onRenameCancelled(editText, dialog, which)
        );
        builder.setTitle(title);
        builder.setView(view);
        builder.show();
    }

    private void showKeyboard(EditText editText){
        KeyboardUtils.showKeyboard(activity, editText);
    }

    /**
     * The name is trimmed, and a blank result leaves the file untouched. The new file goes in the
     * same directory: "a.wav" renamed to "b.wav" stays next to the original. The adapter row at
     * selectedIndex is replaced only when renameTo reports success.
     */
    private void onRenameConfirmed(EditText editText, String title, File file, DialogInterface dialog, int which) {
        KeyboardUtils.hideKeyboard(activity, editText);
        String fileName = editText.getText().toString().trim();
        if(!TextUtils.isEmpty(fileName)){
            File fileNew = new File(file.getParent(), fileName);
            boolean renamed = file.renameTo(fileNew);
            if(renamed){
                adapter.replaceFile(selectedIndex, fileNew);
            }
        }
    }

    private void onRenameCancelled(EditText editText, DialogInterface dialog, int which) {
        KeyboardUtils.hideKeyboard(activity, editText);
    }

    private void confirmDelete(File file){
        WeakAlertDialog.Builder builder = new WeakAlertDialog.Builder(activity);
        builder.setTitle(file.getName());
        builder.setMessage(R.string.ask_to_delete_sound_file);
        builder.setPositiveButton(R.string.ok, (dialog, which) ->
            deleteFile(file, dialog, which)
        );
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * The row at selectedIndex is removed only if the file was actually deleted. When the list
     * ends up empty, the retry label replaces the list.
     */
    private void deleteFile(File file, DialogInterface dialog, int which) {
        try {
            boolean deleted = file.delete();
            if (deleted){
                adapter.removeFile(selectedIndex);
            }
            if(adapter.getItemCount() == 0){
                showRetryButton();
            }
        } catch (Throwable e){
        }
    }

    private void playFile(File file){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
            activity.startActivity(intent);
        } catch (Throwable e){
        }
    }
}
