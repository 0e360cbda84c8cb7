/*
 * Acts as target fragment and host for the list, playlist, import and dialog fragments, handing
 * each a lazily created listener and turning their events into PlaylistDatabase calls, toasts and
 * navigation through the activity's FragmentNavigator. State for each step travels with the dialog
 * itself: its target request code selects the operation, and a "callerData" bundle in its
 * arguments carries a list id that getListId reads back. Two kinds of state bridge asynchronous
 * steps: pendingCallback holds a PlaylistFragment2 callback until a confirm, destination or name
 * dialog finishes, and pendingItems with pendingImportCallback hold an import until a destination
 * list exists. Imports run item by item through a ProgressTask shown in a non-cancelable progress
 * dialog.
 */
package com.app.slideshow.playlist;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.R;

import com.app.slideshow.ProgressTask;

import java.util.List;

/**
 * mediator between sub fragments
 */
public class SlideShowMasterFragment extends Fragment implements
        ConfirmDialogFragment.Host,
        DestinationDialogFragment.Host,
        ImportDialogFragment.Host,
        NameInputDialogFragment.Host,
        PlaylistFragment2.Host,
        ImageListFragment.ImageListHost
{
    public interface FragmentNavigator {
        void navigate(Fragment page);
    }

    public interface DelegateHost {
        FragmentNavigator getDelegate(SlideShowMasterFragment master);
    }

    // request codes passed as target request code to the sub fragments
    private static final int REQ_ADD_LIST = 1;
    /**
     * Codes are only compared inside one listener: ConfirmListener checks 1 and 2,
     * DestinationListener 2, 3 and 4, NameInputListener 1 through 4, so equal values such as
     * REQ_DELETE and REQ_MOVE never meet in the same switch.
     */
    private static final int REQ_DELETE_PLAYLIST = 1;
    private static final int REQ_DELETE = 2;
    private static final int REQ_MOVE = 2;
    private static final int REQ_COPY = 3;
    private static final int REQ_IMPORT = 4;

    public static SlideShowMasterFragment newInstance() {
        SlideShowMasterFragment fragment = new SlideShowMasterFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The activity must implement DelegateHost; otherwise navigation throws a ClassCastException.
     */
    private FragmentNavigator getNavigator() {
        return ((DelegateHost)getActivity()).getDelegate(this);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    private <T extends Fragment> T attachTarget(T fragment) {
        return attachTarget(fragment, 0);
    }

    /**
     * Overwrites any earlier target and request code, which is how callers retag a dialog that
     * showDestinationDialog already attached with code 0.
     */
    private <T extends Fragment> T attachTarget(T fragment, int requestCode) {
        fragment.setTargetFragment(this, requestCode);
        return fragment;
    }

    private <T extends Fragment> T attachTargetWithListId(T fragment, long listId) {
        return attachTargetWithListId(fragment, 0, listId);
    }

    /**
     * Nests the list id under "callerData" inside the fragment's existing arguments, so
     * getArguments() must already be non-null; the request code and list id together describe the
     * pending operation.
     */
    private <T extends Fragment> T attachTargetWithListId(T fragment, int requestCode, long listId) {
        attachTarget(fragment, requestCode);
        Bundle callerData = new Bundle();
        callerData.putLong("listId", listId);
        fragment.getArguments().putBundle("callerData", callerData);
        return fragment;
    }

    /**
     * Returns -1 when there are no arguments, no "callerData" or no "listId", as for a dialog
     * attached with attachTarget alone; callers treat a negative id as no list.
     */
    private long getListId(Fragment fragment) {
        long listId = -1;
        Bundle args = fragment.getArguments();
        if(args != null) {
            args = args.getBundle("callerData");
        }
        if(args != null) {
            listId = args.getLong("listId", -1);
        }
        return listId;
    }

    private void showToast(int id) {
        // Resource id 0 means there is no message, so no toast is shown.
        if(id != 0)
            Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
    }

    private void showToast(CharSequence msg) {
        if(!TextUtils.isEmpty(msg))
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private String getQuantityString(int id, int number) {
        return formatQuantityString(id, number, number);
    }

    private String formatQuantityString(int id, int number, Object... formatArgs) {
        return getResources().getQuantityString(id, number, formatArgs);
    }

    private CharSequence getQuantityText(int id, int number) {
        return getResources().getQuantityText(id, number);
    }

    /**
     * Selects _id and name of every list except listId; passing -1 excludes nothing unless some
     * list has id -1.
     */
    private Cursor queryOtherPlaylists(long listId) {
        String selection = "_id != ?";
        String[] selectionArgs = new String[]{String.valueOf(listId)};
        return PlaylistDatabase.queryLists(getContext(), new String[]{"_id", "name"}, selection, selectionArgs);
    }

    private DialogFragment showDestinationDialog(long listId, Bundle restoreInfo) {
        // The cursor is opened only to test for at least one other list and is closed right away.
        Cursor c = queryOtherPlaylists(listId);
        boolean empty = !c.moveToFirst();
        c.close();
        DialogFragment f;
        if (!empty) {
            f = DestinationDialogFragment.newInstance(true, restoreInfo);
        } else { //move対象のListがなければ新しいListを作成するだけ
            f = NameInputDialogFragment.newInstance(restoreInfo);
        }
        // Attaches with request code 0 and stores listId in callerData; every caller then retags
        // the dialog with its own request code before showing it.
        f = attachTargetWithListId(f, listId);
        return f;
    }

    /**
     * The pending fields are cleared before the import runs, so a later import cannot pick up
     * these items a second time.
     */
    private void finishImport(long listId) {
        //restore items of pending task
        List<ImportDialogFragment.Item> items = pendingItems;
        ImportDialogFragment.Callback callback = pendingImportCallback;
        pendingItems = null;
        pendingImportCallback = null;
        runImport(listId, items, callback);
    }

    private List<ImportDialogFragment.Item> pendingItems;
    ImportDialogFragment.Callback pendingImportCallback;

    private ImportRequestListener importRequestListener;

    @Override
    public ImportDialogFragment.Listener getListener(ImportDialogFragment fragment)
    {
        // Created on first request and reused for every later ImportDialogFragment.
        if (importRequestListener == null)
            importRequestListener = new ImportRequestListener();
        return importRequestListener;
    }

    private class ImportRequestListener implements ImportDialogFragment.Listener {
        @Override
        public void onItemChecked(ImportDialogFragment fragment, ImportDialogFragment.Item item, boolean value, SparseBooleanArray selectedItems)
        {
            //nothing to do
        }

        @Override
        public void onImportRequested(ImportDialogFragment fragment, List<ImportDialogFragment.Item> items, ImportDialogFragment.Callback callback)
        {
            // A non-negative id means the import screen was opened for a specific list; -1 comes
            // from the list screen's options menu, where no list was chosen.
            long listId = getListId(fragment);
            if(listId >= 0) {
                //immediate execution
                runImport(listId, items, callback);
            } else {
                //save pending task
                pendingItems = items;
                pendingImportCallback = callback;

                //need to create list
                DialogFragment f = showDestinationDialog(-1, null);
                f = attachTarget(f, REQ_IMPORT);
                f.show(getFragmentManager(), "destination");
            }
        }
    }

    private void runImport(final long listId, final List<ImportDialogFragment.Item> items, final ImportDialogFragment.Callback callback) {
        final ImportTask importTask = new ImportTask(getContext());
        View root = View.inflate(getActivity(), R.layout.playlist__dialog_import_progress, null);
        // Back presses and outside touches cannot close the dialog; only the cancel button, which
        // cancels through progressDialog, or onFinished, which dismisses it, do.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(root).create();
        TextView title = (TextView)root.findViewById(R.id.title);
        TextView progressInfo = (TextView)root.findViewById(R.id.progressText);
        ProgressBar progressBar = (ProgressBar)root.findViewById(R.id.progressBar);
        final ImportProgressDialog progressDialog = new ImportProgressDialog(getActivity(), dialog, title, progressInfo, progressBar)
        {
            @Override
            protected CharSequence getTitle(int count)
            {
                return SlideShowMasterFragment.this.getString(R.string.slideshow__importing_);
            }
        };

        // Runs one step per item: each resolves the item's source and runs ImportTask; a
        // non-negative image id is added to listId, reported as success and passed to
        // callback.onImported, while any negative id is only reported as a failure.
        final ProgressTask task = new ProgressTask(items.size(), new ProgressTask.Worker() {
            @Override
            public void run(final int index, final ProgressTask.Reporter reporter)
            {
                final ImportDialogFragment.Item item = items.get(index);
                ImportTask.Source source = importTask.resolve(item.source);
                importTask.execute(null, source, new ImportTask.Callback() {
                    @Override
                    public void onResult(long imageId)
                    {
                        if(imageId >= 0) {
                            PlaylistDatabase.addItems(getContext(), listId, new long[]{imageId});
                            reporter.report(index, true);
                            callback.onImported(item);
                        } else {
                            reporter.report(index, false);
                        }
                    }
                });
            }
        });
        // Display and task are linked to each other before the dialog is shown and the task
        // started.
        progressDialog.setTask(task);
        View btnCancel = root.findViewById(R.id.cancelButton);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressDialog.cancel();
            }
        });

        task.setDisplay(progressDialog);

        dialog.show();
        task.start();
    }

    private ImageListFragment.ImageListListener imageListListener;
    @Override
    public ImageListFragment.ImageListListener getListener(ImageListFragment fragment)
    {
        if (imageListListener == null)
            imageListListener = new ImageListListenerImpl();
        return imageListListener;
    }

    private NameInputDialogFragment.Listener nameInputListener;

    @Override
    public NameInputDialogFragment.Listener getListener(NameInputDialogFragment fragment)
    {
        if(nameInputListener == null)
            nameInputListener = new NameInputListener();
        return nameInputListener;
    }

    private ConfirmDialogFragment.Listener confirmListener;

    @Override
    public ConfirmDialogFragment.Listener getListener(ConfirmDialogFragment fragment)
    {
        if(confirmListener == null)
            confirmListener = new ConfirmListener();
        return confirmListener;
    }

    /**
     * Holds at most one PlaylistFragment2 callback; starting a second action before the first
     * resolves replaces the earlier one, which is then never called.
     */
    private PlaylistFragment2.Callback pendingCallback;

    private void setPendingCallback(PlaylistFragment2.Callback cb)
    {
        pendingCallback = cb;
    }

    /**
     * Clears the field before calling, so each callback runs at most once even if onResult starts
     * another action.
     */
    private void invokeCallback(boolean result)
    {
        PlaylistFragment2.Callback cb = pendingCallback;
        pendingCallback = null;
        if(cb != null)
            cb.onResult(result);
    }

    private PlaylistFragment2.Listener playlistCallbacks;

    @Override
    public PlaylistFragment2.Listener getListener(PlaylistFragment2 fragment)
    {
        if(playlistCallbacks == null)
            playlistCallbacks = new PlaylistCallbacks();
        return playlistCallbacks;
    }

    private DestinationDialogFragment.Listener destinationListener;

    @Override
    public DestinationDialogFragment.Listener getListener(DestinationDialogFragment fragment)
    {
        if(destinationListener == null)
            destinationListener = new DestinationListener();
        return destinationListener;
    }

    public ImageListFragment newImageListFragment() {
        // ImageListFragment uses its target fragment as host, so it reaches this class's
        // listeners; the request code itself is not read.
        return attachTarget(ImageListFragment.newInstance(), 0);
    }

    public ImportDialogFragment newImportDialogFragment() {
        return attachTarget(ImportDialogFragment.newInstance(), -1);
    }

    private class DestinationListener implements DestinationDialogFragment.Listener
    {
        @Override
        public void onDestinationSelected(DestinationDialogFragment fragment, long destListId, final Bundle restoreInfo)
        {
            final long srcListId = getListId(fragment);
            // A non-negative id is an existing list picked by the user, and the dialog's request
            // code decides what to do with it.
            if(destListId >= 0) {
                switch(fragment.getTargetRequestCode()) {
                    case REQ_MOVE: {
                        long[] itemIds = restoreInfo.getLongArray("itemIds");
                        boolean result = PlaylistDatabase.moveItems(getContext(), srcListId, destListId, itemIds);
                        invokeCallback(result);
                        if(!result) {
                            showToast(getQuantityString(R.plurals.slideshow__toast_items_move_failed, itemIds.length));
                        }
                        break;
                    }
                    case REQ_COPY: {
                        // Copy adds the same image ids to the destination list; the result is not
                        // checked, so the callback always receives true and the completion toast
                        // always shows.
                        long[] imageIds = restoreInfo.getLongArray("imageIds");
                        PlaylistDatabase.addItems(getContext(), destListId, imageIds);
                        invokeCallback(true);
                        showToast(getQuantityString(R.plurals.slideshow__toast_items_copy_completed, imageIds.length));
                        break;
                    }
                    case REQ_IMPORT: {
                        //immediate execution
                        finishImport(destListId);
                        break;
                    }
                }

            } else if(destListId == -2) {
                NameInputDialogFragment f = NameInputDialogFragment.newInstance(restoreInfo);
                f = attachTargetWithListId(f, fragment.getTargetRequestCode(), srcListId);
                f.show(getFragmentManager(), "playlist");
            }
        }

        @Override
        public Cursor queryDestinations(DestinationDialogFragment fragment, Bundle restoreInfo)
        {
            long listId = getListId(fragment);
            return queryOtherPlaylists(listId);
        }
    }

    private class PlaylistCallbacks implements PlaylistFragment2.Listener
    {
        @Override
        public void onItemClicked(PlaylistFragment2 fragment, PlaylistFragment2.Item item)
        {
            PlaylistItemFragment dest = PlaylistItemFragment.newInstance(fragment.getListId(), item.position);
            getNavigator().navigate(attachTarget(dest));
        }

        @Override
        public void onItemChecked(PlaylistFragment2 fragment, PlaylistFragment2.Item item, boolean value, SparseBooleanArray selectedItems)
        {
        }

        @Override
        public void onActionRequested(PlaylistFragment2 fragment, PlaylistFragment2.Action action, List<PlaylistFragment2.Item> items, PlaylistFragment2.Callback cb)
        {
            int count = items.size();
            // An empty selection returns at once without ever calling cb.
            if(count == 0)
                return;

            // Delete and Move work on playlist item ids, Copy on image ids; only the needed array
            // is allocated, so the loop fills just that one.
            long[] playlistItemIds = null, imageIds = null;
            switch(action) {
                case Delete:
                case Move: {
                    playlistItemIds = new long[count];
                    break;
                }
                case Copy: {
                    imageIds = new long[count];
                    break;
                }
            }
            for(int i = 0; i < count; i++) {
                PlaylistFragment2.Item item = items.get(i);
                if(playlistItemIds != null)
                    playlistItemIds[i] = item.playlistItemId;
                if(imageIds != null)
                    imageIds[i] = item.imageId;
            }

            long listId = fragment.getListId();
            Bundle arg = new Bundle();
            switch(action) {
                case Delete: {
                    //confirm before delete
                    arg.putLongArray("itemIds", playlistItemIds);
                    setPendingCallback(cb);
                    // count is passed both as the plural selector and as the format argument, so 3
                    // items picks the plural form and inserts 3.
                    String msg = formatQuantityString(R.plurals.slideshow__delete_confirm_message_N_items, count, count);
                    DialogFragment f = ConfirmDialogFragment.newInstance(getContext(), msg, arg);
                    f = attachTargetWithListId(f, REQ_DELETE, listId);
                    f.show(getFragmentManager(), "confirm");
                    break;
                }
                case Move:
                case Copy: {
                    int requestCode;
                    if (action == PlaylistFragment2.Action.Move) {
                        requestCode = REQ_MOVE;
                        arg.putLongArray("itemIds", playlistItemIds);
                    } else {
                        requestCode = REQ_COPY;
                        arg.putLongArray("imageIds", imageIds);
                    }
                    // The callback waits here until the destination or name dialog completes the
                    // move or copy.
                    setPendingCallback(cb);
                    DialogFragment f = showDestinationDialog(listId, arg);
                    f = attachTargetWithListId(f, requestCode, listId);
                    f.show(getFragmentManager(), "destination");
                    break;
                }
            }
        }

        @Override
        public void onImportRequested(PlaylistFragment2 fragment)
        {
            // The import screen carries this list's id, so its import runs at once without asking
            // for a destination.
            long listId = fragment.getListId();
            ImportDialogFragment f = ImportDialogFragment.newInstance();
            f = attachTargetWithListId(f, listId);
            getNavigator().navigate(f);
        }
    }

    private class NameInputListener implements NameInputDialogFragment.Listener
    {
        @Override
        public void onNameEntered(NameInputDialogFragment fragment, String name, Bundle restoreInfo)
        {
            // An empty name does nothing, and any pending callback or import stays stored.
            if(!TextUtils.isEmpty(name)) {
                long targetListId = getListId(fragment);

                final int requestCode = fragment.getTargetRequestCode();
                Log.d("SlideShowMasterFragment", name + " " + targetListId + " " + requestCode);
                switch(requestCode) {
                    case REQ_ADD_LIST: {
                        // onAddRequested attaches no callerData, so the id is -1 and a list is
                        // created; onRenameRequested attaches the row's list id, so that list is
                        // renamed.
                        if (targetListId < 0) {
                            createList(name);
                        }
                        else
                            renameList(targetListId, name);
                        break;
                    }
                    case REQ_MOVE:
                    case REQ_COPY: {
                        // The key matches what onActionRequested stored: playlist item ids for a
                        // move, image ids for a copy.
                        long[] itemIds = restoreInfo.getLongArray(requestCode == REQ_MOVE ? "itemIds" : "imageIds");
                        transferItems(requestCode, targetListId, name, itemIds);
                        break;
                    }
                    case REQ_IMPORT: {
                        createListAndImport(name);
                        break;
                    }
                    default:
                        // Any other code throws, so a name dialog must be attached with one of
                        // these four request codes.
                        throw new IllegalStateException("unexpected targetRequestCode: " + requestCode);
                }
            }
        }

        private void createList(String name) {
            long listId = PlaylistDatabase.createList(getContext(), name);
            if(listId < 0) {
                showToast(R.string.slideshow__toast_list_create_failed);
            }
        }

        private void renameList(long targetListId, String newName) {
            boolean result = PlaylistDatabase.renameList(getContext(), targetListId, newName);
            if(!result) {
                showToast(R.string.slideshow__toast_list_rename_failed);
            }
        }

        /**
         * srcListId is the id from callerData; the new list is created first, and the move or copy
         * only runs if creation returned a non-negative id.
         */
        private void transferItems(int requestCode, long srcListId, String newName, long[] ids)
        {
            long destListId = PlaylistDatabase.createList(getContext(), newName);
            if (destListId >= 0) {
                switch (requestCode) {
                    case REQ_MOVE: {
                        boolean result = PlaylistDatabase.moveItems(getContext(), srcListId, destListId, ids);
                        invokeCallback(result);
                        if (!result) {
                            showToast(getQuantityString(R.plurals.slideshow__toast_items_move_failed, ids.length));
                        }
                        break;
                    }
                    case REQ_COPY: {
                        PlaylistDatabase.addItems(getContext(), destListId, ids);
                        invokeCallback(true);
                        showToast(getQuantityString(R.plurals.slideshow__toast_items_copy_completed, ids.length));
                        break;
                    }
                }
            } else {
                showToast(R.string.slideshow__toast_list_create_failed);
            }
        }

        /**
         * The pending import only runs once the new list exists; if creation fails, only the
         * failure toast is shown.
         */
        private void createListAndImport(String name) {
            long destListId = PlaylistDatabase.createList(getContext(), name);
            if (destListId >= 0) {
                //execution pending import task
                finishImport(destListId);
            } else {
                showToast(R.string.slideshow__toast_list_create_failed);
            }
        }

    }

    private class ImageListListenerImpl implements ImageListFragment.ImageListListener
    {
        @Override
        public void onItemClick(ImageListItem item)
        {
            PlaylistFragment2 dest = PlaylistFragment2.newInstance(item);
            getNavigator().navigate(attachTarget(dest));
        }

        @Override
        public void onAddRequested()
        {
            NameInputDialogFragment f = NameInputDialogFragment.newInstance(null);
            f = attachTarget(f, REQ_ADD_LIST);
            f.show(getFragmentManager(), "slideshow");
        }

        @Override
        public void onRenameRequested(ImageListItem item)
        {
            NameInputDialogFragment f = NameInputDialogFragment.newInstance(item.name, null);
            f = attachTargetWithListId(f, REQ_ADD_LIST, item.listId);
            f.show(getFragmentManager(), "slideshow");
        }

        @Override
        public void onRemoveRequested(ImageListItem item)
        {
            // Builds the message as the singular delete-confirm text, a blank line, then the
            // list's name.
            String msg = TextUtils.join("",
                    new CharSequence[]{getQuantityText(R.plurals.slideshow__delete_confirm_message, 1), "\n\n", item.name});
            Bundle arg = new Bundle();
            arg.putString("listName", item.name);
            ConfirmDialogFragment f = ConfirmDialogFragment.newInstance(getContext(), msg, arg);
            f = attachTargetWithListId(f, REQ_DELETE_PLAYLIST, item.listId);
            f.show(getFragmentManager(), "confirm");
        }

        @Override
        public void onImportRequested(ImageListItem item)
        {
            long listId = item == null ? -1 : item.listId;
            // A null item, from the options menu, becomes -1, so the import later asks for a
            // destination list.
            ImportDialogFragment f = attachTargetWithListId(ImportDialogFragment.newInstance(), listId);
            getNavigator().navigate(f);
        }

        @Override
        public void onPlayRequested(ImageListItem item)
        {
            PlaylistItemFragment f = attachTarget(PlaylistItemFragment.newInstance(item.listId));
            getNavigator().navigate(f);
        }
    }

    private class ConfirmListener implements ConfirmDialogFragment.Listener
    {
        @Override
        public void onConfirmed(ConfirmDialogFragment fragment, Bundle restoreInfo)
        {
            switch(fragment.getTargetRequestCode()) {
                // Deleting a whole list does not touch pendingCallback; on success
                // PlaylistChangeNotifier is told so list views can refresh.
                case REQ_DELETE_PLAYLIST: {
                    final long listId = getListId(fragment);
                    boolean result = PlaylistDatabase.deleteLists(getContext(), new long[]{listId});
                    if(result) {
                        showToast(R.string.slideshow__toast_list_delete_completed);
                        PlaylistChangeNotifier.getInstance().notifyChanged(getContext());
                    } else {
                        showToast(R.string.slideshow__toast_list_delete_failed);
                    }
                    break;
                }
                case REQ_DELETE: {
                    final long listId = getListId(fragment);
                    final long[] playlistItemIds = restoreInfo.getLongArray("itemIds");
                    // The removal result is sent to the pending callback, and the change notifier
                    // fires only when removal succeeded.
                    boolean result = PlaylistDatabase.removeItems(getContext(), listId, playlistItemIds);
                    invokeCallback(result);
                    if(result) {
                        PlaylistChangeNotifier.getInstance().notifyChanged(getContext());
                    }
                    break;
                }
            }
        }
    }

    private static abstract class ImportProgressDialog extends ProgressTask.Display {

        private AlertDialog dialog;

        public ImportProgressDialog(Context context, AlertDialog dialog, TextView title, TextView progressText, ProgressBar progressBar)
        {
            super(context, title, progressText, progressBar);
            this.dialog = dialog;
        }

        @Override
        protected CharSequence getProgressText(Context context, int count)
        {
            // count picks the plural form and fills the text, so 5 shows the form for five
            // imported images.
            return context.getResources().getQuantityString(R.plurals.slideshow__imported_N_images, count, count);
        }

        @Override
        protected void onFinished()
        {
            // Dismisses only when still showing and then drops the reference, so a second
            // onFinished call does nothing.
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }
}
