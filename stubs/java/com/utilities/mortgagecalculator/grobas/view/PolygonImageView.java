/*
 * Small stand-in for the outside library PolygonImageView, written for this project; it is not
 * the library's code. It does the real work: the image is drawn clipped to a regular polygon
 * (or a star, see StarPolygonShape) centred in the view, first vertex at the top turned by the
 * rotation angle, corners rounded by the corner radius, with an optional border along the outline.
 */
package com.utilities.mortgagecalculator.grobas.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.utilities.mortgagecalculator.R;
import com.utilities.mortgagecalculator.grobas.shapes.StarPolygonShape;

public class PolygonImageView extends ImageView {

    private int vertices = 6;
    private float rotationAngle;
    private float cornerRadius;
    private boolean border;
    private float borderWidth;
    private StarPolygonShape polygonShape;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PolygonImageView(Context context) {
        this(context, null);
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PolygonImageView, defStyleAttr, 0);
        vertices = a.getInteger(R.styleable.PolygonImageView_poly_vertices, 6);
        rotationAngle = a.getFloat(R.styleable.PolygonImageView_poly_rotation_angle, 0f);
        cornerRadius = a.getDimension(R.styleable.PolygonImageView_poly_corner_radius, 0f);
        border = a.getBoolean(R.styleable.PolygonImageView_poly_border, false);
        borderWidth = a.getDimension(R.styleable.PolygonImageView_poly_border_width,
                4 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(a.getColor(R.styleable.PolygonImageView_poly_border_color, Color.WHITE));
        a.recycle();
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setVertices(int vertices) {
        this.vertices = vertices;
        invalidate();
    }

    public void setRotationAngle(float degrees) {
        this.rotationAngle = degrees;
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setPolygonShape(StarPolygonShape shape) {
        this.polygonShape = shape;
        invalidate();
    }

    /** Switches the border on with this width and colour. */
    public void addBorder(float width, int color) {
        borderPaint.setColor(color);
        setBorderWidth(width);
    }

    /** A width above 0 shows the border, 0 hides it. */
    public void setBorderWidth(float width) {
        borderWidth = width;
        border = width > 0;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean drawBorder = border && borderWidth > 0;
        buildPath(drawBorder ? borderWidth / 2 : 0);
        int saved = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        if (drawBorder) {
            canvas.drawPath(path, borderPaint);
        }
    }

    /** Makes the outline inside the padding, its tips inset so a border of this half width fits. */
    private void buildPath(float inset) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float radius = Math.max(0, Math.min(width, height) / 2 - inset);

        boolean star = polygonShape != null;
        int count = star ? vertices * 2 : vertices;
        float[] xs = new float[count];
        float[] ys = new float[count];
        double start = Math.toRadians(rotationAngle - 90);
        for (int i = 0; i < count; i++) {
            double angle = start + 2 * Math.PI * i / count;
            float r = star && i % 2 == 1 ? radius * polygonShape.getRatio() : radius;
            xs[i] = cx + (float) (r * Math.cos(angle));
            ys[i] = cy + (float) (r * Math.sin(angle));
        }

        path.reset();
        if (star && polygonShape.isConcave()) {
            // Tip to tip along a curve that passes through the inner point between them.
            path.moveTo(xs[0], ys[0]);
            for (int i = 1; i < count; i += 2) {
                int next = (i + 1) % count;
                float controlX = 2 * xs[i] - (xs[i - 1] + xs[next]) / 2;
                float controlY = 2 * ys[i] - (ys[i - 1] + ys[next]) / 2;
                path.quadTo(controlX, controlY, xs[next], ys[next]);
            }
        } else {
            // Straight edges; each corner is cut at cornerRadius along both edges and bridged
            // by a curve bent towards the corner.
            for (int i = 0; i < count; i++) {
                int prev = (i + count - 1) % count;
                int next = (i + 1) % count;
                float[] in = towards(xs[i], ys[i], xs[prev], ys[prev]);
                float[] out = towards(xs[i], ys[i], xs[next], ys[next]);
                if (i == 0) {
                    path.moveTo(in[0], in[1]);
                } else {
                    path.lineTo(in[0], in[1]);
                }
                path.quadTo(xs[i], ys[i], out[0], out[1]);
            }
        }
        path.close();
    }

    /** The point cornerRadius from (x, y) towards (toX, toY), at most halfway. */
    private float[] towards(float x, float y, float toX, float toY) {
        float dx = toX - x;
        float dy = toY - y;
        float length = (float) Math.hypot(dx, dy);
        float t = length == 0 ? 0 : Math.min(cornerRadius, length / 2) / length;
        return new float[] {x + dx * t, y + dy * t};
    }
}
