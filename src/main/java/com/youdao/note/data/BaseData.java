package com.youdao.note.data;

import java.io.Serializable;

/**
 * Base of every data object that tasks hand to their listeners.
 */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;
}
