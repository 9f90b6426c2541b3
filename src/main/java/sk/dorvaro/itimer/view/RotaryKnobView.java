package sk.dorvaro.itimer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Dial of the exercise screen: a circle in the back colour with an arc of the set angle (clockwise
 * from the top) and a centre in the centre colour. Unless locked, a touch turns the arc to it.
 */
public class RotaryKnobView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int colorArc, colorBack, colorCenter;
    private boolean locked;
    private float angle;

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotaryKnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes theme attribute ids (e.g. R.attr.colorAccent) and resolves them in the theme of ctx.
     */
    public void setColors(Context ctx, int attrArc, int attrBack, int attrCenter) {
        colorArc = resolveColor(ctx, attrArc);
        colorBack = resolveColor(ctx, attrBack);
        colorCenter = resolveColor(ctx, attrCenter);
        invalidate();
    }

    private static int resolveColor(Context ctx, int attr) {
        TypedValue value = new TypedValue();
        ctx.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(colorBack);
        canvas.drawOval(oval, paint);
        paint.setColor(colorArc);
        canvas.drawArc(oval, -90, angle, true, paint);
        paint.setColor(colorCenter);
        oval.inset(size / 10, size / 10);
        canvas.drawOval(oval, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        angle = (float) (degrees < 0 ? degrees + 360 : degrees);
        invalidate();
        return true;
    }
}
