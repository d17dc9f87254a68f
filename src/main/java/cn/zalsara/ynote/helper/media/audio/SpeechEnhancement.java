/*
 * Wraps a native speech-enhancement library behind one shared instance. Around the native
 * enhanceSpeech call it converts 16-bit little-endian PCM between bytes, shorts and floats scaled
 * by 32767. The static initializer tries to load the library and sets NOISE_SUPPORT from the
 * result. The denoise methods convert their input to floats, run enhanceSpeech and convert back,
 * and a null input yields null without reaching native code. reset calls resetSpeechEnhancer with
 * a sample rate, 8000 by default.
 */
package cn.zalsara.ynote.helper.media.audio;

import android.util.Log;

public class SpeechEnhancement {

    /**
     * True when assertions are off for this class, so the odd-length check in
     * denoiseIncreamentally(byte[], int) runs only with assertions enabled.
     */
    private static final boolean assertionsDisabled = !SpeechEnhancement.class.desiredAssertionStatus();

    static final int defualtSampleRate = 8000;

    private static boolean loadLibSuccess = false;

    /**
     * Bytes per 16-bit sample, used to turn a count of returned samples back into a byte count.
     */
    protected static final int kByteOfData = 2;

    private static final SpeechEnhancement SINGLE_INSTANCE = new SpeechEnhancement();


    public final static boolean NOISE_SUPPORT;

    static {
        // A missing or unloadable library is caught rather than thrown, which leaves
        // loadLibSuccess false and therefore NOISE_SUPPORT false.
        try {
            System.loadLibrary("SpeechEnhancement");
            loadLibSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            loadLibSuccess = false;
        }
        NOISE_SUPPORT =AudioUtil.canNoiseSuppressor() && loadLibSuccess;

        Log.d("SpeechEnhancement", "SpeechEnhancement.NOISE_SUPPORT=" + NOISE_SUPPORT);
    }


    public void reset(){
        resetSpeechEnhancer(defualtSampleRate);
    }

    public void reset(int sampleRate){
        resetSpeechEnhancer(sampleRate);
        Log.d("SpeechEnhancement", "SpeechEnhancement.reset=" + sampleRate);
    }


    public float[] denoiseIncreamentally(byte[] data, int items)
    {
        // items is a byte count; an odd count would leave half a sample, which
        // byteArray2FloatArray drops when it divides by 2.
        if (!assertionsDisabled && items % 2 != 0)
            throw new AssertionError();
        else
            return denoiseIncreamentally(byteArray2FloatArray(data, items));
    }

    public float[] byteArray2FloatArray(byte data[], int items)
    {
        float retVal[] = null;
        if (data == null)
        {
            retVal = null;
        } else
        {
            retVal = new float[items / 2];
            for (int i = 0; i < retVal.length; i++)
            {
                // Little-endian, so the even byte is the low half; bytes 0x00, 0x80 give -32768,
                // which scales to about -1.00003.
                short val = (short)(data[i * 2] & 0xff | (data[i * 2 + 1] & 0xff) << 8);
                retVal[i] = (float)val / 32767F;
            }

        }
        return retVal;
    }

    public byte[] floatArray2ByteArray(float data[], int items)
    {
        byte retVal[] = null;
        if (data == null)
        {
            retVal = null;
        } else
        {
            retVal = new byte[items * 2];
            for (int i = 0; i < items; i++)
            {
                // The float-to-int cast truncates toward zero, then only the low 16 bits are kept;
                // 0.5 gives 16383, written as 0xFF then 0x3F.
                short val = (short)(int)(data[i] * 32767F);
                retVal[i * 2] = (byte)(val & 0xff);
                retVal[i * 2 + 1] = (byte)(val >> 8 & 0xff);
            }

        }
        return retVal;
    }


    public native boolean resetSpeechEnhancer(int param);

    public native float[] enhanceSpeech(float afin[]);

    // 单例
    private SpeechEnhancement() {
    }

    public static SpeechEnhancement getSingleInstance() {
        return SINGLE_INSTANCE;
    }

    private double convertToDouble(short sdata[], int idx)
    {
        return (double)sdata[idx] / 32767D;
    }

    private short[] floatArray2ShortArray(float data[])
    {
        short ret[];
        if (data == null)
        {
            ret = null;
        } else
        {
            ret = new short[data.length];
            for (int i = 0; i < data.length; i++)
            {
                ret[i] = (short)(int)(data[i] * 32767F);
            }

        }
        return ret;
    }

    private float[] shortArray2FloatArray(short data[], int len)
    {
        float ret[];
        if (data == null)
        {
            ret = null;
        } else
        {
            ret = new float[len];
            for (int i = 0; i < len; i++)
            {
                ret[i] = (float)data[i] / 32767F;
            }

        }
        return ret;
    }


    /**
     * len counts bytes here, and the result's length is whatever enhanceSpeech returns, not
     * necessarily len / 2.
     */
    public short[] denoiseIncreamentallyShortArray(byte[] data, int len)
    {
        short ret[];
        if (data == null)
        {
            ret = null;
        } else
        {
            float afin[] = byteArray2FloatArray(data, len);
            float afout[] = enhanceSpeech(afin);
            ret = floatArray2ShortArray(afout);
        }
        return ret;
    }

    /**
     * Here len counts samples, and only the first len shorts of data are converted.
     */
    public short[] denoiseIncreamentallyShortArray(short[] data, int len)
    {
        short ret[];
        if (data == null)
        {
            ret = null;
        } else
        {
            float afin[] = shortArray2FloatArray(data, len);
            float afout[] = enhanceSpeech(afin);
            ret = floatArray2ShortArray(afout);
        }
        return ret;
    }


    public float[] denoiseIncreamentally(float[] fs) {

        float[] ret;
        if (fs == null)
        {
            ret = null;
        } else
        {
            ret = enhanceSpeech(fs);

        }
        return ret;
    }


}
