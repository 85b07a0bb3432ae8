/*
 * Shared string helpers used across the package: blank checks, null-to-empty, URL encoding and
 * path normalisation, accent stripping, and a device-information signature block for messages.
 * Access is through a lazily created singleton using double-checked locking on a volatile field.
 */
package app.wallpaper;

import android.content.Context;
import android.os.Build;

import com.zalin005.wallpaper.R;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.Normalizer;

public class StringUtils {
    private volatile static StringUtils instance;

    private StringUtils() {
    }

    public static StringUtils getInstance() {
        if (instance == null) {
            synchronized (StringUtils.class) {
                if (instance == null) {
                    instance = new StringUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The result is eight lines holding a single space each, a dashed separator, the message,
     * device model and manufacturer, the OS release, and finally a string resource followed by
     * getVersion(). A null context or any exception gives "".
     */
    public String buildSignature( Context context, String msg ){
        if( context == null ){
            return "";
        }
        try {
            String signature = " " + '\n' + " " + '\n' + " " + '\n' + " " + '\n' + " " + '\n' + " " + '\n' + " " + '\n' + " " + '\n';
            signature += "\n -------------------- ";
            signature +=  '\n' + msg + '\n';
            signature +=  " Android Device: " + Build.MODEL + " (" + Build.MANUFACTURER + ")" + '\n';
            signature +=  " Android Version: " + Build.VERSION.RELEASE + '\n';
            signature +=  context.getString(R.string.app_mapp) + this.getVersion() ;
            return signature;
        } catch (Exception ex ){
            Logger.getInstance().debug("generateSignature " + ex.getMessage() );
        }
        return "";
    }

    /**
     * Encodes the whole string as a form value, including ":" and "/", so "a b/c" becomes
     * "a+b%2Fc". UTF-8 is always supported, so the catch does not run in practice.
     */
    public String encodeUrl(String url){
        if( this.hasText(url) == false ){
            return "";
        }
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return url;
    }

    public String normalizeUrl(String url){
        if( this.hasText(url) == false ){
            return "";
        }
        try {
            URL parsedUrl = new URL(url);
            url = parsedUrl.getProtocol() + "://" + this.nullToEmpty(parsedUrl.getAuthority()) + URLEncoder.encode(parsedUrl.getPath(), "UTF-8").replace("%2F", "/").replace("+", "%20");
            url += (parsedUrl.getQuery() == null ? "" : "?" + parsedUrl.getQuery()) + (parsedUrl.getRef() == null ? "" : "#" + parsedUrl.getRef());
        }catch (UnsupportedEncodingException | MalformedURLException ex ) {
            Logger.getInstance().error(ex.getMessage());
        }
        return url;
    }

    /**
     * Whitespace-only input is also replaced, so "  " returns "".
     */
    public String nullToEmpty(String value){
        return !this.hasText(value) ? "" : value;
    }

    public String getVersion(){
        return "1.0.3(3)";
    }

    public boolean hasText(String text){
        // trim() removes characters up to U+0020, so a string of spaces, tabs or newlines counts
        // as having no text.
        return text != null && text.trim().isEmpty() == false;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * the marks, so "é" becomes "e". Đ and đ do not decompose, so they are mapped by hand. A null
     * input makes normalize throw; that exception is logged and "" is returned.
     */
    public String stripAccents(String diacriticalStr ){
        String regex = "[\\p{InCombiningDiacriticalMarks}]";
        try {
            return Normalizer.normalize(diacriticalStr, Normalizer.Form.NFD).replaceAll(regex, "").replace("Đ", "D").replace("đ", "d");
        }catch (Exception ex){
            Logger.getInstance().debug(" stripAccents" + ex.getMessage() );
        }
        return "";
    }
}
