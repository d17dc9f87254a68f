/*
 * Maps a degree value to a Rotation constant.
 */
package com.youdao.note.tool.img;

public class RotationUtils {
    /**
     * Declaration order is not degree order, and RealTimeDetector sends the ordinal to native
     * code, so reordering these changes the values sent.
     */
    public enum Rotation {
        Rotation_180, Rotation_0, Rotation_270, Rotation_90
    }

    public static Rotation getRotationByDegree(int rotation) {
        switch (rotation) {
        case 0:
            return Rotation.Rotation_0;

        case 90:
            return Rotation.Rotation_90;

        case 180:
            return Rotation.Rotation_180;

        case 270:
            return Rotation.Rotation_270;
        }

        // Any other value, such as 45, -90 or 360, falls back to Rotation_0.
        return Rotation.Rotation_0;
    }
}
