package com.dravatec.blc;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

/**
 * WebView that shows the privacy wallpaper image as a CSS background.
 * 
 */
public class PrivacyView extends WebView {
	
	private String _imagePath;
	private float _ratioImage = 0f;
	
	public PrivacyView(Context context) {
		super(context);
	}
	/**
	 * Set image path 
	 * 
	 * @param headPath : "file://"
	 * @param keyLandscape : between head path and image
	 * @param imgPath : image path
	 */
	public void setImagePath(String headPath, String keyLandscape, String imgPath) {
		_imagePath = headPath + keyLandscape + imgPath;
		
		// A non-empty keyLandscape gives a fixed 16:9 landscape ratio (1.77) and a non-empty
		// headPath gives 9:16; the real file is measured only when both are empty.
		if (keyLandscape.length() > 0)
			_ratioImage = 1.77f;
		else if (headPath.length() > 0)
			_ratioImage = 9f/16f;
		
		else _ratioImage = getRatioImage(_imagePath);
	}
	
	public void UpdateContent(Context context, float ratioParams) {

		String sizeCSS = "100% 100%"; 

		// The image fills the height when it is wider than the target ratio and the width when it
		// is narrower, so it always covers one full side without stretching.
		if (_ratioImage > ratioParams) {
			sizeCSS = "auto 100%";
		} else if (_ratioImage < ratioParams) {
			sizeCSS = "100% auto";
		}
		
		String html = "<html><style>body {background-image: url(\"" + _imagePath + "\"); "
				+ "background-size: " + sizeCSS + "; " 
				+ "background-position: center;" 
				+ "background-repeat:no-repeat;padding:0px;margin:0px;} </style><body></body></html>";

		String encoding = "UTF-8";
		// An empty base URL and history URL are passed; the image comes only from the file URL in
		// the CSS.
		loadDataWithBaseURL("", html, "text/html", encoding, "");

	}

	public float getRatioImage(String imagePath) {
		float ratio = 0f;
		
		if (imagePath.length() < 7) return ratio;
		String shortImagePath = imagePath.substring(7); // remove heading "file://"

		//Decode image size (Options inJustDecode)
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shortImagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        
        // If the file cannot be decoded, the height may be 0 or -1, which gives a ratio that is
        // infinite, negative or NaN.
        ratio = ((float)width)/height;

        return ratio;
	}




}
