/*
 * Builds one non-image resource meta from one or more contact vCard URIs. Each contact is looked
 * up in ContactsContract by its lookup key. The display names, joined by commas, become the file
 * name. The phone numbers, as HTML lines, become the resource source. A URI holding several vCards
 * is split first, so every contact is handled by the same loop.
 */
package com.youdao.note.task.local;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.ResourceUtils;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AddVCardResourceTask extends AbsAddResourceTask<BaseResourceMeta> {
    /**
     * Resource type passed to ResourceUtils.genEmptyResourceMeta; a type that yields an
     * ImageResourceMeta is rejected in doAddResource.
     */
    private int type;
    private String ownerId;

    public AddVCardResourceTask(int type, String ownerId, long limit, Uri... uris) {
        super(uris);
        this.type = type;
        this.ownerId = ownerId;
        // -1 means no limit was given
        if (limit != -1L) {
            // Otherwise the inherited limit field keeps the value it already had.
            this.limit = limit;
        }
    }

    @Override
    protected BaseResourceMeta doAddResource(Uri uri) throws Exception {
        BaseResourceMeta resourceMeta = ResourceUtils.genEmptyResourceMeta(type, ownerId);
        if (resourceMeta instanceof ImageResourceMeta) {
            // Image resources are refused here, so the task fails instead of building a contact
            // card from an image URI.
            throw new RuntimeException("You should use AddImageResourceTask");
        } else {
            ContentResolver cr = YNoteApplication.getInstance().getContentResolver();
            Resources res = YNoteApplication.getInstance().getResources();
            List<Uri> uris = new ArrayList<Uri>();
            if (FileUtils.isMultipleVCard(uri)) {
                // A multi-contact vCard URI is expanded into one URI per contact, so each loop
                // pass queries a single lookup key.
                uris.addAll(FileUtils.splitMultipleVCardUri(uri));
            } else {
                uris.add(uri);
            }
            StringBuilder titleBuffer = new StringBuilder();
            StringBuilder contentBuffer = new StringBuilder();
            for (Uri vUri : uris) {
                // The third path segment is taken as the contact lookup key; a URI with fewer than
                // three segments throws IndexOutOfBoundsException.
                String lookupKey = Uri.encode(vUri.getPathSegments().get(2));
                Cursor mcursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER},
                        ContactsContract.Contacts.LOOKUP_KEY + "=?", new String[] {lookupKey}, null);
                try {
                // A contact that is not found adds nothing, neither a name nor a phone block.
                if (mcursor != null && mcursor.moveToFirst()) {
                    String name = mcursor.getString(0);
                    titleBuffer.append(name + ", ");
                    // Column 1 is HAS_PHONE_NUMBER; the phone query runs only when it is positive,
                    // so a contact without numbers adds its name to the title but nothing to the
                    // content.
                    if (mcursor.getInt(1) > 0) {
                        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.LABEL
                        }, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?", new String[] {lookupKey}, null);
                        try {
                        if (cursor != null && cursor.moveToFirst()) {
                            // Each contact block has the name, the phone heading string, one line
                            // per number, then an empty line, e.g. "Alice<br />heading<br />123
                            // Mobile<br /><br />".
                            contentBuffer.append(name + "<br />");
                            contentBuffer.append(res.getString(R.string.vcard_phone_str) + "<br />");
                            do {
                                String tag = cursor.getString(2);
                                // getTypeLabel turns the numeric phone type into a readable label
                                // and uses the custom LABEL column for custom types; a space
                                // separates it from the number.
                                tag = " " + ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, cursor.getInt(0), tag).toString();
                                contentBuffer.append(cursor.getString(1) + tag + "<br />");
                            } while (cursor.moveToNext());
                            contentBuffer.append("<br />");
                        }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
                } finally {
                    if (mcursor != null) {
                        mcursor.close();
                    }
                }
            }

            // The title ends with ", ", so the last two characters are cut: "Alice, Bob, " has
            // length 12 and becomes "Alice, Bob". When no contact was found, the length is 0 and
            // the file name is left unset.
            int tempTitlelen = titleBuffer.length();
            if (tempTitlelen - 2 > 0) {
                resourceMeta.setFileName(titleBuffer.substring(0, tempTitlelen - 2));
            }
            // The source is set even when empty, which happens when no found contact had a phone
            // number.
            resourceMeta.setSrc(contentBuffer.toString());
        }
        return resourceMeta;
    }
}
