package sk.dorvaro.itimer.old.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import sk.dorvaro.itimer.old.objects.Training;

/**
 * List of the trainings of an extended training: the legacy twin of sk.dorvaro.itimer.view.DynamicListView,
 * whose drag (reorder the list given to setTrainings), long press (context menu) and swipe (delete) it
 * shares; a swiped-out row goes to the OnDeleteListener that the Context implements.
 */
public class DynamicListView extends sk.dorvaro.itimer.view.DynamicListView {

    public interface OnDeleteListener {
        void onDelete(Training training);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list the adapter shows; dragging reorders it.
     */
    public void setTrainings(ArrayList<Training> trainings) {
        setItems(trainings);
    }

    @Override
    protected boolean delete(Object item) {
        if (!(getContext() instanceof OnDeleteListener)) return false;
        ((OnDeleteListener) getContext()).onDelete((Training) item);
        return true;
    }
}
