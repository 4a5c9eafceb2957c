package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one crumb per back-stack entry of the activity's support FragmentManager, labelled with the
 * entry's breadcrumb title. A tap on a crumb goes to the OnBreadCrumbClickListener and, unless it
 * returns true, pops the back stack to that entry.
 */
public class FragmentBreadCrumbs extends LinearLayout implements FragmentManager.OnBackStackChangedListener {

	public interface OnBreadCrumbClickListener {
		boolean onBreadCrumbClick(FragmentManager.BackStackEntry backStackEntry, int flags);
	}

	private FragmentActivity mActivity;
	private OnBreadCrumbClickListener mOnBreadCrumbClickListener;

	public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setActivity(FragmentActivity activity) {
		mActivity = activity;
		activity.getSupportFragmentManager().addOnBackStackChangedListener(this);
		onBackStackChanged();
	}

	public void setOnBreadCrumbClickListener(OnBreadCrumbClickListener listener) {
		mOnBreadCrumbClickListener = listener;
	}

	@Override
	public void onBackStackChanged() {
		removeAllViews();
		final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		for (int i = 0; i < count; i++) {
			final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
			TextView crumb = new TextView(getContext());
			crumb.setPadding(12, 0, 12, 0);
			crumb.setText(entry.getBreadCrumbTitle() + (i < count - 1 ? "  >" : ""));
			crumb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnBreadCrumbClickListener == null || !mOnBreadCrumbClickListener.onBreadCrumbClick(entry, 0)) {
						fragmentManager.popBackStack(entry.getId(), 0);
					}
				}
			});
			addView(crumb);
		}
	}
}
