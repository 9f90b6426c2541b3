package sk.dorvaro.itimer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import sk.dorvaro.itimer.objects.Workout;

/**
 * List of the parts of an extended workout. A long press picks an item up and dragging moves it
 * in the list given to setIntervals; a long press released in place opens the context menu.
 * Swiping an item sideways over a third of the width reports it to the OnDeleteListener that the
 * Context implements. The legacy twin, sk.dorvaro.itimer.old.view.DynamicListView, lists Trainings.
 */
public class DynamicListView extends ListView {

    public interface OnDeleteListener {
        void onDelete(Workout workout);
    }

    private ArrayList<?> items;
    private int dragPosition = INVALID_POSITION;
    private int downPosition = INVALID_POSITION;
    private boolean moved;
    private float downX, downY;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                moved = false;
                return true;
            }
        });
    }

    /**
     * The list the adapter shows; dragging reorders it.
     */
    public void setIntervals(ArrayList<Workout> list) {
        items = list;
    }

    protected void setItems(ArrayList<?> list) {
        items = list;
    }

    /**
     * Reports a swiped-out item to the Context; false when the Context does not listen.
     */
    protected boolean delete(Object item) {
        if (!(getContext() instanceof OnDeleteListener)) return false;
        ((OnDeleteListener) getContext()).onDelete((Workout) item);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    int position = pointToPosition((int) event.getX(), (int) event.getY());
                    if (position != INVALID_POSITION && position != dragPosition && items != null) {
                        Collections.rotate(items.subList(Math.min(position, dragPosition),
                                Math.max(position, dragPosition) + 1), position > dragPosition ? -1 : 1);
                        dragPosition = position;
                        moved = true;
                        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragPosition != INVALID_POSITION && !moved) {
                    showContextMenuForChild(getChildAt(dragPosition - getFirstVisiblePosition()));
                } else if (dragPosition == INVALID_POSITION && downPosition != INVALID_POSITION && items != null
                        && Math.abs(event.getX() - downX) > getWidth() / 3f
                        && Math.abs(event.getY() - downY) < Math.abs(event.getX() - downX) / 2
                        && delete(items.get(downPosition))) {
                    downPosition = INVALID_POSITION;
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = dragPosition != INVALID_POSITION;
                dragPosition = INVALID_POSITION;
                if (dragged) return true;
                break;
        }
        return super.onTouchEvent(event);
    }
}
