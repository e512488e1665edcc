/*
 * Lists files with their name, size and last-modified time, and reports taps on each row's menu
 * button to a FileClickListener. It keeps its own reference to the same list it passes to the base
 * adapter. As a result, replaceFile and removeFile change the rows that the base class counts and
 * types.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileListAdapter extends AdCapableAdapter<File> {

    private Context context;
    private ArrayList<File> files;
    private FileClickListener listener;

//    ==============================================================================================

    public interface FileClickListener {
        void onFileClick(File file, int position);
    }

//    ----------------------------------------------------------------------------------------------

    public FileListAdapter(Context ctx, ArrayList<File> files) {
        super(ctx, files);
        this.context = ctx;
        this.files = files;
    }

    /**
     * position must lie within the list, or ArrayList throws. Every row is then rebound through
     * notifyDataSetChanged.
     */
    public void replaceFile(int position, File newFile) {
        if (files != null) {
            files.set(position, newFile);
            notifyDataSetChanged();
        }
    }

    public void removeFile(int position) {
        if (files != null) {
            files.remove(position);
            // trimToSize only shrinks the list's spare capacity and leaves the contents and order
            // unchanged.
            files.trimToSize();
            notifyDataSetChanged();
        }
    }

//    ==============================================================================================

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.file_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        File file = files.get(position);
        final FileViewHolder viewHolder = (FileViewHolder) holder;
        if(file != null) {
            final File current = files.get(position);
            viewHolder.nameText.setText(current.getName());
            // The text has two lines. The first is the size label with FileSizeFormatter's text
            // for the length in bytes. The second is the last-modified label with a date from
            // SimpleDateFormat.getInstance, which uses the default locale's short date and time
            // pattern.
            String meta = context.getResources().getString(R.string.file_size) + " " +
                    FileSizeFormatter.formatSize( 
                        current.length() // bytes
                    ) + "\n" +
                    context.getResources().getString(R.string.last_modified) + " " +
                    SimpleDateFormat.getInstance().format(new Date(current.lastModified()));
            viewHolder.detailText.setText(meta);

            // The handler passes the file and the position captured at this bind. With no listener
            // set, the tap does nothing.
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFileClick(current, position);
                    }
                }
            });
        }
    }

    public void setOnFileClickListener(FileClickListener l) {
        this.listener = l;
    }

//    ==============================================================================================

    static class FileViewHolder extends BaseViewHolder {
        private TextView nameText, detailText;
        private ImageView menuButton;
        FileViewHolder(View view) {
            super(view);
            nameText   = ViewCache.findCachedView(view, R.id.text_name);
            detailText = ViewCache.findCachedView(view, R.id.text_details);
            menuButton = ViewCache.findCachedView(view, R.id.file_menu_btn);
        }
    }

//    ==============================================================================================
}
