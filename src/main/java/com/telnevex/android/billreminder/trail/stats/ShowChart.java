package com.telnevex.android.billreminder.trail.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.telnevex.android.billreminder.trail.Utils;

import java.util.ArrayList;

/**
 * Bar chart of the "label\nvalue" entries under Utils.CHART_DATA, titled with Utils.CHART_TITLE.
 * Each entry gets one horizontal bar whose length is its share of the largest value.
 */
public class ShowChart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(Utils.CHART_TITLE));
		// The chart scrolls when there are more bars than fit on the screen.
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.addView(new BarChart(this, getIntent().getStringArrayListExtra(Utils.CHART_DATA)));
		setContentView(scroll);
	}

	/**
	 * One row per entry: the label and value as text, with the bar below them.
	 */
	static class BarChart extends View {
		private final String[] labels;
		private final double[] values;
		private double max;
		private final float unit = getResources().getDisplayMetrics().density;
		private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint barPaint = new Paint();

		BarChart(Context context, ArrayList<String> data) {
			super(context);
			textPaint.setColor(Color.DKGRAY);
			textPaint.setTextSize(16 * unit);
			barPaint.setColor(Color.parseColor("#168da5"));
			labels = new String[data.size()];
			values = new double[data.size()];
			for (int i = 0; i < data.size(); i++) {
				String entry = data.get(i);
				String value = entry.substring(entry.lastIndexOf('\n') + 1);
				labels[i] = entry.substring(0, entry.lastIndexOf('\n')).trim() + ": " + value;
				values[i] = Double.parseDouble(value);
				max = Math.max(max, values[i]);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (labels.length * 56 * unit + 16 * unit));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float width = getWidth() - 32 * unit;
			for (int i = 0; i < labels.length; i++) {
				float top = 16 * unit + i * 56 * unit;
				canvas.drawText(labels[i], 16 * unit, top + 16 * unit, textPaint);
				// With every value 0 there is nothing to scale to, so no bar is drawn.
				float length = max > 0 ? (float) (values[i] / max) * width : 0;
				canvas.drawRect(16 * unit, top + 24 * unit, 16 * unit + length, top + 40 * unit, barPaint);
			}
		}
	}
}
