/*
 * Stores camera settings in a private preferences file named CameraService, reached through a
 * lazily created singleton. setSharedPreferences must run first: until then the getters return
 * their defaults and the setters do nothing. Each setter writes with commit, which blocks until
 * the value is stored.
 */
package com.youdao.note.camera;

import android.content.Context;
import android.content.SharedPreferences;

public class CameraSharedPreferences {

    private SharedPreferences mSharedPreferences;
    private static CameraSharedPreferences mInstance;

    public static CameraSharedPreferences getInstance(){
        if (mInstance == null){
            mInstance = new CameraSharedPreferences();
        }
        return mInstance;
    }

    public void setSharedPreferences(Context context){
        mSharedPreferences = context.getSharedPreferences("CameraService", Context.MODE_PRIVATE);
    }

    public boolean hasShowedScanTextGuide(){
        // Stays false until setShowScanTextGuide runs; nothing here sets it back to false.
        return mSharedPreferences != null ? mSharedPreferences.getBoolean("has_show_scan_text_guide", false) : false;
    }

    public void setShowScanTextGuide(){
        if (mSharedPreferences != null){
            mSharedPreferences.edit().putBoolean("has_show_scan_text_guide", true).commit();
        }
    }

    public boolean isOpenFlashlamp(){
        // Flash and grid both default to true when nothing is stored.
        return mSharedPreferences != null ? mSharedPreferences.getBoolean("is_open_flash_lamp", true) : true;
    }

    public void setOpenFlashlamp(boolean isOpen){
        if (mSharedPreferences != null){
            mSharedPreferences.edit().putBoolean("is_open_flash_lamp", isOpen).commit();
        }
    }

    public boolean isShowGrid(){
        return mSharedPreferences != null ? mSharedPreferences.getBoolean("is_show_grid", true) : true;
    }

    public void setShowGrid(boolean isShow){
        if (mSharedPreferences != null){
            mSharedPreferences.edit().putBoolean("is_show_grid", isShow).commit();
        }
    }

    public int getFlashlampState(){
        // The same default, 258, is returned when the key is absent and when preferences are not
        // yet set.
        return mSharedPreferences != null ? mSharedPreferences.getInt("flash_lamp_state", 258) : 258;
    }

    public void setFlashlampState(int flashlampState){
        if (mSharedPreferences != null){
            mSharedPreferences.edit().putInt("flash_lamp_state", flashlampState).commit();
        }
    }

}
