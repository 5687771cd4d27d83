package melvaren.feng.nfctag.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.List;

import expandable.ButtonEventListener;

/**
 * Image buttons in two columns. Item 0 is always shown, on the right, and opens or closes the
 * others, which stand in a column to its left and end at its bottom edge; a tap on item i reports
 * onButtonClicked(i) and closes them again. Child i is item i.
 */
public class AllAngleExpandableButton extends GridLayout {
    private ButtonEventListener listener;
    private boolean expanded;

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonItems(List<ExpandableMenuItem> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ExpandableMenuItem item = items.get(i);
            ImageView view = new ImageView(getContext());
            view.setImageResource(item.iconRes);
            view.setPadding(item.padding, item.padding, item.padding, item.padding);
            view.setBackgroundColor(item.color);
            final int index = i;
            view.setOnClickListener(v -> onItemClick(index));
            LayoutParams params = i == 0
                    ? new LayoutParams(spec(0, items.size() - 1, BOTTOM), spec(1))
                    : new LayoutParams(spec(i - 1), spec(0));
            addView(view, params);
        }
        setExpanded(false);
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    private void onItemClick(int index) {
        if (index == 0) {
            setExpanded(!expanded);
            if (listener != null) {
                if (expanded) {
                    listener.onExpand();
                } else {
                    listener.onCollapse();
                }
            }
            return;
        }
        if (listener != null) {
            listener.onButtonClicked(index);
        }
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }
}
