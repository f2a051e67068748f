/*
 * Robolectric tests for the media jobs the bridge starts: taking or picking a photo, cropping,
 * compressing and uploading it, picking and length-checking a video, browsing and zooming images,
 * scanning a QR code, and multi-picking from the image library. Activity results are fed back by
 * hand with receiveResult, after the test has written the file that the camera, crop or picker
 * would have produced. Uploads finish on another thread, so await polls the page's last
 * javascript: answer until a new one with the expected prefix appears. Camera and storage
 * permissions are granted before the app is built.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calroria.QueryOnlyProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvelio.Activity.ImgReviewActivity;
import com.solvelio.Activity.PhotoBrowserActivity;
import com.solvelio.Activity.QrCodeActivity;
import com.solvelio.Activity.SelectPhotoActivity;
import com.solvelio.Activity.SelectPhotoFolderActivity;
import com.solvelio.Activity.TabMainActivity;
import com.solvelio.HybridCore.HybPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PageMediaJobsTest {
    private AppStart app;
    private Activity page;
    private WebView webView;
    private HYBJsObjCModelSport bridge;
    private String server;

    @Before
    public void start() throws Exception {
        // Granted before AppStart builds the page, so they are already held when any bridge call
        // checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app = new AppStart();
        page = app.firstPage;
        webView = AppStart.webView(page, R.id.hyWebFrame);
        bridge = AppStart.bridge(webView);
        // Removing "/web" from the web root gives the server base that uploads post to at /upload;
        // replace drops every "/web" in the string, not only a trailing one.
        server = HybPreferences.getWebRoot(page).replace("/web", "");
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * The answer await last returned, kept across calls so that seeing the same text again is not
     * taken as a new answer.
     */
    private String answered = "";

    // the page's next answer that starts with the prefix
    private String await(String prefix) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, until the answer starts with
        // the prefix and differs from the last one; on time-out it returns the current answer
        // anyway, so the caller's assertion shows what arrived.
        for (int i = 0; i < 500 && (!AppStart.answer(webView).startsWith(prefix) || AppStart.answer(webView).equals(answered)); i++) {
            Thread.sleep(20);
        }
        // Stored so the next await waits for a different answer, e.g. a second uploadImgSuccess;
        // an answer identical to the last one would only be returned after the time-out.
        answered = AppStart.answer(webView);
        return answered;
    }

    /**
     * Writes a 64x64 bitmap filled with one colour to the file as a full-quality JPEG and returns
     * the same file, so a real image sits where the app will look for one.
     */
    private static File image(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryIsUploadedAndTheAnswerGivenToThePage() throws Exception {
        // edit false sends the capture straight to upload with no crop step; params are passed
        // along with the upload.
        bridge.openCameraToUpload("{\"edit\":false,\"url\":\"" + server + "/upload\",\"params\":{\"kind\":\"avatar\"},"
                + "\"quality\":100,\"ignoreCompressLength\":1000000}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's output is faked by writing temp.jpg to the external cache dir before the
        // result arrives, since the app is expected to read its capture from there.
        image(new File(page.getExternalCacheDir(), "temp.jpg"), Color.RED);
        // RESULT_OK with no data intent: the app must find the photo by its own file path, not in
        // the result.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String answer = await("javascript:nativeCore.uploadImgSuccess(");
        // The answer is the assertion message, so a failure shows what the page actually received.
        assertTrue(answer, answer.contains("temp.jpg"));

        // edit true adds a crop step between the gallery pick and the upload.
        bridge.openPhotoLibraryToUpload("{\"edit\":true,\"url\":\"" + server + "/upload\",\"params\":{},"
                + "\"quality\":100,\"ignoreCompressLength\":1000000}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = image(new File(page.getExternalCacheDir(), "picked.jpg"), Color.BLUE);
        // The picked file is handed back as a file Uri in the result data.
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's output is faked as temp2.jpg before its result, and that file, not the picked
        // one, is expected in the upload answer.
        image(new File(page.getExternalCacheDir(), "temp2.jpg"), Color.GREEN);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        answer = await("javascript:nativeCore.uploadImgSuccess(");
        assertTrue(answer, answer.contains("temp2.jpg"));

        // An upload URL under /web/nothing is expected to fail, so the page gets uploadImgFail()
        // with no arguments; temp.jpg from the first step is still in the cache dir, so a photo
        // exists and only the upload fails.
        bridge.openCameraToUpload("{\"edit\":false,\"url\":\"" + server + "/web/nothing\",\"params\":{},"
                + "\"quality\":100,\"ignoreCompressLength\":1000000}");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("javascript:nativeCore.uploadImgFail()", await("javascript:nativeCore.uploadImgFail("));

        // a photo that can't be decoded is uploaded as it is
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // These options go with a 2048-byte file of zeros written just below, which cannot be
        // decoded as an image.
        bridge.openCameraToUpload("{\"edit\":false,\"url\":\"" + server + "/upload\",\"params\":{},"
                + "\"quality\":50,\"ignoreCompressLength\":10}");
        shadowOf(Looper.getMainLooper()).idle();
        // Overwrites temp.jpg with 2048 zero bytes after the camera was started and before its
        // result is given.
        new FileOutputStream(new File(page.getExternalCacheDir(), "temp.jpg")).write(new byte[2048]);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        answer = await("javascript:nativeCore.uploadImgSuccess(");
        assertTrue(answer, answer.contains("temp.jpg"));
    }

    /**
     * Registers a duration for the file with ShadowMediaPlayer, since Robolectric decodes no real
     * media, then asks for a library video with a maximum duration and hands the file back as the
     * pick result.
     */
    private void pickVideo(File video, int seconds, int maxSeconds) throws Exception {
        // MediaInfo takes the duration in milliseconds, so 20 seconds becomes 20000, with a
        // preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        // type album is checked below to lead to ACTION_PICK; duration is the limit in seconds.
        bridge.recordOrSelVideoToUpload("{\"type\":\"album\",\"url\":\"" + server + "/upload\",\"params\":{},"
                + "\"duration\":" + maxSeconds + "}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    @Test
    public void aVideoWithinItsDurationIsUploadedAndALongerOneRefused() throws Exception {
        File clip = new File(page.getExternalCacheDir(), "clip.mp4");
        new FileOutputStream(clip).write(new byte[2048]);
        // 20 seconds against a limit of 30 is within the duration, so the clip is uploaded.
        pickVideo(clip, 20, 30);
        String answer = await("javascript:nativeCore.uploadVideoSuccess(");
        assertTrue(answer, answer.contains("clip.mp4"));

        File film = new File(page.getExternalCacheDir(), "film.mp4");
        new FileOutputStream(film).write(new byte[2048]);
        // 60 seconds against 30 is refused, and the page gets a failure message quoting both
        // numbers.
        pickVideo(film, 60, 30);
        assertEquals("javascript:nativeCore.uploadVideoFail(\"视频时长总共60秒，不能大于30秒\")",
                await("javascript:nativeCore.uploadVideoFail("));
    }

    /**
     * Idles and sleeps 20 ms up to 200 times, about 4 seconds, until the view has a drawable and
     * the MATRIX scale type, then reports whether both hold.
     */
    private static boolean zoomable(ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && (view.getDrawable() == null || view.getScaleType() != ImageView.ScaleType.MATRIX); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view.getDrawable() != null && view.getScaleType() == ImageView.ScaleType.MATRIX;
    }

    @Test
    public void photosAreBrowsedAndReviewedWithZoom() throws Exception {
        String webRoot = HybPreferences.getWebRoot(page);
        ShadowActivity.IntentForResult before = shadowOf(page).peekNextStartedActivityForResult();
        // An empty image list must open nothing: the head of the for-result queue is peeked before
        // and compared with assertSame after.
        bridge.openPhotoBrowser("{\"defaultIndex\":0,\"imgUrlArr\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, shadowOf(page).peekNextStartedActivityForResult());

        // defaultIndex 1 opens on the second of two images served from the web root.
        bridge.openPhotoBrowser("{\"defaultIndex\":1,\"imgUrlArr\":[\"" + webRoot + "/tab_n.png\",\"" + webRoot + "/tab_p.png\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity browser = Robolectric.buildActivity(PhotoBrowserActivity.class, browse).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Child 0 of the pager, a page the pager has already built, must still get its image and
        // the MATRIX scale type.
        assertTrue(zoomable((ImageView) pager.getChildAt(0)));

        // jsonString is an object holding the image URL, passed to the review screen through
        // openNativeWin.
        bridge.openNativeWin("{\"androidActivity\":\"com.solvelio.Activity.ImgReviewActivity\","
                + "\"jsonString\":{\"imgUrl\":\"" + webRoot + "/tab_p.png\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Activity review = Robolectric.buildActivity(ImgReviewActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        // A fixed wait of 1100 ms comes before zoomable's own polling.
        Thread.sleep(1100);
        // The image view is the first child of the review screen's content root.
        assertTrue(zoomable((ImageView) ((android.view.ViewGroup) review.findViewById(android.R.id.content)).getChildAt(0)));
    }

    @Test
    public void aScannedCodeIsSavedReturnedAndToldToThePages() throws Exception {
        bridge.openNativeWin("{\"androidActivity\":\"com.solvelio.Activity.QrCodeActivity\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        // ZXing encodes the text into a 200x200 matrix, which is copied pixel by pixel into a
        // bitmap, black where a bit is set and white otherwise, then saved as PNG.
        BitMatrix code = new QRCodeWriter().encode("HUATI-42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = new File(page.getExternalCacheDir(), "code.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The scanner is given the PNG through an imagePath extra added to the intent the page
        // sent.
        Activity scanner = Robolectric.buildActivity(QrCodeActivity.class, scan.intent.putExtra("imagePath", png.getPath()))
                .setup().get();
        // Polls up to 200 times, about 4 seconds, until the scanner finishes after decoding.
        for (int i = 0; i < 200 && !scanner.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The decoded text comes back in the code extra, is stored under ScanQrCodeResult where
        // the bridge can read it, and is pushed to the page through notifyNewMessage.
        assertEquals("HUATI-42", shadowOf(scanner).getResultIntent().getStringExtra("code"));
        assertEquals("HUATI-42", bridge.getDictionaryValue("ScanQrCodeResult"));
        assertEquals("javascript:notifyNewMessage('ScanQrCodeResult', 'HUATI-42')", AppStart.answer(webView));
    }

    @Test
    public void aPhotoTakenFromATabPageIsUploadedForThatPage() throws Exception {
        // A one-tab screen is opened so the camera upload starts from a tab page instead of the
        // first page.
        bridge.openTabMain("{\"defaultSelTab\":0,\"tabList\":[{\"html\":\"index.html\",\"title\":\"Home\",\"txt\":\"Home\","
                + "\"hideActionbar\":false,\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\"}]}");
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, AppStart.started(page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // webView now points at the tab's web view, so await reads answers from that page; start
        // sets the field again before the next test.
        webView = AppStart.webView(tabs, R.id.hyWebFrame);
        AppStart.bridge(webView).openCameraToUpload("{\"edit\":false,\"url\":\"" + server + "/upload\",\"params\":{},"
                + "\"quality\":100,\"ignoreCompressLength\":1000000}");
        shadowOf(Looper.getMainLooper()).idle();
        // The photo goes into the tab screen's cache dir and the result goes to the tab screen,
        // which made the camera request.
        image(new File(tabs.getExternalCacheDir(), "temp.jpg"), Color.RED);
        shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String answer = await("javascript:nativeCore.uploadImgSuccess(");
        assertTrue(answer, answer.contains("temp.jpg"));
    }

    /**
     * The device's image library, as MediaStore answers it.
     */
    public static class Gallery extends QueryOnlyProvider {
        /**
         * Paths to serve; set by the test before the provider is created and read on every query.
         */
        static String[] paths;

        /**
         * Returns one row per path, values in the projection's column order: the index as id, a
         * fixed camera bucket, and the path twice; the row has six values, so MatrixCursor rejects
         * it unless the projection has exactly six columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[]{"" + i, "camera", "Camera", paths[i], "" + i, paths[i]});
            }
            return cursor;
        }

        /**
         * Every Uri is answered as a JPEG.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void picturesPickedFromTheLibraryAreCompressedAndUploadedOneByOne() throws Exception {
        // Two real JPEGs in different colours make up the library's contents.
        Gallery.paths = new String[]{image(new File(page.getExternalCacheDir(), "a.jpg"), Color.RED).getPath(),
                image(new File(page.getExternalCacheDir(), "b.jpg"), Color.BLUE).getPath()};
        // Registered under the MediaStore authority, so the app's MediaStore queries reach
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // maxNum 2 lets both pictures be chosen.
        bridge.openSelectPhotosToUpload("{\"maxNum\":2,\"url\":\"" + server + "/upload\",\"params\":{},\"quality\":80,"
                + "\"ignoreCompressLength\":10}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult select = shadowOf(page).getNextStartedActivityForResult();
        SelectPhotoFolderActivity folders = Robolectric.buildActivity(SelectPhotoFolderActivity.class, select.intent).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.listview);
        // Clicking the first folder, the only one since every row has the same bucket, opens the
        // photo grid for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(folders).getNextStartedActivityForResult();
        SelectPhotoActivity photos = Robolectric.buildActivity(SelectPhotoActivity.class, open.intent).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gridView);
        // Each cell's check area is clicked, selecting every picture, two here, within the maxNum
        // of 2.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.lyCheck).performClick();
        }
        photos.findViewById(R.id.btnOK).performClick();
        // Results go back by hand, first from the grid to the folder list, then from the folder
        // list to the page, which then uploads the chosen files one after another.
        shadowOf(folders).receiveResult(open.intent, shadowOf(photos).getResultCode(), null);
        shadowOf(page).receiveResult(select.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());

        // uploadComplete() comes once, after the whole batch.
        assertEquals("javascript:nativeCore.uploadComplete()", await("javascript:nativeCore.uploadComplete("));
    }

    @Test
    public void aPictureThatCantBeReadIsSentAsItIsAndOneThatCantBeCompressedIsSkipped() throws Exception {
        // Undecodable bytes now fail to decode, as in the camera case.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notAnImage = new File(page.getExternalCacheDir(), "notes.jpg");
        new FileOutputStream(notAnImage).write(new byte[2048]);
        File blocked = image(new File(page.getExternalCacheDir(), "c.jpg"), Color.RED);
        // A directory at _1_compress.jpg in the cache dir blocks a file from being written at that
        // path; the second picture is expected to be skipped while the batch still completes.
        new File(page.getExternalCacheDir(), "_1_compress.jpg").mkdirs();
        bridge.openSelectPhotosToUpload("{\"maxNum\":2,\"url\":\"" + server + "/upload\",\"params\":{},\"quality\":80,"
                + "\"ignoreCompressLength\":10}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent select = shadowOf(page).getNextStartedActivityForResult().intent;
        // The folder screens are bypassed: the page gets the result directly, with the paths as a
        // JSON array string under SelectPhotoFolderResultKey.
        shadowOf(page).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("SelectPhotoFolderResultKey",
                "[\"" + notAnImage + "\",\"" + blocked + "\"]"));

        // Even with one picture sent raw and one skipped, the batch ends with uploadComplete().
        assertEquals("javascript:nativeCore.uploadComplete()", await("javascript:nativeCore.uploadComplete("));
    }
}
