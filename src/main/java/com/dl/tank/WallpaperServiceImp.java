/*
 * Live wallpaper service whose engine creation hands this service to a new WallpaperEngine.
 */
package com.dl.tank;

import android.service.wallpaper.WallpaperService;

public class WallpaperServiceImp extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
}
