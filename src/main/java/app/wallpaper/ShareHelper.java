/*
 * Starts other apps to send content: an email composer through a chooser, or a share chooser for
 * an image file exposed through a FileProvider URI. shareUri turns a Uri's path into a File and
 * delegates to shareFile. shareFile builds the content URI, grants access and starts the chooser.
 * Access is through a lazily created singleton.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareHelper {

    private volatile static ShareHelper instance;

    private ShareHelper(){

    }

    public static ShareHelper getInstance(){
        if( instance == null ){
            synchronized (ShareHelper.class){
                if( instance == null ){
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Null recipient, subject or body become empty strings, and a blank title becomes "Choose an
     * Email client". Any exception, including having no handler for the chooser, is logged and
     * swallowed rather than thrown.
     */
    public void sendEmail(Activity activity, String title, String recipient, String subject, String body ){
        if( activity == null ){
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("mailto", StringUtils.getInstance().nullToEmpty(recipient), null));
            intent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.getInstance().nullToEmpty(subject));
            intent.putExtra(Intent.EXTRA_TEXT, StringUtils.getInstance().nullToEmpty(body) );
            title = StringUtils.getInstance().hasText(title) ? title : "Choose an Email client";
            activity.startActivity(Intent.createChooser(intent, title));

        } catch (Exception ex){
            Logger.getInstance().debug("openEmailClient " + ex.getMessage() );
        }
    }

    public void shareUri(Activity activity, Uri fileUri, String title ){
        if( activity == null || fileUri == null || fileUri.getPath() == null || !StringUtils.getInstance().hasText(fileUri.getPath()) ){
            return;
        }
        File file = new File(fileUri.getPath());
        this.shareFile(activity, file, title);
    }

    public void shareFile(Activity activity, File file, String title ){
        if( activity == null || file == null ){
            return;
        }
        // FileProvider.getUriForFile throws IllegalArgumentException when the file is outside the
        // provider's configured paths, and nothing here catches it.
        Uri uri =  FileProvider.getUriForFile(activity, "com.example.wallpaper.provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(shareIntent, title);
        // Read and write access to the content URI is granted to each package returned by
        // resolving the chooser intent. No flags are set on the intent itself.
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(chooser);
    }
}
