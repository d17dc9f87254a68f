package com.youdao.note.data.resource;

import java.io.Serializable;

/**
 * A resource meta handed to add-resource listeners.
 */
public interface IResourceMeta extends Serializable {
    String getResourceId();
}
