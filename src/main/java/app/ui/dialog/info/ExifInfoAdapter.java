/*
 * Supplies the rows of an info dialog by pairing eight fixed labels with values read from one
 * media item. The constructor builds the labels from string resources, and getView looks up each
 * row's value by position. That position indexes the labels array and also selects the switch
 * case, so label order and case numbers must stay aligned. A label with no matching case shows an
 * empty value.
 */
package app.ui.dialog.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.photo_map_for_google_drive.R;
import com.obvevex.photos.MyApplication;
import com.obvevex.photos.data.model.MediaItem;

import app.util.ByteFormatter;
import app.util.DateFormatter;
import app.util.FileResolver;

import java.io.File;

public class ExifInfoAdapter extends BaseAdapter {

    public Context context;
    public MediaItem item;
    /**
     * This field is static, so every instance shares it and each new adapter replaces it. getCount
     * and getView read whichever array was assigned last.
     */
    public static String[] labels;

    public ExifInfoAdapter(Context context, MediaItem item) {
        this.context = context;
        labels = new String[]{
                this.context.getString(R.string.info_title),
                this.context.getString(R.string.info_path),
                this.context.getString(R.string.info_description),
                this.context.getString(R.string.info_mime_type),
                this.context.getString(R.string.info_filesize),
                this.context.getString(R.string.info_datetaken),
                this.context.getString(R.string.info_longitude_latitude),
                this.context.getString(R.string.pager_rating)
        };
        this.item = item;
    }

    @Override
    public int getCount() {
        // The row count comes from the label array, which has eight entries, not from anything on
        // the media item.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate it, if it's the first time
        View itemView = convertView;
        // Reuses a recycled row view when the list supplies one. Otherwise it inflates a new row
        // without attaching it to a parent.
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_dialog_item, null);
        }

        // The value stays empty when item is null, so the row still shows its label.
        String answer = "";

        if (item != null) {
            switch (position) {
                case 0: {
                    answer = item.getName();
                    break;
                }
                case 1: {
                    answer = item.getUri().toString();
                    File file = FileResolver.getFile(context, item.getUri());
                    if (file != null) {
                        // When the URI resolves to a local file, its absolute path appears on a
                        // second line below the URI string.
                        answer += String.format("\n%s", file.getAbsolutePath());
                    }
                    break;
                }
                case 2: {
                    answer = item.getDescription();
                    break;
                }
                case 3: {
                    answer = item.getMimeType(context);
                    break;
                }
                case 4: {
                    Long size = item.getSize();
                    if (size != null)
                        try {
                            answer = ByteFormatter.formatByteCount(size, false);
                        } catch (Exception ex) {
                            MyApplication.handleException(ex);
                        }
                    else
                        answer = "";
                    break;
                }
                case 5: {
                    if (item.getDateTaken() != null)
                        answer = DateFormatter.formatDateTime(context, item.getDateTaken(), true);
                    else
                        answer = context.getString(R.string.unknown);
                    break;
                }
                case 6: {
                    if (item.getPosition() == null)
                        answer = context.getString(R.string.unknown);
                    else
                        answer = String.format("%s, %s", item.getPosition().longitude, item.getPosition().latitude);
                    break;
                }
                case 7: {
                    // A missing or negative rating shows the unknown string, while a rating of
                    // zero shows as 0.
                    if (item.getRating()!=null && item.getRating() >= 0)
                        answer = String.valueOf(item.getRating());
                    else
                        answer = context.getString(R.string.unknown);
                    break;
                }
            }
        }
        ((TextView) itemView.findViewById(R.id.text1)).setText(labels[position]);
        ((TextView) itemView.findViewById(R.id.text2)).setText(answer);
        return itemView;
    }
}
