/*
 * A Markdown formatting bar inflated from a layout, with six image buttons. Each click is routed
 * by view id to the matching method of a MarkdownEditActionListener. The bar only forwards taps
 * and keeps no formatting state, so what a button inserts depends entirely on the listener.
 */
package com.youdao.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youdao.note.yz.R;

public class MarkdownEditFooterBar extends FrameLayout implements View.OnClickListener{

	private ImageView mBoldView;
	private ImageView mUnorderedListView;
	private ImageView mHeadingView;
	private ImageView mHorizontalRuleView;
	private ImageView mQuotoView;
	private ImageView mInsertLinkView;
	private MarkdownEditActionListener mMarkdownEditActionListener;

	/**
	 * Only the attribute-set constructor exists, so the bar is created by layout inflation or by
	 * code that passes an AttributeSet.
	 */
	public MarkdownEditFooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.markdown_main_edit_footer_bar, this);
		initview();
	}

	private void initview() {
		mHeadingView = (ImageView) findViewById(R.id.heading);
		mHeadingView.setOnClickListener(this);
		mBoldView = (ImageView) findViewById(R.id.bold);
		mBoldView.setOnClickListener(this);
		mHorizontalRuleView = (ImageView) findViewById(R.id.horizontal_rule);
		mHorizontalRuleView.setOnClickListener(this);
		mQuotoView = (ImageView) findViewById(R.id.quoto);
		mQuotoView.setOnClickListener(this);
		mUnorderedListView = (ImageView) findViewById(R.id.unordered_list);
		mUnorderedListView.setOnClickListener(this);
		mInsertLinkView = (ImageView) findViewById(R.id.insert_link);
		mInsertLinkView.setOnClickListener(this);
	}

	/**
	 * The listener must be set before any button is tapped, because every branch calls it without
	 * a null check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bold:
			mMarkdownEditActionListener.onBold();
			break;
		case R.id.unordered_list:
			mMarkdownEditActionListener.onUnorderedList();
			break;
		case R.id.heading:
			mMarkdownEditActionListener.onHeading();
			break;
		case R.id.horizontal_rule:
			mMarkdownEditActionListener.onHorizontalRule();
			break;
		case R.id.quoto:
			mMarkdownEditActionListener.onQuoto();
			break;
		case R.id.insert_link:
			mMarkdownEditActionListener.onInsertLink();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the current listener; later clicks go only to the new one.
	 */
	public void setMarkdownEditActionListener(
			MarkdownEditActionListener markdownEditActionListener) {
		this.mMarkdownEditActionListener = markdownEditActionListener;
	}

	/**
	 * Callbacks the bar fires, one per toolbar button.
	 */
	public interface MarkdownEditActionListener {

		public void onBold();
		public void onHeading();
		public void onHorizontalRule();
		public void onQuoto();
		public void onUnorderedList();
		public void onInsertImage();
		public void onInsertLink();
	}

}
