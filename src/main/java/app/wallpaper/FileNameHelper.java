package app.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Names for a downloaded image, taken from its url. Null or blank input gives "".
 */
public class FileNameHelper {
    private volatile static FileNameHelper instance;

    private FileNameHelper(){
    }

    public static FileNameHelper getInstance(){
        if( instance == null ){
            synchronized (FileNameHelper.class){
                if( instance == null ){
                    instance = new FileNameHelper();
                }
            }
        }
        return instance;
    }

    /** The url's last path segment: "http://host/a/cat.png?x=1" gives "cat.png". */
    public String getFileName(String url){
        if( !StringUtils.getInstance().hasText(url) ){
            return "";
        }
        return StringUtils.getInstance().nullToEmpty(Uri.parse(url).getLastPathSegment());
    }

    /** The extension of the url's file name, without the dot: "png". */
    public String getExtension(Context context, String url){
        return extensionOf(this.getFileName(url));
    }

    /** "cat.png" gives "image/png"; an unknown extension gives "". */
    public String getMimeType(String fileName){
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(fileName));
        return StringUtils.getInstance().nullToEmpty(mimeType);
    }

    private static String extensionOf(String fileName){
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
