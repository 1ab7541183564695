/*
 * Draws a ranking graph of up to six points into an off-screen 452×183 bitmap and installs that
 * bitmap as the view's background instead of drawing in onDraw. drawGraph is the only drawing
 * entry point, and clearBackground removes the image again.
 */
package com.melneren.econnect.act.espo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.melneren.econnect.generic.AppLog;
import com.melneren.econnect.generic.EvUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EspoRankingGraph extends View {
	private static final String logTag = EspoRankingGraph.class.getName();

	private float graphHeight = 0F;
	private Bitmap graphBitmap = null;
	private Map rankingData = new HashMap();
	
	private Context context = null;
	
	public EspoRankingGraph(Context context) {
		super(context);
		
		this.context = context;
		
		graphHeight = 80;
	}
	
	public void clearBackground(){
		setBackgroundDrawable(null);
	}

	/**
	 * Each value in rankingData, keyed by Integer 0 to 5, is a map from rating to a color code. A
	 * point is drawn for each rating, and a line joins it to the previous point if that point was
	 * drawn.
	 */
	public void drawGraph(Map rankingData) {
		
		this.rankingData = rankingData;

		// create graph
		graphBitmap = Bitmap.createBitmap(452, 183, Bitmap.Config.ARGB_8888);	
		
		Canvas graphCanvas = new Canvas(graphBitmap);
		graphCanvas.drawARGB(0x00, 0x00, 0x00, 0x00); // erase

		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);

		float id = getResources().getDimension(EvUtils.getSbResourceId(context, "espo_ranking_graph_font", "dimen"));
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// The text size is 1.5 times the dimension divided by screen density, so the pixel
		// dimension becomes a density-independent size.
		textPaint.setTextSize((id * 1.5f)/getContext().getResources().getDisplayMetrics().density);
		textPaint.setShadowLayer(1.8f, 2.6f, 2.6f, Color.BLACK);

		float fromX = -1;
		float fromY = -1;
		for(int i = 0; i < 6; i ++) {
			Map ranking = new HashMap();
			ranking = (Map)rankingData.get(new Integer(i));
			Integer rating = null;
			String color = "";
			// When a map holds several entries, the last one iterated supplies the rating and
			// color.
			for(Iterator set = ranking.entrySet().iterator(); set.hasNext(); ) {
				Map.Entry entry = (Map.Entry)set.next();
				rating = (Integer)entry.getKey();
				color = (String)entry.getValue();				
			}
			
			AppLog.debug("EVPHV_UI", logTag + " i:" + i);

			// A missing rating resets fromX, so no line is drawn across the gap to the next point.
			if(rating == null) {
				fromX = -1;
			} else {
				AppLog.debug("EVPHV_UI", logTag + " rating:" + rating.toString());
				AppLog.debug("EVPHV_UI", logTag + " ranking:" + color);
				
				String text = null;

				// Points are 64 px apart starting at 45: index 0 is at x=45 and index 5 at x=365.
				float toX = 45 + 64 * i;
				int percent = (int)rating;
				
				// Color code "1" is labeled "TOP" and treated as a percent of 0, which puts it at
				// the highest point.
				if (color.equals("1")) {
					text = "TOP";	
					percent = 0;
				}
				else{
					
					text = String.valueOf(percent);
					
				}
		

				// With graphHeight 80, percent 0 gives y=57 (top), 50 gives y=97 and 100 gives
				// y=137.
				float toY = graphHeight + 57 - (100 - percent) / 100f * graphHeight;
		        
				graphCanvas.drawCircle(toX, toY, 3f, paint);
				
				if(i > 0 && -1 != fromX) {
					graphCanvas.drawLine(fromX, fromY, toX, toY, paint);
				}
				
				float dx = toX - textPaint.measureText(text) / 2f - 4;
				float dy = toY - 10;
				
				graphCanvas.drawText(text, dx, dy, textPaint);
				
				AppLog.debug("EVPHV_UI", logTag + " x:" + toX + " y:" + toY);

				fromX = toX;
				fromY = toY;
			}
		}

		setBackgroundDrawable(new BitmapDrawable(graphBitmap));
	}

}
