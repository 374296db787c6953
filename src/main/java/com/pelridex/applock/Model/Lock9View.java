/*
 * Draws a 3x3 unlock grid of nine child nodes numbered 1 to 9, left to right and top to bottom,
 * and records the order in which a finger passes over them. Down and move events select nodes into
 * the ordered list nodes, optionally adding a skipped middle node first, and each addition
 * notifies the callback; lifting the finger reports the complete pattern and then clears it.
 * onDraw joins the selected node centres and draws a loose line to the finger. Node images and
 * line colour come from theme file paths in shared preferences, falling back to bundled drawables
 * and white. init must set the default drawables before the nodes are created, because every node
 * reads them from the enclosing view.
 */
package com.pelridex.applock.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Lock9View extends ViewGroup {
    /**
     * Theme file paths; every NodeView constructor overwrites these on the enclosing view with the
     * values it reads from preferences.
     */
    public String clickImagePath = "";
    public String normalImagePath = "";
    Bitmap normalBitmap;
    Bitmap clickBitmap;
    /**
     * Shared by init and every NodeView constructor, each of which reassigns it.
     */
    SharedPreferences prefs;
    /**
     * Theme line colour as text; empty when none is stored.
     */
    public String color = "";
    /**
     * Nodes selected in the current stroke, in selection order; cleared on finger lift or cancel.
     * This order is what getPatternNumbers reports and what onDraw connects.
     */
    public final List<NodeView> nodes = new ArrayList<>();
    /**
     * touchSlop widens each node's hit box on every side; nodeSize above zero fixes the node size
     * in onLayout, otherwise padding and spacing decide it.
     */
    public float touchSlop, spacing, nodeSize, padding;
    /**
     * animationRes of 0 means no selection animation; vibrateDuration is passed to
     * Vibrator.vibrate as milliseconds.
     */
    public int animationRes, vibrateDuration;
    public float strokeWidth;
    /**
     * fillIntermediate adds a skipped middle node, so going from 1 to 3 also selects 2.
     */
    public boolean fillIntermediate, vibrateEnabled;
    /**
     * Set to bundled drawables in init and replaced by decoded theme images when a NodeView finds
     * them on disk.
     */
    public Drawable normalDrawable;
    public Drawable clickDrawable;
    /**
     * Obtained only when vibration is enabled and the view is not shown in the layout editor.
     */
    public Vibrator vibrator;
    public Paint linePaint;
    /**
     * Last touch point, the loose end of the line drawn from the last selected node.
     */
    public float touchX, touchY;
    /**
     * Receives the pattern as node numbers 1 to 9 in selection order.
     */
    public interface GestureCallback {

        /**
         * Called after each node is added during a stroke, so an auto-filled middle node triggers
         * its own call before the touched node's.
         */
        void onPatternChanged(@NonNull int[] numbers);

        /**
         * Called once on finger lift when at least one node was selected, before the selection is
         * cleared.
         */
        void onPatternComplete(@NonNull int[] numbers);
    }
    /**
     * May be null; notifications are then skipped.
     */
    public GestureCallback gestureCallback;

    /**
     * Every constructor runs init, which reads the attributes and adds the nine nodes.
     */
    public Lock9View(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public Lock9View(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public Lock9View(@NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Lock9View(@NonNull Context context,
            @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * One grid cell numbered 1 to 9; it switches its background between the normal and clicked
     * drawables held by the enclosing view.
     */
    public final class NodeView extends View {
        public boolean selected = false;
        public int number;

        @SuppressLint("NewApi")
        NodeView(Context context, int number) {
            super(context);

            this.number = number;
            // Reads the theme again for each node and stores the results in the enclosing view's
            // fields rather than in the node itself.
            prefs = context.getSharedPreferences(
                    AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
            // Theme images are used only when an active-node path is stored and the normal-node
            // file exists; otherwise the drawables set in init remain.
            if (!prefs.getString(AppSharedPreferen.THEME_NODE_ACTIVE, "").equals("")) {
                clickImagePath = prefs.getString(AppSharedPreferen.THEME_NODE_ACTIVE, "");
                normalImagePath = prefs.getString(AppSharedPreferen.THEME_NODE_NORMAL, "");
                File mypath = new File(normalImagePath);
                if (mypath.exists()) {
                    normalBitmap = BitmapFactory.decodeFile(normalImagePath);
                    clickBitmap = BitmapFactory.decodeFile(clickImagePath);

                    normalDrawable = new BitmapDrawable(normalBitmap);
                    clickDrawable = new BitmapDrawable(clickBitmap);
                }
            }
            // Relies on init having assigned normalDrawable before the nodes are added.
            setBackground(normalDrawable);
        }

        /**
         * Does nothing when the state is unchanged, so repeated calls neither restart the
         * animation nor vibrate again.
         */
        @SuppressLint("NewApi")
        void updateSelected(boolean selected, boolean preventCallback) {
            if (this.selected != selected) {
                this.selected = selected;

                // With no clicked drawable the background is left as it is.
                if (clickDrawable != null) {
                    if (selected) {
                        setBackground(clickDrawable);
                    } else {
                        setBackground(normalDrawable);
                    }
                }

                // Deselecting clears the animation so the node returns to its resting look.
                if (animationRes != 0) {
                    if (selected) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), animationRes));
                    } else {
                        clearAnimation();
                    }
                }

                // Vibrates only on selection and only when preventCallback is false; auto-filled
                // middle nodes pass true and stay silent.
                if (vibrateEnabled && !preventCallback && selected) {
                    vibrator.vibrate(vibrateDuration);
                }
            }
        }

        boolean isNodeSelected() {
            return selected;
        }

        /**
         * Centre in parent coordinates, used as a line endpoint in onDraw; left 330 and right 570
         * give 450.
         */
        int getCenterX() {
            return (getLeft() + getRight()) / 2;
        }

        int getCenterY() {
            return (getTop() + getBottom()) / 2;
        }

        int getNumber() {
            return number;
        }
    }

    /**
     * Turns a measure spec into a size: the offered size for AT_MOST and EXACTLY, and 0 when the
     * parent leaves the size unspecified.
     */
    public int resolveSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.UNSPECIFIED:
            default:
                return 0;
        }
    }

    /**
     * Scans the children in order and returns the first whose bounds, grown by touchSlop on each
     * side, contain the point; left and top edges count as inside, right and bottom edges do not.
     * Returns null when no node is hit.
     */
    public NodeView findNodeAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            NodeView node = (NodeView) getChildAt(i);

            if (x >= node.getLeft() - touchSlop
                    && x < node.getRight() + touchSlop
                    && y >= node.getTop() - touchSlop
                    && y < node.getBottom() + touchSlop) {
                return node;
            }
        }

        return null;
    }

    /**
     * Returns the node lying straight between two grid nodes, or null when they are adjacent or
     * not in line.
     */
    @Nullable
    public NodeView findNodeBetween(@NonNull NodeView child1, @NonNull NodeView child2) {

        // Ordering by number lets each case below check one direction only, so 3 then 1 is handled
        // as 1 then 3.
        if (child1.getNumber() > child2.getNumber()) {
            NodeView temp = child1;
            child1 = child2;
            child2 = temp;
        }

        // A remainder of 1 marks the left column: numbers 1, 4 and 7.
        int x = child1.getNumber() % 3;

        int middleIndex;
        // Same row, two apart: 1-3, 4-6 or 7-9; for 4-6 the middle is number 5, child index 4.
        if (x == 1 && child2.getNumber() - child1.getNumber() == 2) {

            middleIndex = child1.getNumber();
        } else if (child1.getNumber() <= 3 && child2.getNumber() - child1.getNumber() == 6) {

            // Same column across all three rows, for example 2-8: middle number 5, child index 2 +
            // 2 = 4.
            middleIndex = child1.getNumber() + 2;
        } else if (child1.getNumber() == 1 && child2.getNumber() == 9) {

            // Both diagonals cross the centre, number 5 at index 4.
            middleIndex = 4;
        } else if (child1.getNumber() == 3 && child2.getNumber() == 7) {

            middleIndex = 4;
        } else {
            // Any other pair, such as 1-5 or 2-4, has no node between them.
            return null;
        }
        // middleIndex is a child index, one less than the middle node's number.
        return (NodeView) getChildAt(middleIndex);
    }

    /**
     * Reads the styled attributes, sets up the line paint and its theme colour, then adds the nine
     * nodes; the default drawables must be assigned before the nodes are created.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void init(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        // Every attribute value must be read before arr.recycle() below.
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.Lock9View, defStyleAttr, defStyleRes);

        normalDrawable = context.getDrawable(R.drawable.ic_applock_button);
        clickDrawable = context.getDrawable(R.drawable.ic_applock_click_button);
        // Converts the node_size dimension from pixels to a density-independent count and
        // truncates it, so 150 px at density 3 gives 50; onLayout then uses that number directly
        // as a pixel size.
        nodeSize = (int) (getResources().getDimension(R.dimen.node_size)
                / (getResources().getDisplayMetrics().density));
        // Dimensions missing from the XML default to 0, and the vibration time defaults to 20.
        touchSlop = arr.getDimension(R.styleable.Lock9View_lock9_nodeAreaExpand, 0);
        animationRes = arr.getResourceId(R.styleable.Lock9View_lock9_nodeOnAnim, 0);
        strokeWidth = arr.getDimension(R.styleable.Lock9View_lock9_lineWidth, 0);
        padding = arr.getDimension(R.styleable.Lock9View_lock9_padding, 0);
        spacing =
                arr.getDimension(R.styleable.Lock9View_lock9_spacing, 0);
        fillIntermediate = arr.getBoolean(R.styleable.Lock9View_lock9_autoLink, false);
        vibrateEnabled = arr.getBoolean(R.styleable.Lock9View_lock9_enableVibrate, false);
        vibrateDuration = arr.getInt(R.styleable.Lock9View_lock9_vibrateTime, 20);

        arr.recycle();

        // isInEditMode is true in the layout editor, where no vibrator service is fetched.
        if (vibrateEnabled && !isInEditMode()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // The paint draws stroked, anti-aliased lines strokeWidth pixels wide between the nodes.
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);

        prefs = context.getSharedPreferences(
                AppSharedPreferen.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            color = prefs.getString(AppSharedPreferen.THEME_COLOR, "");
            normalImagePath = prefs.getString(AppSharedPreferen.THEME_NODE_NORMAL, "");

            File f = new File(normalImagePath);
            // The stored colour is used only when the normal node image file exists and a colour
            // is stored; otherwise lines are white. Color.parseColor throws on a string it cannot
            // parse.
            if(f.exists() && !color.equals(""))
                linePaint.setColor(Color.parseColor(color));
            else
                linePaint.setColor(Color.parseColor("#FFFFFF"));
        }
        else
            linePaint.setColor(Color.parseColor("#FFFFFF"));
        linePaint.setAntiAlias(true);

        // Child index i holds node number i + 1, the mapping that findNodeBetween and onLayout
        // rely on.
        for (int i = 0; i < 9; i++) {
            addView(new NodeView(getContext(), i + 1));
        }
        // A ViewGroup skips onDraw by default; without this call no lines would appear.
        setWillNotDraw(false);
    }

    /**
     * Copies the node numbers in selection order, for example [1, 5, 9]; an empty stroke gives an
     * empty array.
     */
    @NonNull
    public int[] getPatternNumbers() {
        int[] numbers = new int[nodes.size()];

        for (int i = 0; i < nodes.size(); i++) {
            numbers[i] = nodes.get(i).getNumber();
        }

        return numbers;
    }

    public void notifyPatternChanged() {
        if (gestureCallback != null) {
            gestureCallback.onPatternChanged(getPatternNumbers());
        }
    }

    public void notifyPatternComplete() {
        if (gestureCallback != null) {
            gestureCallback.onPatternComplete(getPatternNumbers());
        }
    }

    /**
     * Joins consecutive selected centres, then draws from the last one to the finger; for nodes
     * [1, 5] that is 1 to 5, then 5 to touchX, touchY. Nothing is drawn when nothing is selected.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < nodes.size(); i++) {
            NodeView node2 = nodes.get(i);
            NodeView node1 = nodes.get(i - 1);
            canvas.drawLine(node1.getCenterX(), node1.getCenterY(),
                    node2.getCenterX(), node2.getCenterY(), linePaint);
        }

        if (nodes.size() > 0) {
            NodeView node1 = nodes.get(nodes.size() - 1);

            canvas.drawLine(node1.getCenterX(), node1.getCenterY(), touchX, touchY, linePaint);
        }
    }

    /**
     * Lays out only when the bounds changed; cells are sized from the width alone, which matches
     * the height because onMeasure makes the view square.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            if (nodeSize > 0) {
                // Integer division happens before the float conversion, so a width of 901 gives a
                // step of 300.
                float nodeStep = (r - l) / 3;

                for (int i = 0; i < 9; i++) {
                    NodeView child = (NodeView) getChildAt(i);
                    int row = i / 3;
                    int col = i % 3;

                    // Centres each node in its cell: width 900, nodeSize 60 and column 1 give a
                    // left edge of 300 + (300 - 60) / 2 = 420.
                    int nodeLeft = (int) (col * nodeStep + (nodeStep - nodeSize) / 2f);
                    int nodeTop = (int) (row * nodeStep + (nodeStep - nodeSize) / 2f);

                    child.layout(
                            nodeLeft, nodeTop,
                            (int) (nodeLeft + nodeSize), (int) (nodeTop + nodeSize));
                }
            } else {
                // Without a fixed size, cells share the width left after padding on both sides and
                // two gaps: (900 - 2*30 - 2*60) / 3 = 240 for padding 30 and spacing 60.
                float width = ((r - l) - 2 * padding - 2 * spacing) / 3f;

                for (int i = 0; i < 9; i++) {
                    NodeView child = (NodeView) getChildAt(i);
                    int row = i / 3;
                    int col = i % 3;

                    // Column 1 with those values starts at 30 + 1 * (60 + 240) = 330.
                    int nodeLeft = (int) (padding + col * (spacing + width));
                    int nodeTop = (int) (padding + row * (spacing + width));

                    child.layout(nodeLeft, nodeTop, (int) (nodeLeft + width),
                            (int) (nodeTop + width));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(widthMeasureSpec);
        // Height follows the width, so the view is always square whatever height was offered.
        setMeasuredDimension(width, width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move are handled alike: each touch point may add one node, preceded by its
        // skipped middle node when auto-linking is on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();

                NodeView node = findNodeAt(touchX, touchY);

                // Nodes already selected are ignored, so a node appears at most once per stroke.
                if (node != null && !node.isNodeSelected()) {
                    if (nodes.size() > 0 && fillIntermediate) {
                        // Checks against the node added last; with last node 1 and touched node 3,
                        // node 2 is added first.
                        NodeView between = findNodeBetween(nodes.get(nodes.size() - 1), node);

                        if (between != null && !between.isNodeSelected()) {
                            // Passing true keeps the filled node from vibrating.
                            between.updateSelected(true, true);

                            nodes.add(between);

                            notifyPatternChanged();
                        }
                    }

                    node.updateSelected(true, false);

                    nodes.add(node);

                    notifyPatternChanged();
                }

                // With nothing selected yet the event is consumed without a redraw, so no line
                // follows the finger.
                if (nodes.size() <= 0) {
                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A lift with nothing selected fires no callback.
                if (nodes.size() <= 0) {
                    return true;
                }

                // Listeners must get the numbers before nodes is cleared; a cancelled stroke is
                // only cleared.
                if (event.getAction() == MotionEvent.ACTION_UP) notifyPatternComplete();

                nodes.clear();

                // Deselecting every node resets backgrounds and animations; there is no vibration
                // because it fires only on selection.
                for (int i = 0; i < getChildCount(); i++) {
                    ((NodeView) getChildAt(i)).updateSelected(false, false);
                }

                break;

            // Other actions leave the current pattern and highlights in place.
            default:
                return true;
        }

        // Redraws so the lines follow the latest touch point, or disappear after clearing.
        invalidate();

        return true;
    }

    /**
     * Pass null to stop receiving pattern events.
     */
    public void setGestureCallback(@Nullable GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }
}
