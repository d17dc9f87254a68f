/*
 * Shows a list of shorthand text segments, each with a start-time label and an editable field, and
 * keeps an undo/redo history of edits to the selected segment. Each holder owns one TextWatcher
 * that is re-pointed to its row on every bind, and it records a change only when that row equals
 * selectPosition. selectPosition is set when the user lifts a finger on a field, or when undo or
 * redo targets a row. undoOperation and redoOperation move entries between two stacks and write
 * the text either into a visible holder or into the model, then post a message to place the
 * cursor. setData and setShorthandListItemActionListener must run before the list is laid out,
 * since getItemCount and the touch handler read those fields directly.
 */
package com.youdao.note.data.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.note.data.ShorthandMeta;
import com.youdao.note.ui.WithoutHTMLFormatEditText;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import java.util.List;
import java.util.Stack;

public class ShortHandRecyclerAdapter extends RecyclerView.Adapter<ShortHandRecyclerAdapter.ViewHolder> {
    /**
     * Message code for placing the cursor once an off-screen row has been rebound and scrolled
     * into view.
     */
    private static final int MESSAGE_SCROLL_TO_POSITION = 1;
    private List<ShorthandMeta> mShorthandMetas;
    private boolean mEditable = false;
    private ShorthandListItemActionListener mListener;
    /**
     * Row whose bind calls onUpdateCursorData; it is set from outside through
     * updatePlayingItemPosition.
     */
    private int mPlayingItemPosition;
    /**
     * Kept so undo, redo and the handler can find the holder currently shown for a row.
     */
    private RecyclerView mRecyclerView;

    public ShortHandRecyclerAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setData(List<ShorthandMeta> shorthandMetas) {
        mShorthandMetas = shorthandMetas;
    }

    @Override
    public int getItemCount() {
        return mShorthandMetas.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final ShorthandMeta meta = mShorthandMetas.get(position);
        // The watcher stays with the holder across recycling, so each bind must give it the row
        // now shown; otherwise edits would be recorded against the row the holder showed before.
        viewHolder.myEditTextListener.updatePosition(position);
        viewHolder.textView.setText(UnitUtils.getDuration(meta.getRecordStartTime()));
        isBinding = true;
        viewHolder.editText.setText(meta.getRecordTextContent());
        isBinding = false;
        // Follows the adapter-wide flag from setEnableEdit, so a change there reaches a row only
        // on its next bind.
        viewHolder.editText.setEnabled(mEditable);
        // A new listener is set on each bind so that it captures this bind's position.
        viewHolder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger makes this row the one whose edits are recorded and
                        // written back to the model. Returning false below lets the field still
                        // handle the touch itself.
                        selectPosition = position;
                        mListener.onEditEnable(position, false);
                        break;
                }

                return false;
            }
        });

        if (mPlayingItemPosition == position) {
            updateCursorData(position);
        }
    }

    public void updatePlayingItemPosition(int playingItemPosition) {
        mPlayingItemPosition = playingItemPosition;
    }

    private void updateCursorData(int updateCursorPosition) {
        mListener.onUpdateCursorData(updateCursorPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.ydoc_shorthand_item, viewGroup, false);

        return new ViewHolder(view, new MyEditTextListener());
    }

    /**
     * The watcher is attached once in the constructor, so the same instance serves every later
     * bind of this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public WithoutHTMLFormatEditText editText;
        public TextView textView;
        public MyEditTextListener myEditTextListener;
        public int mPosition;

        public ViewHolder(View viewRoot, MyEditTextListener myEditTextListener) {
            super(viewRoot);
            textView = (TextView)itemView.findViewById(R.id.shorthand_time_text);
            editText = (WithoutHTMLFormatEditText) viewRoot.findViewById(R.id.shorthand_edit_text_list_item);
            this.myEditTextListener = myEditTextListener;
            editText.addTextChangedListener(myEditTextListener);
        }

        public void setTag(int position) {
            mPosition = position;
        }
    }

    public void setEnableEdit(boolean enable) {
        mEditable = enable;
    }

    public void setShorthandListItemActionListener(ShorthandListItemActionListener listener) {
        mListener = listener;
    }

    private int lastPosition = 0;
    /**
     * -1 means no row is selected, so the watchers record nothing until a touch, undo or redo sets
     * a row.
     */
    private int selectPosition = -1;
    /**
     * Runs on the looper of the thread that built the adapter. msg.obj is the cursor offset,
     * applied to the holder for selectPosition after the rebind; if that row is still not laid
     * out, the holder is null and no cursor is placed.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SCROLL_TO_POSITION:
                    final int position = (int)msg.obj;
                    ViewHolder holder = (ViewHolder)mRecyclerView.findViewHolderForAdapterPosition(selectPosition);
                    if (holder != null) {
                        holder.editText.setSelection(position);
                        holder.editText.requestFocus();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public interface ShorthandListItemActionListener {
        public void onEditEnable(int position, boolean scroll);

        public void onUpdateCursorData(int position);

        public void onRedoUndoEnable(boolean enableUndo, boolean enableRedo);
    }

    /**
     * True from an undo or redo call until the posted runnable clears it, so restoring text
     * neither pushes a new entry nor clears the redo stack.
     */
    private boolean         isActiveUndoRedo = false;
    /**
     * Set while a bind writes the model's text into a holder, so that write is not recorded.
     */
    private boolean         isBinding = false;
    private Stack<RedoUndoItem> undoQueue = new Stack<RedoUndoItem>();
    private Stack<RedoUndoItem> redoQueue = new Stack<RedoUndoItem>();
    private class MyEditTextListener implements TextWatcher {
        private int position;
        /**
         * Full text before the change, captured only for the selected row.
         */
        private String preContent;

        public MyEditTextListener() {}

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (position == selectPosition) {
                preContent = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (position == selectPosition && !isActiveUndoRedo && !isBinding) {
                // For example, typing "ab" at offset 3 gives start 3 and count 2, so end is 5, and
                // a later redo puts the cursor at 5.
                int end = start + count;
                addUndoRedoItem(position, preContent, s.toString(), start, end);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (position == selectPosition) {
                if (TextUtils.isEmpty(s)) {
                    // Keeps the model text as "" when the field has been emptied.
                    mShorthandMetas.get(position).setRecordTextContent("");
                } else {
                    mShorthandMetas.get(position).setRecordTextContent(s.toString());
                }
            }

            if (isActiveUndoRedo) {
                // Posted rather than run at once, so the flag stays set for every watcher callback
                // of the current setText and is cleared afterwards; onEditEnable is then told with
                // scroll true.
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onEditEnable(position, true);
                        isActiveUndoRedo = false;
                    }
                });
            }
        }
    }

    private void addUndoRedoItem(int position, String preContent, String curContent, int start, int end) {
        RedoUndoItem mItem = new RedoUndoItem();
        mItem.position = position;
        mItem.preContent = preContent;
        mItem.curContent = curContent;
        mItem.start = start;
        mItem.end = end;

        undoQueue.push(mItem);
        // A new edit invalidates redo history, so the listener is told undo is on and redo is off.
        redoQueue.clear();
        lastPosition = position;
        mListener.onRedoUndoEnable(true, false);
    }

    public void undoOperation() {
        if (undoQueue.size() > 0) {
            isActiveUndoRedo = true;
            mListener.onRedoUndoEnable(true, true);

            RedoUndoItem item = undoQueue.peek();
            undoQueue.pop();
            int position = item.position;
            String content = item.preContent;
            int start = item.start;
            // Set before setText, so afterTextChanged treats this row as selected and writes the
            // restored text into the model.
            selectPosition = position;

            ViewHolder holder = (ViewHolder)mRecyclerView.findViewHolderForAdapterPosition(selectPosition);
            // With the row on screen, setText fires the watcher, which updates the model without
            // recording, and the cursor goes to where the undone change began.
            if (holder != null) {
                holder.editText.setText(content);
                holder.editText.requestFocus();
                holder.editText.setSelection(start);
            } else {
                // With the row off screen, the model is changed directly, the row is rebound and
                // scrolled to, and the queued message sets the cursor afterwards.
                ShorthandMeta tmp = mShorthandMetas.get(position);
                tmp.setRecordTextContent(content);
                mShorthandMetas.set(position, tmp);
                notifyItemChanged(position);
                mRecyclerView.scrollToPosition(position);
                lastPosition = position;
                mHandle.sendMessage(Message.obtain(mHandle, MESSAGE_SCROLL_TO_POSITION, start));
            }

            // Once the last entry is undone, undo is disabled while redo stays enabled.
            if (undoQueue.size() == 0) {
                mListener.onRedoUndoEnable(false, true);
            }

            // The undone entry becomes the next redo.
            redoQueue.push(item);
        }
    }

    /**
     * Mirrors undoOperation, but restores the text after the change and puts the cursor at its
     * end.
     */
    public void redoOperation() {
        if (redoQueue.size() > 0) {
            isActiveUndoRedo = true;
            mListener.onRedoUndoEnable(true, true);

            RedoUndoItem item = redoQueue.peek();
            redoQueue.pop();
            int position = item.position;
            String content = item.curContent;
            int end = item.end;
            selectPosition = position;

            ViewHolder holder = (ViewHolder)mRecyclerView.findViewHolderForAdapterPosition(selectPosition);
            if (holder != null) {
                holder.editText.setText(content);
                holder.editText.requestFocus();
                holder.editText.setSelection(end);
            } else {
                ShorthandMeta tmp = mShorthandMetas.get(position);
                tmp.setRecordTextContent(content);
                mShorthandMetas.set(position, tmp);
                notifyItemChanged(position);
                mRecyclerView.scrollToPosition(position);
                lastPosition = position;
                mHandle.sendMessage(Message.obtain(mHandle, MESSAGE_SCROLL_TO_POSITION, end));
            }

            if (redoQueue.size() == 0) {
                mListener.onRedoUndoEnable(true, false);
            }

            // The redone entry becomes undoable again.
            undoQueue.push(item);
        }
    }

    /**
     * One recorded change: its row, the full text before and after, and the start and end offsets
     * of the new text.
     */
    private class RedoUndoItem {
        int position;
        String preContent;
        String curContent;
        int start;
        int end;
    }
}
