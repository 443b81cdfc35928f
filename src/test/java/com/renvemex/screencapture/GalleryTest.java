/*
 * Exercises the gallery and the image viewer under Robolectric against real files. Three
 * screenshots are saved a minute apart, so newest-first order is shots[2], shots[1], shots[0].
 * Tests reach item views through the RecyclerView's holders and read the selection ActionMode by
 * reflection. Confirm dialogs are answered through their yes and no cards. MediaRows is a content
 * provider registered under the media store authority, so that a delete from the viewer can be
 * observed.
 */
package com.renvemex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.renvemex.screencapture.views.Creat_Image_Folder;
import com.renvemex.screencapture.views.Display_Imgview_Create;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Each index matches the number in the file name and the minute offset of the file's
     * timestamp.
     */
    private final File[] shots = new File[3];
    private Creat_Image_Folder gallery;
    private RecyclerView grid;

    @Before
    public void saveScreenshots() throws Exception {
        TestHost.freshStorage();
        File folder = new File(Environment.getExternalStorageDirectory(), "Screenshot Capture");
        folder.mkdirs();
        for (int i = 0; i < shots.length; i++) {
            shots[i] = new File(folder, "Screen_Capture_Img_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(shots[i])) {
                // Four bytes are enough for the files to exist and be listed; they are not a
                // complete image.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            // Timestamps one minute apart give a strict order, with shots[2] newest.
            shots[i].setLastModified(1_700_000_000_000L + i * 60_000L);
        }
    }

    private void openGallery() {
        gallery = Robolectric.buildActivity(Creat_Image_Folder.class).setup().get();
        grid = gallery.findViewById(R.id.show_img_listview);
        // Lets the grid lay out and bind its items before tests look up holders.
        ShadowLooper.idleMainLooper();
    }

    private View photo(int position) {
        // Idles first because a holder looked up before layout or rebinding can be missing.
        ShadowLooper.idleMainLooper();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_img_displaya);
    }

    private ActionMode actionMode() {
        // Null whenever no selection is active, including after the mode ends.
        return ReflectionHelpers.getField(gallery, "actionMode");
    }

    @Test
    public void galleryListsNewestFirstInTwoColumnsAndOpensTheViewer() {
        openGallery();
        assertEquals(Arrays.asList(shots[2].getPath(), shots[1].getPath(), shots[0].getPath()), Creat_Image_Folder.imagePaths);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        // Glide keeps its Request as the target view's tag, so this shows that the item's image
        // load started.
        assertTrue(photo(0).getTag() instanceof Request);
        // The grid has room under the toolbar even with the banner added while online.
        assertTrue(grid.getHeight() > 0 && photo(0).getGlobalVisibleRect(new Rect()));
        assertEquals(View.GONE, gallery.findViewById(R.id.clean_img_name).getVisibility());

        photo(1).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Display_Imgview_Create.class.getName(), viewer.getComponent().getClassName());
        // Position 1 is shots[1]; the viewer resolves it through the static imagePaths list.
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("gallery", viewer.getStringExtra("from"));
    }

    @Test
    public void emptyGalleryShowsPlaceholder() {
        for (File shot : shots) {
            shot.delete();
        }
        openGallery();
        // With no files, no adapter is set at all, rather than an empty one.
        assertNull(grid.getAdapter());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.clean_img_name).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.clear_img_display).getVisibility());
    }

    /**
     * A long press selects the item and starts the mode. In selection mode a tap toggles an item
     * instead of opening the viewer, and the subtitle counts selected items in singular or plural.
     * Deselecting the last item ends the mode.
     */
    @Test
    public void longPressStartsSelectionThatTapsToggleAndCount() {
        openGallery();
        photo(0).performLongClick();
        assertEquals("Select Items", actionMode().getTitle());
        assertEquals("1 item selected", actionMode().getSubtitle());
        photo(2).performClick();
        assertEquals("2 items selected", actionMode().getSubtitle());
        ShadowLooper.idleMainLooper();
        // Selected items get the ring background, and unselected ones have none.
        assertEquals(R.drawable.ring_background,
                shadowOf(grid.findViewHolderForAdapterPosition(2).itemView.getBackground()).getCreatedFromResId());
        assertNull(grid.findViewHolderForAdapterPosition(1).itemView.getBackground());

        photo(2).performClick();
        assertEquals("1 item selected", actionMode().getSubtitle());
        photo(0).performClick();
        assertNull(actionMode());
        assertTrue(shadowOf(gallery).getNextStartedActivity() == null);
    }

    @Test
    public void deleteAsksThenRemovesSelectedFilesAndReloads() {
        openGallery();
        photo(0).performLongClick();
        photo(1).performClick();
        actionMode().getMenu().performIdentifierAction(R.id.toolbar_remove, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The number in the message is the count of selected items, here 2.
        assertEquals("Are you sure you want to delete this 2 images?",
                ((TextView) dialog.findViewById(R.id.alert_dilog_remove_tv)).getText().toString().trim());
        dialog.findViewById(R.id.no_btn_click_card).performClick();
        // Answering no keeps every file and keeps the mode open, so delete can be asked again.
        assertTrue(shots[2].exists() && shots[1].exists());

        actionMode().getMenu().performIdentifierAction(R.id.toolbar_remove, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn_click_card).performClick();
        // Positions 0 and 1 are the two newest files, shots[2] and shots[1].
        assertFalse(shots[2].exists() || shots[1].exists());
        assertTrue(shots[0].exists());
        Intent reload = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Creat_Image_Folder.class.getName(), reload.getComponent().getClassName());
        // The gallery reloads by starting itself again and finishing the current instance.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareSendsSelectedImagesThroughTheFileProvider() {
        openGallery();
        photo(0).performLongClick();
        photo(2).performClick();
        actionMode().getMenu().performIdentifierAction(R.id.toolbar_uplode, 0);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The URIs use the app's FileProvider authority and follow position order: 0 then 2, that
        // is shots[2] then shots[0].
        assertEquals("com.renvemex.screencapture.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith(shots[2].getName()));
        assertTrue(uris.get(1).getPath().endsWith(shots[0].getName()));
        // Sharing ends the selection mode.
        assertNull(actionMode());
    }

    private Display_Imgview_Create openViewer(Intent intent) {
        return Robolectric.buildActivity(Display_Imgview_Create.class, intent).setup().get();
    }

    @Test
    public void viewerSharesAndDeletesAGalleryImage() {
        openGallery();
        // The gallery is opened first so that the static imagePaths is filled; position 1 maps to
        // shots[1].
        Display_Imgview_Create viewer = openViewer(new Intent().putExtra("position", 1).putExtra("from", "gallery"));
        assertTrue(viewer.findViewById(R.id.card_display_bg_img).getTag() instanceof Request);

        viewer.findViewById(R.id.ll_uplode_img_display).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renvemex.screencapture.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(shots[1].getName()));

        viewer.findViewById(R.id.ll_remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_btn_click_card).performClick();
        assertTrue(shots[1].exists());
        viewer.findViewById(R.id.ll_remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn_click_card).performClick();
        assertFalse(shots[1].exists());
        // A delete from the viewer also drops the path from the shared list, then restarts the
        // gallery.
        assertFalse(Creat_Image_Folder.imagePaths.contains(shots[1].getPath()));
        assertEquals(Creat_Image_Folder.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    /** The device's media store: its rows of files, by path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Paths of the rows that exist; a test adds the ones it expects to see deleted.
         */
        final Set<String> paths = new HashSet<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Takes the path from the first selection argument and returns 1 only if a row for it
            // existed, so a second delete of the same path reports 0.
            return paths.remove(selectionArgs[0]) ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Query, type, insert and update are not exercised here and return nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Opened from the capture preview with a file path instead of a position, the viewer hides its
     * remove button. confirmDelete still works: yes removes the media store row for the file and
     * closes the viewer.
     */
    @Test
    public void viewerFromThePreviewDeletesTheMediaStoreRowAndCloses() throws Exception {
        MediaRows media = Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY).get();
        // Stored as the canonical path, which must equal the path the viewer passes to delete for
        // the row to be removed.
        media.paths.add(shots[0].getCanonicalPath());
        Display_Imgview_Create viewer = openViewer(new Intent().putExtra("filepath", shots[0].getPath()).putExtra("from", "service"));
        assertEquals(View.GONE, viewer.findViewById(R.id.ll_remove_btn).getVisibility());
        viewer.confirmDelete();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn_click_card).performClick();
        assertTrue(media.paths.isEmpty());
        assertTrue(viewer.isFinishing());
    }
}
