package com.youdao.note.data.resource;

import java.io.Serializable;

/**
 * A character written by hand, handed to the handwriting editor.
 */
public class HandwriteCharacter implements Serializable {
    private static final long serialVersionUID = 1L;
}
