/*
 * Plugs into retrofit as a converter factory. Only calls whose declared return type is exactly
 * Bitmap get a converter, which decodes the whole body stream into an image and closes the body in
 * a finally block, even when decoding throws.
 */
package com.youdao.note.task.network.convertor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Lets retrofit calls declared to return a Bitmap decode the response body as an image.
 */
public class BitmapConverterFactory extends Converter.Factory {

    public static BitmapConverterFactory create() {
        return new BitmapConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Returning null tells retrofit this factory does not handle the type, so retrofit asks
        // the next registered factory.
        if (type != Bitmap.class) {
            return null;
        }
        return new Converter<ResponseBody, Bitmap>() {
            @Override
            public Bitmap convert(ResponseBody value) throws IOException {
                try {
                    return BitmapFactory.decodeStream(value.byteStream());
                } finally {
                    value.close();
                }
            }
        };
    }
}
