/*
 * Paints a static live-wallpaper frame for WallpaperServiceImp. With no animation loop, each
 * callback that can reveal or resize the surface repaints through the one draw method, which
 * reuses the icon decoded once at construction.
 */
package com.dl.tank;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Draws one frame, the game's icon centred on a solid background, whenever its surface is
 * created, changed or becomes visible.
 */
class WallpaperEngine extends WallpaperService.Engine {
	private final Bitmap icon;

	WallpaperEngine(WallpaperServiceImp service) {
		// service.super() makes the given service the outer instance of this inner Engine, which
		// Java requires when subclassing an inner class.
		service.super();
		icon = BitmapFactory.decodeResource(service.getResources(), R.drawable.icon);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		draw(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		draw(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			draw(getSurfaceHolder());
		}
	}

	private void draw(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null when the surface isn't ready, and the frame is then skipped.
		if (canvas != null) {
			canvas.drawColor(Color.rgb(32, 32, 48));
			canvas.drawBitmap(icon, (canvas.getWidth() - icon.getWidth()) / 2f,
					(canvas.getHeight() - icon.getHeight()) / 2f, null);
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
