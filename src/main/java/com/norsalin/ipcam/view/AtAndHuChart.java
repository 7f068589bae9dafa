/*
 * Draws two stacked charts on one view, each with an hour axis from 0 to 24: an upper one whose
 * rows are labelled from startAtPositon and marked ℃ or ℉, and a lower one labelled from 0 and
 * marked %. Callers set sizes and scale through the setters, then feed each sample to
 * prepareAtLine and prepareHuLine, which turn it into a pixel Point and append it; onDraw draws
 * both grids, then joins the stored points with red segments. drawAtHalfTable sets spaceDistance
 * and chartAtHeight, which the lower grid and both prepare methods read, so samples only get
 * sensible positions after a first draw.
 */
package com.norsalin.ipcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.norsalin.ipcam.bean.Point;

import java.util.ArrayList;
import java.util.List;

public class AtAndHuChart extends View {
	private Paint.FontMetrics fm;
	private int sreenWidth;
	/**
	 * Scratch results of getTextWidthandHeight, overwritten on every call and read right after it.
	 */
	private float textWidth;
	private float textHeigth;
	/**
	 * y of the upper chart's baseline; the lower chart starts 50 px below it.
	 */
	private float chartAtHeight;
	private float chartHuHeight;
	/**
	 * Pixel height of one grid row, shared by both charts and set only in drawAtHalfTable.
	 */
	private float spaceDistance;
	
	private int OFFSET_LEFT = 70;
	private int OFFSET_TOP = 20;
	private int totalHeight;
	/**
	 * Value on the upper chart's bottom label; each row above adds space.
	 */
	private int startAtPositon = -40;
	private int spaceAtCount = 19;
	private int spaceHuCount = 11;
	private int space = 10;
	
	/**
	 * Points already converted to pixels, so a later change of size or scale does not move them.
	 */
	private List<Point> atDataList;
	private List<Point> huDataList;
	private Context mCxt;
	

	public AtAndHuChart(Context context) {
		super(context);
		mCxt = context;
		atDataList = new ArrayList<Point>();
		huDataList = new ArrayList<Point>();
	}

	public AtAndHuChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCxt = context;
		atDataList = new ArrayList<Point>();
		huDataList = new ArrayList<Point>();
	}

	public AtAndHuChart(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mCxt = context;
		atDataList = new ArrayList<Point>();
		huDataList = new ArrayList<Point>();
	}

	/**
	 * No setter redraws; values take effect at the next onDraw.
	 */
	public void setTotalHeight(int totalHeight) {
		this.totalHeight = totalHeight;
	}
	
	public void setSreenWidth(int sreenWidth) {
		this.sreenWidth = sreenWidth;
	}
	
	public void setAtSpaceCount(int spaceAtCount) {
		this.spaceAtCount = spaceAtCount;
	}
	
	public void setHuSpaceCount(int spaceHuCount) {
		this.spaceHuCount = spaceHuCount;
	}
	
	public void setSpace(int space) {
		this.space = space;
	}

	public void setAtStartPositon(int startAtPositon) {
		this.startAtPositon = startAtPositon;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//画出At的半透明状表格
		drawAtHalfTable(canvas);
		//画出At曲线
		drawAtCurve(canvas);
		//画出Hu的半透明状表格
		drawHuHalfTable(canvas);
		//画出Hu曲线
		drawHuCurve(canvas);
	}

	
	/**
	 * 画出At的半透明状表格
	 * @param canvas
	 */
	private void drawAtHalfTable(Canvas canvas) {
		// Integer division: with totalHeight 1200 and 19 + 11 rows, (1200 - 200) / 30 gives 33,
		// not 33.33, and chartAtHeight becomes 33 * 18 = 594.
		spaceDistance = (totalHeight - 200) / (spaceAtCount + spaceHuCount);
		chartAtHeight = spaceDistance * (spaceAtCount - 1);
		Paint paint = new Paint();
		// 设置颜色
		paint.setColor(Color.rgb(255, 0, 212));
		// 设置宽度
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		// 画竖线
		canvas.drawLine(OFFSET_LEFT, OFFSET_TOP, OFFSET_LEFT,
				chartAtHeight, paint);
		// 画平行横线
		canvas.drawLine(OFFSET_LEFT, chartAtHeight, sreenWidth
				- OFFSET_LEFT, chartAtHeight, paint);
		// 设置填充模式
		paint.setStyle(Paint.Style.FILL);
		// 设置字体大小
		paint.setTextSize(22);
		// 抗锯齿
		paint.setAntiAlias(true);
		// Only the unit symbol follows the stored mode; axis values and samples are not converted.
		if (getAtMode() == 0) {
			getTextWidthandHeight("℃", paint);
			canvas.drawText("℃", OFFSET_LEFT + textWidth, OFFSET_TOP
					+ textHeigth, paint);
		} else {
			getTextWidthandHeight("℉", paint);
			canvas.drawText("℉", OFFSET_LEFT + textWidth, OFFSET_TOP
					+ textHeigth, paint);
		}
		getTextWidthandHeight("hour", paint);
		canvas.drawText("hour", sreenWidth - OFFSET_LEFT - textWidth,
				chartAtHeight - textHeigth, paint);
		// With the defaults, label i sits at spaceDistance * (18 - i), so -40 lands on the
		// baseline and 140 at y 0.
		for (int i = 0; i < spaceAtCount; i++) {
			String text = "" + (space * i + startAtPositon );
			getTextWidthandHeight(text, paint);
			// 左侧y轴
			canvas.drawText(text, OFFSET_LEFT - textWidth, spaceDistance
					* ((spaceAtCount - 1) - i), paint);
		}
		// Nine labels 0 to 24 split the width into eighths with an int step, e.g. (1080 - 140) / 8
		// = 117, so ticks fall at multiples of 117 px; the first label starts at the axis, the
		// rest are centred on a 4 px tick.
		for (int i = 0; i < 9; i++) {
			String text = i * 3 + "";
			getTextWidthandHeight(text, paint);
			// 下侧x轴
			if (i == 0) {
				canvas.drawText(text, OFFSET_LEFT,
						chartAtHeight + textHeigth, paint);
			} else {
				canvas.drawText(text, OFFSET_LEFT + (sreenWidth - OFFSET_LEFT
						* 2)
						/ 8
						* i - textWidth / 2, chartAtHeight
						+ textHeigth, paint);
				canvas.drawLine(OFFSET_LEFT + (sreenWidth - OFFSET_LEFT * 2)
						/ 8 * i,
						chartAtHeight, OFFSET_LEFT
								+ (sreenWidth - OFFSET_LEFT * 2) / 8 * i,
						chartAtHeight - 4, paint);
			}
		}
		// 虚线横线
		Path path = new Path();
		// 定制一个DashPathEffect对象：第一个参数interval是个数组，至少是两个值，一个实线数值，一个虚线数值，如果给出的数小于两个，就会报出一个异常：
		PathEffect effects = new DashPathEffect(
				new float[] { 2, 2, 2, 2 }, 1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(false);
		paint.setPathEffect(effects);
		// Dashed rows run from the baseline (i = 1) up to one row below y 0.
		for (int i = 1; i < spaceAtCount; i++) {
			path.moveTo(OFFSET_LEFT, spaceDistance * (spaceAtCount - i));
			path.lineTo(sreenWidth - OFFSET_LEFT, spaceDistance
					* (spaceAtCount - i));
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * 画出At曲线
	 * @param canvas
	 */
	private void drawAtCurve(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// With fewer than two points nothing is drawn; points are joined in insertion order.
		if (atDataList.size() >= 2) {
			for (int i = 0, len = atDataList.size() - 1; i < len; i++) {
				canvas.drawLine(atDataList.get(i).x, atDataList.get(i).y,
						atDataList.get(i + 1).x, atDataList.get(i + 1).y, paint);
			}
		}
	}
	
	/**
	 * 点的集合
	 * @param data
	 */
	public void prepareAtLine(int data) {
		// 纵坐标，对应左侧
		float py = spaceDistance / space * (data - startAtPositon);
		// 横轴间距，对应下侧
		float X_INTERVAL = (sreenWidth - OFFSET_LEFT * 2) / 23.0F;
		// x is the number of stored points times an hour step of (width - 140) / 23.0: at width
		// 1080 the step is about 40.87, so with three points stored the new one sits at 70 +
		// 122.6. For y, spaceDistance 33 and space 10 give 3.3 px per unit, so 25 with start -40
		// rises 214.5 px to 594 - 214.5 = 379.5. Before the first draw spaceDistance and
		// chartAtHeight are 0, so every y is 0.
		float x = 0;
		for (int i = 0, len = atDataList.size(); i < len; i++) {
			x += X_INTERVAL;
		}
		Point p = new Point(
				OFFSET_LEFT + x, chartAtHeight - py);
		// The point is appended without requesting a redraw, and the list has no size limit.
		atDataList.add(p);
	}

	/**
	 * 画出Hu的半透明状表格
	 * @param canvas
	 */
	private void drawHuHalfTable(Canvas canvas) {
		// Reuses spaceDistance and chartAtHeight from drawAtHalfTable, which onDraw calls first;
		// this chart spans chartAtHeight + 50 down to that plus spaceDistance * spaceHuCount.
		chartHuHeight = spaceDistance * spaceHuCount;
		Paint paint = new Paint();
		// 设置颜色
		paint.setColor(Color.rgb(255, 0, 212));
		// 设置宽度
		paint.setStrokeWidth(2);
		//设置线条类型
		paint.setStyle(Paint.Style.STROKE);
		// 画竖线
		canvas.drawLine(OFFSET_LEFT, chartAtHeight + 50, OFFSET_LEFT,
				(chartAtHeight + 50) + chartHuHeight, paint);
		// 画平行横线
		canvas.drawLine(OFFSET_LEFT, (chartAtHeight + 50) + chartHuHeight,
				sreenWidth - OFFSET_LEFT,(chartAtHeight + 50) + chartHuHeight ,
				paint);
		// 设置填充模式
		paint.setStyle(Paint.Style.FILL);
		// 设置字体大小
		paint.setTextSize(22);
		// 抗锯齿
		paint.setAntiAlias(true);
		getTextWidthandHeight("%", paint);
		canvas.drawText("%", OFFSET_LEFT + textWidth+6, chartAtHeight + 50
				+ textHeigth, paint);
		getTextWidthandHeight("hour", paint);
		canvas.drawText("hour", sreenWidth - OFFSET_LEFT - textWidth,
				chartAtHeight + 50 + chartHuHeight - textHeigth, paint);
		// Labels 0 to space * (spaceHuCount - 1) climb one row each from the bottom line, 0 to 100
		// with defaults; the top line gets none.
		for (int i = 0; i < spaceHuCount; i++) {
			String text =  space * i+ "";
			getTextWidthandHeight(text, paint);
			// 左侧y轴
			canvas.drawText(text, OFFSET_LEFT - textWidth, chartAtHeight + 50 
					+ spaceDistance * (spaceHuCount - i), paint);
		}
		for (int i = 0; i < 9; i++) {
			String text = i * 3 + "";
			getTextWidthandHeight(text, paint);
			// 下侧x轴
			if (i == 0) {
				canvas.drawText(text, OFFSET_LEFT,
						chartAtHeight + 50 + chartHuHeight + textHeigth, paint);
			} else {
				canvas.drawText(text, OFFSET_LEFT + (sreenWidth - OFFSET_LEFT
						* 2)
						/ 8
						* i - textWidth / 2, chartAtHeight + 50
						+ chartHuHeight + textHeigth, paint);
				canvas.drawLine(OFFSET_LEFT + (sreenWidth - OFFSET_LEFT * 2)
						/ 8 * i,
						chartAtHeight + 50 + chartHuHeight, OFFSET_LEFT
								+ (sreenWidth - OFFSET_LEFT * 2) / 8 * i,
						chartAtHeight + 50 + chartHuHeight - 4, paint);
			}
		}
		// 虚线横线
		Path path = new Path();
		// 定制一个DashPathEffect对象：第一个参数interval是个数组，至少是两个值，一个实线数值，一个虚线数值，如果给出的数小于两个，就会报出一个异常：
		PathEffect effects = new DashPathEffect(
				new float[] { 2, 2, 2, 2 }, 1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(false);
		paint.setPathEffect(effects);
		for (int i = 1; i < spaceHuCount; i++) {
			path.moveTo(OFFSET_LEFT, chartAtHeight + 50 + spaceDistance
					* (spaceHuCount - i));
			path.lineTo(sreenWidth - OFFSET_LEFT, chartAtHeight
					+ 50 + spaceDistance * (spaceHuCount - i));
			canvas.drawPath(path, paint);
		}
	}
	/**
	 * 画出Hu曲线
	 * @param canvas
	 */
	private void drawHuCurve(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setDither(true);
		if (huDataList.size() >= 2) {
			for (int i = 0, len = huDataList.size() - 1; i < len; i++) {
				canvas.drawLine(huDataList.get(i).x, huDataList.get(i).y,
						huDataList.get(i + 1).x, huDataList.get(i + 1).y, paint);
			}
		}
	}

	/**
	 * Maps a sample to a Point on the lower chart from zero: with spaceDistance 33 and space 10,
	 * 50 rises 165 px from the bottom at 594 + 50 + 363 = 1007, giving y 842.
	 */
	public void prepareHuLine(int data) {
		// 纵坐标，对应左侧
		float py = spaceDistance / space * data;
		// 横轴间距，对应下侧
		float X_INTERVAL = (sreenWidth - OFFSET_LEFT * 2) / 23.0F;
		float x = 0;
		// x counts atDataList, not huDataList, minus one, so the point shares x with the latest
		// upper point; call prepareAtLine first for each sample. With an empty upper list len is
		// -1 and x stays 0.
		for (int i = 0, len = atDataList.size() - 1; i < len; i++) {
			x += X_INTERVAL;
		}
		Point p = new Point(
				OFFSET_LEFT + x,
				(chartAtHeight + 50) + chartHuHeight - py);
		huDataList.add(p);
	}

	/**
	 * 获取字体宽度/高度
	 * @param text
	 * @param paint
	 */
	private void getTextWidthandHeight(String text, Paint paint) {
		// 字体宽度和高度
		textWidth = paint.measureText(text) + 3;
		// textWidth above carries 3 px of padding; height spans ascent to descent, rounded up to
		// whole pixels.
		fm = paint.getFontMetrics();
		textHeigth = (float) Math.ceil(fm.descent - fm.ascent);
	}
	
	private int getAtMode() {
		// Reads the int under key atmode in the private preferences file of the same name; when
		// absent, 0 selects ℃.
		return mCxt.getSharedPreferences("atmode", Context.MODE_PRIVATE).getInt("atmode",
				0);
	}



}
