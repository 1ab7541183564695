package com.melneren.econnect.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.melneren.econnect.generic.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks drawables, given by resource name, as layers in one view: the first name is the bottom
 * layer. Each layer is drawn over the area of the container passed to drawImages.
 */
public class ImageIntegrationView extends View {

	private static final String TAG = ImageIntegrationView.class.getName();

	private final List<Drawable> layers = new ArrayList<Drawable>();

	private FrameLayout container = null;

	public ImageIntegrationView(Context context) {
		super(context);
	}

	/**
	 * 画像を重ねて表示する
	 * 
	 * @param resourceNames
	 *            drawable のリソース名 (下の層から順に)
	 * @param frame
	 *            表示領域
	 */
	public void drawImages(List<String> resourceNames, FrameLayout frame) {
		layers.clear();
		container = frame;
		for (String name : resourceNames) {
			int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
			if (id == 0) {
				// A name with no drawable is left out.
				AppLog.debug("EVPHV_UI", TAG + ".drawImages no drawable " + name);
				continue;
			}
			layers.add(getResources().getDrawable(id));
		}
		invalidate();
	}

	/**
	 * 画像をすべて消す
	 */
	public void clearImages() {
		layers.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (container != null && container.getWidth() > 0) {
			width = container.getWidth();
			height = container.getHeight();
		}
		for (Drawable layer : layers) {
			layer.setBounds(0, 0, width, height);
			layer.draw(canvas);
		}
	}
}
