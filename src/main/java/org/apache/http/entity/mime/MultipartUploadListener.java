package org.apache.http.entity.mime;

/**
 * Told how many bytes of an upload have just been sent.
 */
public interface MultipartUploadListener {
    void onUploaded(long size);
}
