package app.gallery.pager;

import b.a.d.b_2;

import com.obvevex.photo_map_for_google_drive.R;

import app.progress.ProgressTask;

import java.util.concurrent.CopyOnWriteArrayList;

public class MoveDialogCallback implements i.a.a.a.q.a_2 {
    public final SelectionActionCallback host;
    public final CopyOnWriteArrayList items;
    public final b_2 callback;
    public final i.a.a.a.q dialog;

    public MoveDialogCallback(SelectionActionCallback host, CopyOnWriteArrayList objs, b_2 callback, i.a.a.a.q dialog) {
        this.host = host;
        this.items = objs;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void a() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void a(String folderName) {
        new ProgressTask(SelectionActionCallback.getActivity(host),
                new MoveToFolderTask(this, folderName),
                items.size(),
                R.string.action_moving,
                true).start();
    }
}
