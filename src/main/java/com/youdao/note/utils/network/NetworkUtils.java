/*
 * Static helpers for network checks and request URLs. They test connectivity, showing a
 * network-error toast when it is down, and detect a mobile connection whose extra info names a
 * cmwap access point. They also build the intent filter for connectivity broadcasts and find a
 * local IPv4 address. The rest assemble request URLs on the application host, read a cookie from
 * Set-Cookie headers and test whether text looks like a web link.
 */
package com.youdao.note.utils.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import okhttp3.Response;

public class NetworkUtils {
    private static final int INITIAL_CAPACITY = 64;

    @SuppressWarnings("deprecation")
    public static boolean isCmwap(Context context){
    	boolean needProxy = false;
    	
    	ConnectivityManager conManager = (ConnectivityManager)(context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Only the mobile network's extra info is examined; when no mobile network info exists the
        // result is false.
        NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            String extraInfo = info.getExtraInfo();
            if (extraInfo != null && extraInfo.contains("cmwap")){
            	needProxy = true;
            }
        }
        return needProxy;
    }

    /**
     * Both checks differ only in the toast helper used to report a missing network.
     */
    public static boolean checkNetwork() {
        YNoteApplication ynote = YNoteApplication.getInstance();
        if (ynote.isNetworkAvailable()) {
            return true;
        } else {
            UIUtilities.showToast(ynote, R.string.network_error);
            return false;
        }
    }

    public static boolean checkNetworkInService() {
        YNoteApplication ynote = YNoteApplication.getInstance();
        if (ynote.isNetworkAvailable()) {
            return true;
        } else {
            UIUtilities.showToastInService(ynote, R.string.network_error);
            return false;
        }
    }

    public static IntentFilter getNetworkChangeFilter() {
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }
    
    public static String getLocalIpAddress() {  
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress()) {  
                        String ipaddress = inetAddress.getHostAddress().toString();  
                        // only IPv4 addresses
                        if (inetAddress.getAddress().length == 4) {
                            return ipaddress;
                        }
                    }  
                }  
            }  
        } catch (SocketException ex) {  
        }  
        return "127.0.0.1";  
    }

    public static String constructRequestUrl(String basepath, String method, Object[] extras) {
        StringBuilder builder = new StringBuilder(INITIAL_CAPACITY);
        builder.append("https://").append(YNoteApplication.getInstance().getHost());
        builder.append(basepath);
        if (method != null || (extras != null && extras.length > 0)) {
        	builder.append("?");
        }
        
        if (method != null) {
        	appendParams(builder, "method", method);
        }
        
                
        if (extras != null) {
            for(int i = 0; i<extras.length; i+=2) {
                if(extras[i+1] != null) {
                    builder.append("&").append(extras[i].toString()).append("=").append(extras[i+1].toString());
                }
            }
        }

        return builder.toString();
    }

    public static String constructRequestUrl(String basepath, boolean https) {
        return constructRequestUrl(basepath, null, https);
    }
    
    /**
     * Here the scheme follows the https flag and no "?" is inserted; pairs are appended with "&"
     * exactly as in the version above.
     */
    public static String constructRequestUrl(String basepath, Object[] extras, boolean https) {
        StringBuilder builder = new StringBuilder(INITIAL_CAPACITY);
        builder.append(https?"https://":"http://").append(YNoteApplication.getInstance().getHost());
        builder.append(basepath);        
                
        if (extras != null) {
            for(int i = 0; i<extras.length; i+=2) {
                if(extras[i+1] != null) {
                    builder.append("&").append(extras[i].toString()).append("=").append(extras[i+1].toString());
                }
            }
        }

        return builder.toString();
    }

    /**
     * A null value becomes the text "null". The value is URL-encoded, so key "q" with value "a b"
     * appends "q=a+b".
     */
    public static void appendParams(StringBuilder builder, String key, Object value) {
        String valueStr = "";
        if (value instanceof String) {
        	valueStr = (String) value;
        } else if (value instanceof Number) {
        	valueStr = ((Number) value).toString();
        } else {
        	valueStr = "" + value; 
        }
		builder.append(key).append("=").append(URLEncoder.encode(valueStr));
    }
    
    /**
     * Each Set-Cookie header is split on ";". The text after the first "=" of the first segment
     * beginning with key is returned, and "" is returned when nothing matches.
     */
    public static String getCookie(Response response, String key) {
        List<String> cookies = response.headers("Set-Cookie");
        for (String cookie: cookies) {
            String[] kvs = cookie.split(";");
            for (String kv: kvs) {
                if (kv.startsWith(key)) {
                    int idxEq = kv.indexOf("=");
                    return kv.substring(idxEq + 1);
                }
            }
        }
        return "";
    }

    public static boolean isVaildLink(String fitterText) {
        String reg = "^(http://|https://)?((?:[A-Za-z0-9]+-[A-Za-z0-9]+|[A-Za-z0-9]+)\\.)+([A-Za-z]+)[/\\?\\:]?.*$";
        return fitterText.matches(reg);
    }

    /**
     * These four helpers differ only in the path prefix put before basePath, all over https via
     * constructRequestUrl.
     */
    public static String getYNoteAPI(String basePath, String method, Object[] params) {
        return constructRequestUrl("yws/api/" + basePath, method, params);
    }

    public static String getYNoteMAPI(String basePath, String method, Object[] params) {
        return constructRequestUrl("yws/mapi/" + basePath, method, params);
    }

    public static String getYNoteOpenAPI(String basePath, String method, Object[] params) {
        return constructRequestUrl("yws/open/" + basePath, method, params);
    }

    public static String getYNoteYWSAPI(String basePath, String method, Object[] params) {
        return constructRequestUrl("yws/" + basePath, method, params);
    }
}
