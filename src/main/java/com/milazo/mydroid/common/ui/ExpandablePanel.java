/*
 * Builds a vertical panel whose content child grows or shrinks when its handle child is clicked.
 * The constructor reads the two child ids, the collapsed height and the duration from XML
 * attributes. onFinishInflate then resolves the children, gives the content its starting height
 * and hooks the click. toggle flips mExpanded and animates the content's layout height, either to
 * its measured full height or back to the collapsed height. The optional listener is told of the
 * new state when the animation starts, not when it ends.
 */
package com.milazo.mydroid.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.milazo.mydroid.common.R;

/**
 * Vertical container whose handle child expands or collapses its content child when clicked. The
 * content starts collapsed to collapsedHeight and is resized over animationDuration ms.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	private final int mHandleId;
	private final int mContentId;
	private final int mCollapsedHeight;
	private final int mAnimationDuration;

	private View mHandle;
	private View mContent;
	private boolean mExpanded = false;
	private OnExpandListener mListener;

	public ExpandablePanel(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setOrientation(VERTICAL);

		// Attributes left out of the XML default to 0; a duration of 0 makes each change take no
		// time.
		TypedArray a = pContext.obtainStyledAttributes(pAttrs, R.styleable.ExpandablePanel, 0, 0);
		mHandleId = a.getResourceId(R.styleable.ExpandablePanel_handle, 0);
		mContentId = a.getResourceId(R.styleable.ExpandablePanel_content, 0);
		mCollapsedHeight = a.getDimensionPixelSize(R.styleable.ExpandablePanel_collapsedHeight, 0);
		mAnimationDuration = a.getInteger(R.styleable.ExpandablePanel_animationDuration, 0);
		// The TypedArray goes back to a shared pool, so every value is copied into a field before
		// recycling and the array is not read afterwards.
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// The height is written straight into the layout params without requestLayout; this relies
		// on onFinishInflate running before the panel's first layout pass.
		mContent.getLayoutParams().height = mCollapsedHeight;
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View pView) {
				toggle();
			}
		});
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setOnExpandListener(OnExpandListener pListener) {
		mListener = pListener;
	}

	private void toggle() {
		// The flag changes before the animation runs, so isExpanded already reports the target
		// state while the content is still moving.
		mExpanded = !mExpanded;
		if (mExpanded) {
			// The content's full height is measured at the panel's width, then kept as
			// WRAP_CONTENT once the animation ends so that it follows later text changes.
			mContent.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Example: content 0 px high that measures 240 px at the panel's width animates 0 →
			// 240, then its height is set to WRAP_CONTENT.
			animateContent(mContent.getHeight(), mContent.getMeasuredHeight(), LayoutParams.WRAP_CONTENT);
			if (mListener != null) {
				mListener.onExpand(mHandle, mContent);
			}
		} else {
			// When collapsing, the end height equals the animation's target, so the end listener
			// changes nothing visible.
			animateContent(mContent.getHeight(), mCollapsedHeight, mCollapsedHeight);
			if (mListener != null) {
				mListener.onCollapse(mHandle, mContent);
			}
		}
	}

	private void animateContent(int pFrom, int pTo, final int pFinalHeight) {
		ValueAnimator animator = ValueAnimator.ofInt(pFrom, pTo);
		animator.setDuration(mAnimationDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator pAnimator) {
				// Each frame writes the interpolated height, and requestLayout makes the parent
				// lay the content out again at that size.
				mContent.getLayoutParams().height = (Integer) pAnimator.getAnimatedValue();
				mContent.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator pAnimator) {
				// This final write differs from the last animated value only on expand, where it
				// switches from a fixed pixel height to WRAP_CONTENT.
				mContent.getLayoutParams().height = pFinalHeight;
				mContent.requestLayout();
			}
		});
		animator.start();
	}
}
