/*
 * Draws one chart across sreenHalfWidth: a grey grid with ℉ and min labels, rows labelled from
 * startPositon in steps of space, and stored samples as red dots. prepareLine turns a value into
 * an android.graphics.Point at the left edge and pushes every earlier point right by X_INTERVAL,
 * so the newest sample is leftmost; onDraw then draws grid and dots. setSpaceCount and setSpace
 * need nonzero values before prepareLine, since both default to 0 and its int division by zero
 * throws ArithmeticException.
 */
package com.norsalin.ipcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DrawChart extends View {
	private int OFFSET_LEFT = 70;
	private int OFFSET_TOP = 80;
	// 每个间距
	private int X_INTERVAL = 20;
	private int chartHeight;
	private int spaceCount;
	private int space;
	private int startPositon=0;
	private int sreenWidth;
	private int sreenHeigth;
	private int sreenHalfWidth;

	private List<Point> plist = new ArrayList<Point>();
	private float textHeigth;

	public DrawChart(Context context) {
		super(context);
	}

	public DrawChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawChart(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChartHeight(int chartHeight) {
		// OFFSET_TOP is taken off now, so a later setOFFSET_TOP does not move this baseline; 600
		// becomes 520.
		this.chartHeight = chartHeight - OFFSET_TOP;
	}

	public int getSpaceCount() {
		return spaceCount;
	}

	public void setSpaceCount(int spaceCount) {
		this.spaceCount = spaceCount;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public int getStartPositon() {
		return startPositon;
	}

	public void setStartPositon(int startPositon) {
		this.startPositon = startPositon;
	}

	public int getSreenWidth() {
		return sreenWidth;
	}

	public void setSreenWidth(int sreenWidth) {
		this.sreenWidth = sreenWidth;
	}

	public int getSreenHeigth() {
		return sreenHeigth;
	}

	public void setSreenHeigth(int sreenHeigth) {
		this.sreenHeigth = sreenHeigth;
	}

	public int getSreenHalfWidth() {
		return sreenHalfWidth;
	}

	public void setSreenHalfWidth(int sreenHalfWidth) {
		this.sreenHalfWidth = sreenHalfWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画半个表格
		drawHalfTable(canvas);

		// 画出曲线
		drawCurve(canvas);
	}

	private void drawHalfTable(Canvas canvas) {
		Paint paint = new Paint();
		// 设置颜色
		paint.setColor(Color.GRAY);
		// 设置宽度
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		// 画竖线
		canvas.drawLine(OFFSET_LEFT, OFFSET_TOP, OFFSET_LEFT, chartHeight,
				paint);
		// 画平行横线
		canvas.drawLine(OFFSET_LEFT, chartHeight, sreenHalfWidth - OFFSET_LEFT,
				chartHeight, paint);
		// 设置填充模式
		paint.setStyle(Paint.Style.FILL);
		// 设置字体大小
		paint.setTextSize(22);
		// 抗锯齿
		paint.setAntiAlias(true);
		canvas.drawText("℉", OFFSET_LEFT + 10, OFFSET_TOP + 20, paint);
		canvas.drawText("min", sreenHalfWidth - OFFSET_LEFT - 40,
				chartHeight - 10, paint);
		float textWidth;
		String text;
		// Row i lies at chartHeight / spaceCount * (spaceCount - i) in float: with 520 and 13 rows
		// each is 40 px, so label 0 sits on the baseline at 520. Labels end 3 px left of the axis.
		for (int i = 0; i < spaceCount; i++) {
			text = (space*i + startPositon) + "";
			textWidth = paint.measureText(text) + 3;
			// 左侧y轴
			canvas.drawText(text, OFFSET_LEFT - textWidth, (float) chartHeight
					/ (float) spaceCount * (float) (spaceCount - i), paint);
		}
		// Ten labels 0 to 45 at int steps of (sreenHalfWidth - 140) / 9; from the second on, each
		// ends at its position instead of starting there.
		for (int i = 0; i < 10; i++) {
			text = i * 5 + "";
			textWidth = paint.measureText(text);
			Paint.FontMetrics fm = paint.getFontMetrics();
			textHeigth = (float) Math.ceil(fm.descent - fm.ascent);
			// 下侧x轴
			if (i == 0) {
				canvas.drawText(text, OFFSET_LEFT, chartHeight + textHeigth,
						paint);
			} else {
				canvas.drawText(text, OFFSET_LEFT + (sreenHalfWidth
						- OFFSET_LEFT * 2) / 9 * i - textWidth, chartHeight
						+ textHeigth, paint);
			}
		}
		// 虚线横线
		Path path = new Path();
		// 定制一个DashPathEffect对象：第一个参数interval是个数组，至少是两个值，一个实线数值，一个虚线数值，如果给出的数小于两个，就会报出一个异常：
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(false);
		paint.setPathEffect(effects);
		// Dashed rows run from one row above the baseline (480 in the example) up to y 40.
		for (int i = 1; i < spaceCount; i++) {
			path.moveTo(OFFSET_LEFT, (float) chartHeight / (float) spaceCount
					* (float) (spaceCount - i));
			path.lineTo(sreenHalfWidth - OFFSET_LEFT, (float) chartHeight
					/ (float) spaceCount * (float) (spaceCount - i));
			canvas.drawPath(path, paint);
		}
	}

	private void drawCurve(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		// Samples are drawn as separate dots, not joined; every point is drawn, a lone one too.
		if (plist.size() >= 1) {
			for (int i = 0, len = plist.size(); i < len; i++) {
				if (i == 0) {
					canvas.drawPoint(plist.get(0).x, plist.get(0).y + 0.5f,
							paint);
				} else {
					canvas.drawPoint(plist.get(i).x, plist.get(i).y, paint);
				}
			}
		}
	}

	public void prepareLine(int data) {
		// 每个数值单位对应的高度，对应左侧
		int unitHeight = (chartHeight / spaceCount) / space;
		// 点
		int py = (data - startPositon) * unitHeight + 20;
		// Both steps are int: with chartHeight 520, spaceCount 13 and space 5, unitHeight is 40 /
		// 5 = 8, so value 100 with start 60 rises 40 * 8 + 20 = 340 and y is 180. Truncation drops
		// remainders, e.g. space 3 gives 13 px per unit.
		Point p = new Point(OFFSET_LEFT, (chartHeight - py));

		// 横轴间距，对应下侧
		// The spacing on the time axis is the X_INTERVAL field (setX_INTERVAL).
		// Once more than 539 points are held, the oldest is dropped before adding, which keeps the
		// list at 540.
		if (plist.size() > 539) {
			// After removal the old second point becomes index 0 and keeps its x; the other 538
			// move right.
			plist.remove(0);
			for (int i = 0; i < 539; i++) {
				if (i == 0) {
					plist.get(i).x += 0;
				} else {
					plist.get(i).x += X_INTERVAL;
				}
			}
			plist.add(p);
		} else {
			// Below the limit every stored point moves right in place by X_INTERVAL, then the new
			// one is appended at OFFSET_LEFT.
			int count = plist.size();
			for (int i = 0; i < count; i++) {
				plist.get(i).x += X_INTERVAL;
			}
			plist.add(p);
		}

	}

	public int getOFFSET_LEFT() {
		return OFFSET_LEFT;
	}

	public void setOFFSET_LEFT(int oFFSET_LEFT) {
		OFFSET_LEFT = oFFSET_LEFT;
	}

	public int getOFFSET_TOP() {
		return OFFSET_TOP;
	}

	public void setOFFSET_TOP(int oFFSET_TOP) {
		OFFSET_TOP = oFFSET_TOP;
	}

	public int getX_INTERVAL() {
		return X_INTERVAL;
	}

	public void setX_INTERVAL(int x_INTERVAL) {
		X_INTERVAL = x_INTERVAL;
	}

	/**
	 * Returns the live list, whose points prepareLine shifts in place.
	 */
	public List<Point> getPlist() {
		return plist;
	}

	/**
	 * Replaces the list that prepareLine mutates and drawCurve reads.
	 */
	public void setPlist(List<Point> plist) {
		this.plist = plist;
	}

}
