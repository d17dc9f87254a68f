/*
 * Drives the group global search, starting from MainActivity's group tab. openSearch clicks the
 * group list's second header and builds the GroupGlobalSearchActivity it starts. editText and list
 * walk a view tree depth first to find the first EditText or ListView. One test seeds 26 messages,
 * calls the search page's JavaScript interface directly as if a result were tapped, and checks
 * that the result page selects the hit. The other saves a note-search query and a group search,
 * then checks that the suggestion list offers only the group one.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.group.GroupChatMsgSearchResultActivity;
import com.youdao.note.activity2.group.GroupGlobalSearchActivity;
import com.youdao.note.yz.R;
import com.youdao.note.yz.provider.SearchSuggestProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The group tab's search: a search is remembered and offered again as the user types, apart from the note search's;
 * a message found opens the group's chat at it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest extends GroupTestBase {

    /**
     * Depth first, returning the first EditText in child order, including the root itself; returns
     * null when the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the loop condition ends the loop at once for leaf views, before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private GroupGlobalSearchActivity openSearch(MainActivity main) {
        ListView groups = (ListView) groupEntry(main).getView().findViewById(android.R.id.list);
        // the second header of the group list is the search box
        groups.getAdapter().getView(1, null, groups).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupGlobalSearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GroupGlobalSearchActivity.class, intent).setup().get();
    }

    /**
     * Unlike editText, this checks only children and never the root. It returns the first ListView
     * found depth first, or null if there is none.
     */
    private static ListView list(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ((ViewGroup) view).getChildAt(i) instanceof ListView ? ((ViewGroup) view).getChildAt(i)
                    : list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return (ListView) found;
            }
        }
        return null;
    }

    @Test
    public void foundMessageOlderThanTheNewestIsShown() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        String send = "/yws/api/group/" + groupId + "/chat?method=send";
        long hit = new JSONObject(StartTest.callServer(mServer, "owner", "pw123456", send, "type=0&msg=opening e4"))
                .getLong("id");
        // Twenty-five later messages follow the hit, so opening e4 is older than the newest
        // message and the result page must still reach it.
        for (int i = 0; i < 25; i++) {
            StartTest.callServer(mServer, "owner", "pw123456", send, "type=0&msg=move " + i);
        }
        MainActivity main = signInOnGroupTab();
        ListView groups = (ListView) groupEntry(main).getView().findViewById(android.R.id.list);
        StartTest.waitFor(() -> texts(groups).contains("Chess"));
        GroupGlobalSearchActivity search = openSearch(main);
        // the search page's tap on a message found
        search.new SearchJavascriptInterface(search).openMessage(String.valueOf(groupId), String.valueOf(hit));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(GroupChatMsgSearchResultActivity.class.getName(), intent.getComponent().getClassName());
        GroupChatMsgSearchResultActivity result = Robolectric.buildActivity(GroupChatMsgSearchResultActivity.class,
                intent).setup().get();
        ListView messages = list(result.getWindow().getDecorView());
        // The row text checked is the sender's id, then a colon, then the message.
        StartTest.waitFor(() -> items(messages).contains("owner@163.com:opening e4"));
        // The selected position must equal the hit's index, so the list must be positioned on the
        // found message rather than at its start.
        assertEquals(items(messages).indexOf("owner@163.com:opening e4"), messages.getSelectedItemPosition());
    }

    @Test
    public void pastGroupSearchIsSuggestedAlone() {
        MainActivity main = signInOnGroupTab();
        // a query of the personal note search is kept apart
        new SearchRecentSuggestions(main, SearchSuggestProvider.AUTHORITY, SearchSuggestProvider.MODE)
                .saveRecentQuery("chess notes", null);
        GroupGlobalSearchActivity search = openSearch(main);
        // the action bar's menu, as the window builds it
        Menu menu = new PopupMenu(search, search.findViewById(R.id.suggestion_list)).getMenu();
        search.onCreateOptionsMenu(menu);
        EditText box = editText(menu.findItem(R.id.menu_search).getActionView());
        box.setText("chess openings");
        // IME_ACTION_SEARCH submits chess openings as a search, and the box is then cleared.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("");

        ListView suggestions = (ListView) search.findViewById(R.id.suggestion_list);
        // The text is set again on each poll until the suggestion list becomes visible.
        StartTest.waitFor(() -> {
            box.setText("chess");
            return suggestions.getVisibility() == View.VISIBLE;
        });
        // the group search and the list's footer only
        assertEquals(2, suggestions.getAdapter().getCount());
        // Each item is a Cursor positioned on its row, and the query column is read from it.
        Cursor first = (Cursor) suggestions.getAdapter().getItem(0);
        assertEquals("chess openings", first.getString(first.getColumnIndex("query")));
    }
}
