package sk.dorvaro.itimer.old.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import sk.dorvaro.itimer.old.objects.Training;

/**
 * List of the trainings of an extended training (the old twin of sk.dorvaro.itimer.view.DynamicListView,
 * which holds Workouts). A long press picks a row up and dragging moves it in the list given to
 * setTrainings; a long press released in place opens the context menu. Swiping a row sideways over
 * a third of the width reports it to the OnDeleteListener that the Context implements.
 */
public class DynamicListView extends ListView {

    public interface OnDeleteListener {
        void onDelete(Training training);
    }

    private ArrayList<Training> trainings;
    private int dragPosition = INVALID_POSITION;
    private int downPosition = INVALID_POSITION;
    private boolean moved;
    private float downX, downY;

    public DynamicListView(Context context) {
        super(context);
        init();
    }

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
    public void setTrainings(ArrayList<Training> trainings) {
        this.trainings = trainings;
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
                    if (position != INVALID_POSITION && position != dragPosition && trainings != null) {
                        Collections.swap(trainings, position, dragPosition);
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
                } else if (dragPosition == INVALID_POSITION && downPosition != INVALID_POSITION && trainings != null
                        && Math.abs(event.getX() - downX) > getWidth() / 3f
                        && Math.abs(event.getY() - downY) < Math.abs(event.getX() - downX) / 2
                        && getContext() instanceof OnDeleteListener) {
                    ((OnDeleteListener) getContext()).onDelete(trainings.get(downPosition));
                    downPosition = INVALID_POSITION;
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
                boolean picked = dragPosition != INVALID_POSITION;
                dragPosition = INVALID_POSITION;
                if (picked) return true;
                break;
        }
        return super.onTouchEvent(event);
    }
}
