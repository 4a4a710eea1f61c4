package com.valnovia.netgps.widget.gpstest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valnovia.netgps.service.GpsSatelliteInfo;

import java.util.ArrayList;

/**
 * Sky plot of the satellites: the centre is the zenith, the outer ring the horizon, with rings at
 * 30 and 60 degrees of elevation. Each satellite is a dot at its azimuth and elevation, filled
 * when it is used in the fix and hollow otherwise. The plot turns so that north points to true
 * north as seen from the top of the phone.
 */
public class GpsSkyView extends View {
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint usedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ArrayList<GpsSatelliteInfo> satellites = new ArrayList<>();
    private float plotRotation = 0f;

    public GpsSkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        usedPaint.setStyle(Paint.Style.FILL);
        usedPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        unusedPaint.setStyle(Paint.Style.STROKE);
        unusedPaint.setColor(Color.rgb(0x9e, 0x9e, 0x9e));
        unusedPaint.setStrokeWidth(2 * density);
    }

    /**
     * @param heading     the heading of the phone's top in degrees
     * @param declination degrees added to heading to make it true; 0 when heading is already true
     */
    public void setHeading(float heading, double declination) {
        plotRotation = (float) (heading + declination);
        invalidate();
    }

    public void setSatellites(ArrayList<GpsSatelliteInfo> satellites) {
        this.satellites = satellites;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = 6 * density;
        float radius = Math.min(cx, cy) - 2 * dot;
        if (radius <= 0) return;

        canvas.save();
        canvas.rotate(-plotRotation, cx, cy);
        // horizon, 30 and 60 degrees of elevation, and the north-south and east-west lines
        for (int ring = 1; ring <= 3; ring++) {
            canvas.drawCircle(cx, cy, radius * ring / 3f, gridPaint);
        }
        canvas.drawLine(cx, cy - radius, cx, cy + radius, gridPaint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, gridPaint);
        canvas.drawText("N", cx, cy - radius - dot / 2, textPaint);

        if (satellites != null) {
            for (GpsSatelliteInfo sat : satellites) {
                double az = Math.toRadians(sat.getAzimuth());
                float r = radius * (90f - sat.getElevation()) / 90f;
                float x = cx + (float) (r * Math.sin(az));
                float y = cy - (float) (r * Math.cos(az));
                canvas.drawCircle(x, y, dot, sat.isUsedInFix() ? usedPaint : unusedPaint);
                canvas.drawText(String.valueOf(sat.getPrn()), x, y - 1.5f * dot, textPaint);
            }
        }
        canvas.restore();
    }
}
