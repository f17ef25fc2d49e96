/*
 * Tests the local album opened in "modify_icon" mode, the frame screen that crops and saves the
 * chosen picture, the list adapter the album uses, and the photo pager. Each test writes real PNG
 * files into a temporary folder with picture(). Album tests register those files with
 * MediaStoreStandIn, reset the icon helper, boot the screen stack and launch the album with the
 * output path in "path_modify". They then drive the screens by clicks and check what is started,
 * shown and written. The photo pager takes its photos from a static setter before it is built, and
 * clears that static when destroyed.
 */
package com.mitano.newseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlera.adapter.CheckBoxContent;
import com.dorlera.adapter.ImageViewContent;
import com.dorlera.adapter.ListRow;
import com.dorlera.adapter.RowContent;
import com.dorlera.adapter.SimpleAdapterListeners;
import com.dorlera.adapter.SimpleModeAdapter;
import com.dorlera.adapter.TextViewContent;
import com.dorlera.common.LocalAlbumImageHelperManager;
import com.dorlera.ui.LocalAlbumDetail;
import com.dorlera.ui.SnsClipView;
import com.dorlera.ui.SnsModifyBackgroundActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.content.PhotoViewContent;
import uk.co.senab.photoview.content.PhotoViews;
import uk.co.senab.photoview.sample.PhotoViewViewPagerAcivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album in "modify_icon" mode, the picture frame, and the photo pager. */
public class AlbumModifyTest extends AppCase {

    /**
     * A fresh folder per test; every picture and output file lives under it, so tests share no
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a solid one-colour PNG that is three quarters as tall as it is wide (400 gives 400 x
     * 300) and returns its path, so callers can nest it inside a File or an extra.
     */
    private static String picture(File file, int color, int width) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /** The album in modify_icon mode over two pictures in a "Camera" folder, once loaded. */
    private LocalAlbumDetail album(File pathModify) throws Exception {
        // The folder name matters: the album is opened on the local folder name given in the
        // intent below, which is expected to list these files.
        File folder = tmp.newFolder("Camera");
        MediaStoreStandIn.register(new File[] {new File(picture(new File(folder, "a.png"), Color.RED, 400)),
                new File(picture(new File(folder, "b.png"), Color.BLUE, 400))});
        // Clears the helper's "icon" selection and sets it as the current type before launch, so
        // nothing chosen in an earlier test carries over into this album.
        LocalAlbumImageHelperManager.getInstance().clear("icon");
        LocalAlbumImageHelperManager.getInstance().setCurrentType("icon");
        boot();
        final LocalAlbumDetail album = launch(LocalAlbumDetail.class, new Intent()
                .putExtra("local_folder_name", "相机胶卷").putExtra("type", "modify_icon")
                .putExtra("path_modify", pathModify.getPath()));
        // Three grid cells means the camera tile at position 0 plus both pictures; the tests below
        // rely on a.png being cell 1.
        waitFor(new Condition() {
            public boolean met() {
                return grid(album).getChildCount() == 3;
            }
        });
        return album;
    }

    private static GridView grid(Activity album) {
        return (GridView) album.findViewById(R.id.gridview);
    }

    /**
     * Tapping a picture opens the frame, and confirming writes a square JPEG crop of it to
     * path_modify.
     */
    @Test
    public void modifyIconSavesTheFramedSquareOfTheTappedPicture() throws Exception {
        File icon = new File(tmp.getRoot(), "icon.jpg");
        LocalAlbumDetail album = album(icon);
        // In modify_icon mode the finish and preview buttons and the per-picture check boxes are
        // hidden, since one tap picks one picture.
        assertEquals(View.GONE, album.findViewById(R.id.album_finish).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.preViewBtn).getVisibility());
        assertEquals(View.GONE, grid(album).getChildAt(1).findViewById(R.id.checkbox).getVisibility());
        grid(album).getChildAt(1).findViewById(R.id.imageView).performClick();
        Intent started = nextStarted();
        // Cell 1 is the first picture, a.png, so its absolute path is what the frame receives.
        assertEquals(new File(tmp.getRoot(), "Camera/a.png").getPath(), started.getStringExtra("picturePath"));
        SnsModifyBackgroundActivity frame = (SnsModifyBackgroundActivity) follow(started);
        frame.findViewById(R.id.tv_sns_confirm).performClick();
        assertTrue(frame.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(frame).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(icon.getPath());
        // The saved square's side is the clip view's width minus the border on each side; for
        // example a 320 px clip view with a 10 px border gives 300 x 300.
        int side = frame.findViewById(R.id.sns_clip_view).getWidth() - 2 * SnsClipView.BORDERDISTANCE;
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
        // The source is solid red, so the centre of any crop stays red; loose bounds allow for
        // JPEG colour loss.
        int centre = saved.getPixel(side / 2, side / 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 50 && Color.blue(centre) < 50);
        byte[] head = new byte[3];
        FileInputStream in = new FileInputStream(icon);
        in.read(head);
        in.close();
        // The first three bytes of a JPEG file are ff d8 ff, which shows the icon was saved as
        // JPEG even though its source was a PNG.
        assertEquals("ffd8ff", String.format("%02x%02x%02x", head[0], head[1], head[2]));
    }

    /**
     * The camera tile checks storage first, then asks the camera to write to a file, and sends
     * that file to the frame with the same output path.
     */
    @Test
    public void cameraShotInModifyIconModeGoesToTheFrame() throws Exception {
        File icon = new File(tmp.getRoot(), "icon.jpg");
        LocalAlbumDetail album = album(icon);
        View camera = grid(album).getChildAt(0).findViewById(R.id.imageView);
        // With storage reported removed, a tap only shows the toast and starts nothing; the state
        // is then restored for the real tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        camera.performClick();
        awaitToast("无SD卡");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        camera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture intent names the output file; the test writes a green picture there itself,
        // acting as the camera app.
        String shot = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        picture(new File(shot), Color.GREEN, 400);
        // Delivering RESULT_OK for the capture request is what makes the album open the frame on
        // the shot.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent started = nextStarted();
        assertEquals(SnsModifyBackgroundActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(shot, started.getStringExtra("picturePath"));
        assertEquals(icon.getPath(), started.getStringExtra("path_modify"));
        // The album stays open behind the frame.
        assertFalse(album.isFinishing());
    }

    /**
     * The frame decodes a large picture scaled down, toasts when the save fails, and cancels
     * without writing.
     */
    @Test
    public void frameScalesBigPicturesReportsAFailedSaveAndCancels() throws Exception {
        boot();
        // 1400 px on a 320 px screen: decoded at a quarter, 350 px, the smallest power of two not under the screen
        String big = picture(tmp.newFile("big.png"), Color.RED, 1400);
        // Its parent folder "missing" is never created, so writing the icon fails.
        File icon = new File(tmp.getRoot(), "missing/icon.jpg");
        SnsModifyBackgroundActivity frame = launch(SnsModifyBackgroundActivity.class,
                new Intent().putExtra("picturePath", big).putExtra("path_modify", icon.getPath()));
        assertEquals(350, ((ImageView) frame.findViewById(R.id.iv_sns_picture)).getDrawable().getIntrinsicWidth());
        frame.findViewById(R.id.tv_sns_confirm).performClick();
        awaitToast("保存失败");
        // A failed save keeps the frame open so the user can cancel or retry.
        assertFalse(frame.isFinishing());
        frame.findViewById(R.id.tv_sns_cancel).performClick();
        assertTrue(frame.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(frame).getResultCode());
        // Cancel returns RESULT_CANCELED and leaves no file at the output path.
        assertFalse(icon.exists());
    }

    /** A row of the album's list adapter: a text on blue, a picture (file url or resource) and a check box. */
    private static ListRow row(boolean clickable, String url, int resource, boolean checked) {
        // The text is clickable only when asked and sits on blue, so a recycled view can be
        // checked for a leftover listener and unreadable text colour.
        TextViewContent text = new TextViewContent();
        text.setLayout_id(R.id.camera_text);
        text.setText("row");
        text.setIsOnClickable(clickable);
        text.setBackGroundColor(Color.BLUE);
        ImageViewContent image = new ImageViewContent();
        image.setLayout_id(R.id.imageView);
        image.setImageResource_id(resource);
        // ImageFile is an inner class, so it is created through its ImageViewContent instance; a
        // null url leaves only the resource to show.
        ImageViewContent.ImageFile file = image.new ImageFile();
        file.setUrl(url);
        image.setImageFile(file);
        CheckBoxContent box = new CheckBoxContent();
        box.setLayout_id(R.id.checkbox);
        box.setIsOnClickable(true);
        box.setChecked(checked);
        ListRow row = new ListRow();
        row.setLayout_id(R.layout.simple_list_item);
        row.setRowContents(new ArrayList<RowContent>(Arrays.asList(text, image, box)));
        return row;
    }

    /**
     * A view recycled for another row must take that row's listeners, text and picture, not keep
     * the ones bound before.
     */
    @Test
    public void listAdapterBindsARecycledRowToItsOwnRow() throws Exception {
        boot();
        // A file url is used for rows 0 and 2, so both load the same red bitmap.
        String red = "file://" + picture(tmp.newFile("red.png"), Color.RED, 40);
        final List<String> said = new ArrayList<String>();
        SimpleAdapterListeners listeners = new SimpleAdapterListeners();
        listeners.setClickListenrInterface(new SimpleAdapterListeners.ClickListenrInterface() {
            public void onClick(View row, View sub, ViewGroup parent, int pos) {
                said.add("click " + pos);
            }
        });
        listeners.setCheckBoxClickListenrInterface(new SimpleAdapterListeners.CheckBoxClickListenrInterface() {
            public void onClick(CompoundButton box, View row, ViewGroup parent, boolean checked, int pos) {
                said.add(checked + " " + pos);
            }
        });
        // rows given by setData are shown once notified
        List<ListRow> rows = new ArrayList<ListRow>(Arrays.asList(row(true, red, -1, false),
                row(false, null, R.drawable.img_add, true), row(true, red, -1, false)));
        // Built with an empty list; the rows arrive through setData so the test covers that path.
        SimpleModeAdapter adapter = new SimpleModeAdapter(context(), new ArrayList<ListRow>(), listeners);
        adapter.setData(rows);
        adapter.notifyDataSetChanged();
        assertEquals(3, adapter.getCount());
        ListView list = new ListView(context());
        // Held in a one-slot array so the anonymous conditions below can read the view after it is
        // replaced by a recycled one.
        final View[] view = {adapter.getView(0, null, list)};
        waitFor(new Condition() {
            public boolean met() {
                return showsRed(view[0]);
            }
        });
        // the view recycled for row 1: its text is readable, reports nothing of row 0, and its box reports row 1
        view[0] = adapter.getView(1, view[0], list);
        TextView text = (TextView) view[0].findViewById(R.id.camera_text);
        // Row text sits on blue, so a blue text colour would make it unreadable.
        assertTrue(text.getCurrentTextColor() != Color.BLUE);
        // Row 1 is not clickable, so this tap reports nothing; if row 0's listener were left on
        // the view it would log "click 0".
        text.performClick();
        // Row 1's box starts checked, so one tap reports false with position 1.
        view[0].findViewById(R.id.checkbox).performClick();
        assertEquals("[false 1]", said.toString());
        // and again for row 2, whose picture is row 0's
        view[0] = adapter.getView(2, view[0], list);
        waitFor(new Condition() {
            public boolean met() {
                return showsRed(view[0]);
            }
        });
    }

    /**
     * True only when the image view holds a bitmap whose corner is exactly red; a resource
     * drawable that is not a BitmapDrawable counts as false.
     */
    private static boolean showsRed(View row) {
        Object shown = ((ImageView) row.findViewById(R.id.imageView)).getDrawable();
        Bitmap bitmap = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
        return bitmap != null && bitmap.getPixel(0, 0) == Color.RED;
    }

    /**
     * The pager opens at the chosen index, loads each local picture, survives a rotation and
     * clears its photos when destroyed.
     */
    @Test
    public void photoPagerShowsThePhotosSetOnItAtTheChosenPage() throws Exception {
        PhotoViews photos = new PhotoViews();
        for (int i = 0; i < 3; i++) {
            PhotoViewContent content = new PhotoViewContent();
            content.setLocalBigPath(picture(tmp.newFile(i + ".png"), Color.GRAY, 400));
            photos.getPhotoViewContents().add(content);
        }
        // Index 2 is the last of three photos, so only one neighbour page exists.
        photos.setIndex(2);
        // The photos are handed over through a static, which must be set before the screen is
        // built.
        PhotoViewViewPagerAcivity.setPhotoViews(photos);
        ActivityController<PhotoViewViewPagerAcivity> screen = Robolectric.buildActivity(PhotoViewViewPagerAcivity.class)
                .setup();
        ViewPager pager = (ViewPager) screen.get().findViewById(uk.co.senab.photoview.R.id.photoview_viewpager_id);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount()); // the chosen page and the one beside it
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View photo = pager.getChildAt(i).findViewById(uk.co.senab.photoview.R.id.photo_view);
            assertTrue(photo instanceof PhotoView);
            // the local picture at its absolute path is loaded into the page
            waitFor(() -> ((PhotoView) photo).getDrawable() instanceof BitmapDrawable);
        }
        // a rotation recreates the screen with the same photos
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        pager = (ViewPager) screen.get().findViewById(uk.co.senab.photoview.R.id.photoview_viewpager_id);
        assertEquals(3, pager.getAdapter().getCount());
        screen.pause().stop().destroy();
        // Destroying the screen clears the static, so no later pager can show these photos.
        assertNull(PhotoViewViewPagerAcivity.getPhotoViews());
    }
}
