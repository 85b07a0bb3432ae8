/*
 * Downloads image bytes and saves them into the shared device gallery. saveImage derives a file
 * name from the URL. startDownload checks its input, broadcasts a start action, stores the
 * callback with CallbackManager and queues a ByteArrayRequest. On success writeImage chooses a
 * path by OS level. On Android 10 (API 29) and later the image goes through a MediaStore insert;
 * on earlier releases a real file is written under DCIM/Camera and then registered with
 * MediaStore. Either path reports success with a shared broadcast action, and failures with an
 * error action whose message is under "dm_2".
 */
package app.wallpaper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.RequestError;

import request.RequestQueueHelper;

public class PublicGallerySaver {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static PublicGallerySaver instance;


    private PublicGallerySaver(){

    }

    /**
     * Returns silently on a null context or a blank URL, before any broadcast or callback
     * registration.
     */
    private void startDownload(Context context, String url, String fileName, listener.DownloadCallback callback){
        if( context == null ){
            return;
        }
        if( !StringUtils.getInstance().hasText(url) ){
            return;
        }
        context.sendBroadcast(new Intent("com.example.wallpapercl1"));
        CallbackManager.getInstance().setCallback(callback);
        // The success handler hands the downloaded bytes to writeImage; the error handler
        // broadcasts the request error's message.
        request.ByteArrayRequest byteArrayRequest = new request.ByteArrayRequest(url, (data)-> {
            this.writeImage(context, fileName, data);
        }, (error) -> sendDownloadError(context, error));
        RequestQueueHelper.getInstance(context.getApplicationContext()).add(byteArrayRequest);
    }

    public static PublicGallerySaver getInstance(){
        if( instance == null ){
            synchronized (PublicGallerySaver.class){
                if( instance == null ){
                    instance = new PublicGallerySaver();
                }
            }
        }
        return instance;
    }

    /**
     * The switch uses the running device's SDK level, not the target SDK, so the same build takes
     * either path.
     */
    private void writeImage(Context context, String fileName, byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.saveToMediaStore(context, data, fileName);// API 29 và lớn hơn
        } else {
            this.saveToPictures(context, data, fileName); //API 28 và bé hơn
        }
    }

    private static void sendDownloadError(Context context, RequestError error) {
        Intent intent = new Intent("com.example.wallpapercl2");
        intent.putExtra("dm_2", error.getMessage());
        context.sendBroadcast(intent);
    }

    /**
     * Builds the path from the external storage root, for example "<root>/DCIM/Camera/<name>".
     * mkdirs results are only logged; if a folder cannot be created, opening the stream throws and
     * the catch broadcasts the error.
     */
    private void saveToPictures(Context context, byte[] data, String fileNameToSave) {
        if (context == null) {
            return;
        }

        File rootDCIM = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        if( rootDCIM.exists() == false ){
            boolean mkdirsDCIM = rootDCIM.mkdirs();
            Logger.getInstance().debug("createFolder mkdirsDCIM:" + mkdirsDCIM);
        }
        File mediaDirCamera = new File(rootDCIM, "Camera");
        if( mediaDirCamera.exists() == false ){
            boolean mkdirsCamera = mediaDirCamera.mkdirs();
            Logger.getInstance().debug("createFolder mediaDirCamera:" + mkdirsCamera);
        }

        // A file with the same name in Camera is overwritten. insertImage then registers the
        // written path, using the name as both title and description. Its FileNotFoundException is
        // an IOException, so the same catch handles it.
        File file = new File(mediaDirCamera, fileNameToSave);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileNameToSave, fileNameToSave);
            context.sendBroadcast(new Intent("com.example.wallpaperImage_DM_PublicDir_Utils"));
        }catch (IOException ex ) {
            Intent intent = new Intent("com.example.wallpapercl2");
            intent.putExtra("dm_2", ex.getMessage());
            context.sendBroadcast(intent);
        }
    }

    /**
     * The row is created with IS_PENDING set to 1 so other apps do not see it until the bytes are
     * written. Before inserting, every existing media row with the same display name is deleted,
     * so saving the same URL twice leaves one entry.
     */
    private void saveToMediaStore(Context context, byte[] data, String fileNameToSave) {
        if (context == null) {
            return;
        }
        // Add image.
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameToSave);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, FileNameHelper.getInstance().getMimeType(fileNameToSave));
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);


        // If the primary external volume gives no collection URI, the else branch at the end
        // broadcasts "Empty media" and nothing is saved.
        Uri mediaStoreCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        if (mediaStoreCollection != null) {
            String[] projection = new String[] { MediaStore.Images.Media._ID };

            // Chọn sự tồn tại của tệp bằng eq cổ điển
            String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";

            String[] selectionArgs = new String[] { fileNameToSave };

            // The query matches on display name only, so any image with that name in the
            // collection is found, not just ones this code saved.
            try (Cursor cursor = context.getContentResolver().query(
                    mediaStoreCollection,
                    projection,
                    selection,
                    selectionArgs,
                    null
            )) {
                if (cursor == null ){
                    Intent intent = new Intent("com.example.wallpapercl2");
                    intent.putExtra("dm_2", "Empty media");
                    context.sendBroadcast(intent);
                    return;
                }

                while (cursor.moveToNext()) {
                    // Tên tệp tồn tại trong kho media
                    long imageId = cursor.getLong( cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    // Each match is deleted by its id through the external content URI; the id
                    // selection narrows the delete to that one row.
                    Uri imageUri = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    String idSelection = MediaStore.Images.Media._ID + " = ?";
                    String[] idSelectionArgs = new String[] { imageId + "" };
                    int deleted = context.getContentResolver().delete(
                            imageUri,
                            idSelection,
                            idSelectionArgs
                    );
                    Logger.getInstance().debug("delete:" + deleted);
                }
            } catch (SecurityException ex) {
                Intent intent = new Intent("com.example.wallpapercl2");
                intent.putExtra("dm_2", ex.getMessage() );
                context.sendBroadcast(intent);
                return;
            }

            // The insert uses the pending values built above; a null URI means no row was created,
            // so an error is broadcast and nothing is written.
            Uri imageMediaStoreUri = resolver.insert(mediaStoreCollection, contentValues);
            if (imageMediaStoreUri == null) {
                Intent intent = new Intent("com.example.wallpapercl2");
                intent.putExtra("dm_2", "Empty media");
                context.sendBroadcast(intent);
                return;
            }
            try (OutputStream outputStream = resolver.openOutputStream(imageMediaStoreUri)) {
                if (outputStream != null) {
                    outputStream.write(data);
                }
                // Đừng quên dọn dẹp!
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                // The same ContentValues are reused with IS_PENDING now 0, so this update
                // publishes the finished row to other apps.
                resolver.update(imageMediaStoreUri, contentValues, null, null);
                context.sendBroadcast(new Intent("com.example.wallpaperImage_DM_PublicDir_Utils"));
            }catch (IOException ex ) {
                // Drop the pending row so no empty entry is left behind.
                resolver.delete(imageMediaStoreUri, null, null);
                Intent intent = new Intent("com.example.wallpapercl2");
                intent.putExtra("dm_2", ex.getMessage());
                context.sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent("com.example.wallpapercl2");
            intent.putExtra("dm_2", "Empty media");
            context.sendBroadcast(intent);
        }
    }

    /**
     * The gallery name comes from the URL itself, unlike the fixed name used by the app-private
     * saver.
     */
    public void saveImage(Context context, String url, listener.DownloadCallback callback){
        String fileNameToSave = FileNameHelper.getInstance().getFileName(url);
        this.startDownload(context, url, fileNameToSave, callback);
    }
}
